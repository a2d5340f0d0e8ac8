/*
 * Shows the detail page of one expense record. dealProcessLogic reads an "id" extra and posts it
 * to the expenses view URL. Its callback refills the shared field list and the sub-module key
 * list, then calls defineView. defineView adds one row per field to the scroll area through
 * myAddView and builds the side navigation from the sub-module keys. Row clicks open linked
 * records, web pages, route planning, SMS or calls, and navigation items open child activities
 * whose class names are built from the module key. toShow and toDismiss swap the navigation button
 * and list using two shared fade animations.
 */
package com.synorix.weldera.android.crm.activity.expenses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.RoutePlanActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.synorix.weldera.android.crm.view.MaxTextView;
import com.weldera.android.ColumnTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener: back, function, navigation, linked-record, SMS and call views
 * all go through onClick, which dispatches on the view id.
 */
public class ExpensesViewActivity extends BaseActivity implements android.view.View.OnClickListener {
    private String id;
    private MaxTextView mtv;
    private TextView tv_lable, tv_value;
    private LinearLayout view;
    private ListView navigation_list;// 标签栏
    private SimpleAdapter sa;// 导航适配器
    private ImageView navigation_button;// 导航按钮
    private List<Map<String, String>> list;
    private List<String> sonmodu;
    private List<Map<String, String>> functionList, sonmodullist;
    private ScrollView mainBody;// 详情主显示的区域(线性布局外再嵌套一个)
    private LinearLayout mainBodyLinear;// 详情主显示的区域
    /**
     * Default sub-module keys, used when the server response carries no sonmodullist.
     */
    private final String[] functionAll = new String[]{"attachment","approvalProcess"};
    private String mc;
    private String name;
    /**
     * The first animation fades out from 1 to 0.1 and the second fades back in. toShow and
     * toDismiss both reuse them, set them to 300 ms and replace the end listener on each call.
     */
    Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
    Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1);
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String, String>>();
		// functionList is the menu shown by the function_button popup in onClick.
		functionList = super.initfunction("expenses");
	}

	@Override
    protected Context getContext() {
        // The context field set here is what the request, JsonParser and click handlers use.
        context = ExpensesViewActivity.this;
        return context;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_customerview_view);
    }

    @Override
    protected void findViewById() {
        mainBody = ((ScrollView) findViewById(R.id.main_body));
        // Rows are added to the first child of the scroll view, so that child has to be a
        // LinearLayout.
        mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
        tv.setText(in_map.get("expenses") + "详情");
        navigation_list = (ListView) this.findViewById(R.id.navigation_list);
        navigation_button = (ImageView) this.findViewById(R.id.navigation_button);
    }

    @Override
    protected void defineView() {
        myAddView();
        // A null sonmodu means no sonmodullist came back, so the two default keys are used.
        // JsonParser.toFunction turns the keys into maps whose "value" entry becomes the
        // navigation title.
        if (sonmodu == null) {
            sonmodu = Arrays.asList(functionAll);
            try {
                sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A JSONException above leaves sonmodullist unset, so an empty list is substituted to keep
        // the size checks here and in toDismiss from failing.
        if (sonmodullist == null) {
            sonmodullist = new ArrayList<Map<String, String>>();
        }
        // With no sub-modules the navigation button is hidden, so toShow can never be reached.
        if(sonmodullist.size() > 0 ) {
            initNavigation(sonmodullist, "value");
        } else {
            navigation_button.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a layout per field. A row with istel "1" becomes a phone row whose children 4 and 5
     * (SMS and call) carry the number as their tag, with the value at child 3. BigColumn becomes a
     * MaxTextView. Anything else becomes a plain row whose value is the first child of child 3.
     * Each map needs an "istel" entry because equals is called on it.
     */
    private void myAddView() {
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).get("istel").equals("1")){
                view = (LinearLayout) View.inflate(this, R.layout.layout_information_text_, null);
                view.getChildAt(4).setTag(list.get(i).get("value"));
                view.getChildAt(5).setTag(list.get(i).get("value"));
                view.getChildAt(4).setOnClickListener(this);
                view.getChildAt(5).setOnClickListener(this);
                tv_value = (TextView) view.getChildAt(3);
            } else if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
                mtv = (MaxTextView) View.inflate(this, R.layout.layout_information_text_maxs, null);
            } else {
                view = (LinearLayout) View.inflate(this, R.layout.layout_information_text, null);
                tv_value = (TextView) ((LinearLayout) view.getChildAt(3)).getChildAt(0);
            }
            // mc keeps the foreign module of the entityID field. onClick uses it to build the
            // class name of the linked record's view activity.
            if ("entityID".equals(list.get(i).get("columnName"))) {
                mc = list.get(i).get("foreignModul");
            }
            String value = list.get(i).get("value");
            // The entityID value is drawn in blue and tagged "entityID-<foreignID>". For example,
            // foreignID 42 gives "entityID-42", which onClick splits at the first "-" into the
            // prefix and the id "42".
            if ("entityID".equals(list.get(i).get("columnName"))) {
                SpannableStringBuilder style = new SpannableStringBuilder(value);
                style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, value.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_value.setTag(list.get(i).get("columnName") + "-" + list.get(i).get("foreignID"));
                tv_value.setText(style);
                tv_value.setOnClickListener(this);
            } else if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
                mtv.setDesc(list.get(i).get("lable"),list.get(i).get("value"));
            } else{
                tv_value.setText(value);
            }
            // The record's name is passed to child activities as the "name" extra in toIn.
            if ("name".equals(list.get(i).get("columnName"))) {
                name = list.get(i).get("value");
            }
            // Website values are drawn in blue, and a click opens the displayed text through
            // AboutPhone.web. Any exception from that call shows a short error toast instead.
            if(ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))){
                String va = tv_value.getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(va);
                style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_value.setText(style);
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            AboutPhone.web(context, ((TextView) v).getText().toString());
                        }catch(Exception e){
                            Toast.makeText(context, getString(R.string.activity_error_web), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Address values are drawn in blue and tagged with a JSON object holding address,
            // xpoint and ypoint. A click passes that string to RoutePlanActivity as the "info"
            // extra.
            if(ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))) {
                String va = tv_value.getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(va);
                style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_value.setText(style);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("address", list.get(i).get("value"));
                    jo.put("xpoint", list.get(i).get("xpoint"));
                    jo.put("ypoint", list.get(i).get("ypoint"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tv_value.setTag(jo.toString());
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(ExpensesViewActivity.this,RoutePlanActivity.class);
                        intent.putExtra("info", v.getTag().toString());
                        startActivity(intent);
                    }
                });
            }
            // Ratio values get a percent sign, so "15" is shown as "15%". An empty value is left
            // empty.
            if(ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType"))){
                if(!tv_value.getText().equals("")){
                    tv_value.setText(tv_value.getText()+"%");
                }
            }
            // Big-text fields are added as the MaxTextView itself. Other rows get their label from
            // "lable", left-aligned when R.string.lorr is "l" and right-aligned for any other
            // value.
            if (ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
                mtv.lorr(getString(R.string.lorr));
                mainBodyLinear.addView(mtv);
            } else {
                tv_lable = (TextView) view.getChildAt(1);
                tv_lable.setText(list.get(i).get("lable"));
                if("l".equals(getString(R.string.lorr))){
                    tv_lable.setGravity(Gravity.LEFT);
                }else{
                    tv_lable.setGravity(Gravity.RIGHT);
                }
                mainBodyLinear.addView(view);
            }
        }
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
        navigation_button.setOnClickListener(this);
        // Touching the row area dismisses an open navigation list. The listener returns true, so
        // it consumes the whole gesture.
        mainBodyLinear.setOnTouchListener(toTouch);
    }

    @Override
    protected void dealProcessLogic() {
        // The progress dialog is shown before the id check, so it is already up when a missing id
        // finishes the activity.
        showProgressDialog(getString(R.string.dialog_text));
        id = getIntent().getStringExtra("id");
        // A null or empty id finishes the page without sending any request.
        if(id == null || "".equals(id)){
            finish();
            return;
        }
        ykRequest.setContext(context);
        params.put("id", id);
        ykRequest.setParams(params);
        ykRequest.setUrl(R.string.expenses_appview);
        // Parses "mblviewlist" into list, replacing its contents, and "sonmodullist" into sonmodu
        // only when present. A JSONException returns before defineView, so nothing is rendered.
        getDataFromServer(ykRequest, new DataCallback<Object>(){
            @Override
            public void processData(Object resultObject, boolean resultBoolean) {
                try {
                    JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mblviewlist");
                    if (list != null) {
                        list.clear();
                    }
                    list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
                    JSONArray jsonobj1 = (JSONArray) JsonParser.parserJsonData(resultObject.toString(),"sonmodullist");
                    if (jsonobj1 != null) {
                        sonmodu = JsonParser.getJsonForArraylist(jsonobj1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                defineView();
            }
        } ,"");
    }
    @Override
    public void onClick(View v) {
        // Every click except the navigation button first closes an open navigation list.
        if (v.getId() != R.id.navigation_button) {
            toDismiss();
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.function_button:
                AdapterView.OnItemClickListener onItemClickListener = viewMenu();
                fastNewDialog = FastNewDialog.showFunctionUp(this, functionList, onItemClickListener);
                break;
            case R.id.navigation_button:
                if (sonmodullist != null && sonmodullist.size() > 0) {
                    toShow();
                }
                break;
            case R.id.appview_text_1:
                String class_name= null;
                String tag = v.getTag().toString();
                // Only tags with the "entityID" prefix resolve to a class. The class lives in the
                // package named by mc, and its name is mc passed through toUpperCaseFirstOne plus
                // "ViewActivity".
                if(tag.substring(0,tag.indexOf("-")).equals("entityID")){
                    class_name = "com.synorix.weldera.android.crm.activity."+mc+"."+toUpperCaseFirstOne(mc)+"ViewActivity";
                }
                Intent intent;
                try {
                    // If no such class exists, the stack trace is logged and nothing opens.
                    intent = new Intent(context,Class.forName(class_name));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    break;
                }
                // The id extra is everything after the first "-" in the tag.
                intent.putExtra("id", tag.substring(tag.indexOf("-")+1, tag.length()));
                startActivity(intent);
                break;
            case R.id.sms:
                // The tag holds the field value set on the SMS and call children in myAddView.
                AboutPhone.sms(context,v.getTag().toString());
                break;
            case R.id.call:
                AboutPhone.call(context,v.getTag().toString());
                break;
            default:
                break;
        }
    }

    /** 初始化导航 **/
    private void initNavigation(List<Map<String, String>> list, String titleName) {
        if (sa == null) {
            sa = new SimpleAdapter(this, list, R.layout.layout_navigation_item, new String[]{titleName},
                    new int[]{R.id.navigation_title});
            navigation_list.setAdapter(sa);
            navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
            navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    toDismiss();
                    toIn(position);
                }
            });
        } else {
            sa.notifyDataSetChanged();
        }
    }

    /**
     * Acts only while the button is hidden, meaning the list is showing, and sub-modules exist. It
     * hides the list at once with a fade-out, and when that fade ends it shows the button again
     * with a fade-in.
     */
    private void toDismiss() {
        if (navigation_button.getVisibility() == View.GONE && sonmodullist.size() > 0) {
            alphaAnimation.setDuration(300);
            alphaAnimation_.setDuration(300);
            navigation_list.setVisibility(View.GONE);
            navigation_list.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navigation_button.setVisibility(View.VISIBLE);
                    navigation_button.startAnimation(alphaAnimation_);
                }
            });
        }
    }

    /**
     * Reverse of toDismiss: it hides the button with a fade-out, then reveals the list with a
     * fade-in when the fade ends.
     */
    private void toShow() {
        alphaAnimation.setDuration(300);
        alphaAnimation_.setDuration(300);
        navigation_button.setVisibility(View.GONE);
        navigation_button.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navigation_list.setVisibility(View.VISIBLE);
                navigation_list.startAnimation(alphaAnimation_);
            }
        });
    }

    /**
     * Only ACTION_DOWN does anything; it closes the navigation list as soon as the row area is
     * touched.
     */
    View.OnTouchListener toTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    toDismiss();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open navigation list first and leaves the page only when the list is
        // already hidden. Other keys are not handled here and the method returns false for all of
        // them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (navigation_list.getVisibility() == View.VISIBLE) {
                toDismiss();
            } else {
                finish();
            }
        }
        return false;
    }
    /**
     * Holds the child class name last built by toIn. onClick declares its own local of the same
     * name.
     */
    private String class_name = "";
    /**
     * Maps the sub-module key at the given position to a class ending in "ChildViewActivity".
     * undoneActivity and doneActivity go to the activity.activity package, approvalProcess to
     * activity.approval, and any other key to activity.<key>. An unknown class logs and returns
     * without opening anything.
     */
    private void toIn(int num) {
        Class<?> forName = null;
        if (sonmodullist != null && sonmodullist.size() > 0) {
            String str = sonmodullist.get(num).get("key");
            if (str.equals("undoneActivity") || str.equals("doneActivity")) {
                class_name = "com.synorix.weldera.android.crm.activity.activity." + toUpperCaseFirstOne(str) + "ChildViewActivity";
            } else if(str.equals("approvalProcess")){
                class_name = "com.synorix.weldera.android.crm.activity.approval." + toUpperCaseFirstOne(str) + "ChildViewActivity";
            } else {
                class_name = "com.synorix.weldera.android.crm.activity." + str + "." + toUpperCaseFirstOne(str) + "ChildViewActivity";
            }
            try {
                forName = Class.forName(class_name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent(context, forName);
            intent.putExtra("id", id);
            // Besides the record id, the child receives the full key list as JSON, the main module
            // "expenses", the record name and the chosen position, so it has the same sub-module
            // list and knows which entry was picked.
            intent.putExtra("process", 1);
            intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
            intent.putExtra("mainModul", "expenses");
            intent.putExtra("name", name);
            intent.putExtra("position", num);
            startActivity(intent);
            // The slide-left transition replaces the default animation for this navigation.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
