/*
 * Shows the details of one sales lead and lets the user open its sub-modules. dealProcessLogic
 * sends the intent's id to the server. The reply's "mblviewlist" rows fill list, and its
 * "sonmodullist" keys, if present, fill sonmodu; defineView is then called once the reply parses.
 * defineView has myAddView inflate one row per entry into mainBodyLinear, then builds the
 * navigation entries from sonmodu, or from functionAll when the server sent none. The navigation
 * button and the navigation list swap places through the two shared fade animations, and choosing
 * an entry starts a child activity whose class name is built from the entry's key.
 */
package com.synorix.weldera.android.crm.activity.salesLead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.weldera.android.ColumnTypeEnum.Column_Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SalesLeadViewActivity
 * @Description: 销售线索的详细页，这个页面包含详细界面及子模块
 */
public class SalesLeadViewActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * @fieldName: mainBody
     * @fieldType: ScrollView
     * @Description: 主页
     */
    private ScrollView mainBody;
    /**
     * The ScrollView's first child; every detail row is appended here in list order, and touching
     * it collapses the navigation list.
     */
    private LinearLayout mainBodyLinear;
    /**
     * @fieldName: functionAll
     * @fieldType: String[]
     * @Description: 枚举功能集合。
     */
    private final String[] functionAll = {"activity", "expenses",
            "attachment", "planmessage"};
    /**
     * @fieldName: list
     * @fieldType: List<Map<String,String>>
     * @Description: 详细页面显示的数据列表
     */
    private List<Map<String, String>> list;
    /**
     * @fieldName: functionList
     * @fieldType: List<Map<String,String>>
     * @Description: 功能列表
     */
    private List<Map<String, String>> functionList;
    /**
     * @fieldName: tv_value
     * @fieldType: TextView
     * @Description: 显示数据文本框
     */
    private TextView tv_value = null;
    /**
     * Image holder of the current "business" row; like view, mtv and tv_value below, it is reused
     * and overwritten for each row in myAddView.
     */
    private LinearLayout img = null;

    private LinearLayout view;// 动态添加的view
    private MaxTextView mtv;// 动态添加的MaxTextView
    private TextView tv_lable;// 动态添加的view，label

    /**
     * Opens the navigation list; it is hidden while the list is open, and also when there are no
     * sub-modules.
     */
    private ImageView navigation_button;
    private ListView navigation_list;
    /**
     * Created on the first initNavigation call and kept, so later calls only refresh it.
     */
    private SimpleAdapter sa;

    /**
     * Fade-out (opacity 1.0 to 0.1), shared by toShow and toDismiss; each call sets its own end
     * listener on it, replacing the previous one.
     */
    Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
    /**
     * Fade-in counterpart, started on whichever view becomes visible when the fade-out ends.
     */
    Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1.0f);

    // 点击主体时收起侧拉列表
    View.OnTouchListener toTouch = new View.OnTouchListener() {
        // Collapses on ACTION_DOWN and returns true for every action, so all touch events on
        // mainBodyLinear are consumed here.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    toDismiss();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * @fieldName: sonmodu
     * @fieldType: List<String>
     * @Description: 获取得到的子模块列表信息。如果传递过来的sonmodu不为空。直接使用该的list进行生成初始化。 如果sonmodu为空，使用这里的Arrays来初始化数组
     */
    private List<String> sonmodu;

    /**
     * @fieldName: sonmodullist
     * @fieldType: List<Map<String,String>>
     * @Description: 模块列表，为了显示侧拉菜单
     */
    private List<Map<String, String>> sonmodullist;

    /**
     * Record id taken from the launching intent; it is sent to the server and passed on to child
     * screens.
     */
    private String id;

    /**
     * Value of the row whose columnName is "company", passed to child screens as "name"; it stays
     * null if no such row arrives.
     */
    private String name;


    /**
     * list must exist before the server callback adds rows to it. functionList holds the
     * "salesLead" menu that the function button shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<Map<String, String>>();
        functionList = super.initfunction("salesLead");
    }

    /**
     * Also stores this activity in the inherited context field, which the request and the helper
     * calls use.
     */
    @Override
    protected Context getContext() {
        context = this;
        return context;
    }

    /* (non-Javadoc)
     * @see com.synorix.weldera.android.crm.activity.BaseActivity#loadViewLayout()
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_customerview_view);
    }

    /* (non-Javadoc)
     * @see com.synorix.weldera.android.crm.activity.BaseActivity#findViewById()
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected void findViewById() {
        // mainBodyLinear is taken as the scroll view's first child, so the layout must keep a
        // LinearLayout there.
        mainBody = (ScrollView) findViewById(R.id.main_body);
        mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
                R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand)
                .findViewById(R.id.function_button);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
                R.id.title_name);
        // Title is the "salesLead" label from in_map followed by the Chinese word for "details".
        tv.setText(in_map.get("salesLead") + "详情");

        navigation_list = (ListView) findViewById(R.id.navigation_list);
        navigation_button = (ImageView) findViewById(R.id.navigation_button);
    }

    /* (non-Javadoc)
     * @see com.synorix.weldera.android.crm.activity.BaseActivity#defineView()
     */
    @Override
    protected void defineView() {
        // Rows are built first, so the detail view appears whether or not sub-modules are found.
        myAddView();

        // Without server sub-modules, the four keys in functionAll are used; either way the keys
        // go through JsonParser.toFunction.
        if (sonmodu == null) {
            sonmodu = Arrays.asList(functionAll);

            try {
                sonmodullist = JsonParser.toFunction(context, sonmodu,
                        in_map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                sonmodullist = JsonParser.toFunction(context, sonmodu,
                        in_map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A parse failure leaves sonmodullist null; an empty list keeps the size checks here and
        // in toDismiss working.
        if (sonmodullist == null) {
            sonmodullist = new ArrayList<Map<String, String>>();
        }
        // Entries are titled by their "value" field; when there are none, the navigation button is
        // hidden for good.
        if (sonmodullist.size() > 0) {
            initNavigation(sonmodullist, "value");
        } else {
            navigation_button.setVisibility(View.GONE);
        }
    }

    /**
     * @method: myAddView
     * @returnType: void
     * @Description: 动态添加View
     */
    @SuppressWarnings("deprecation")
    private void myAddView() {

        // Each row map is read by key: "istel", "isescape", "value", "fieldType", "lable",
        // "columnName" and, for addresses, "xpoint" and "ypoint". "istel" is dereferenced
        // directly, so every row must carry it.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("istel").equals("1")) {
                // 号码添加打电话，发短信
                view = (LinearLayout) View.inflate(this,
                        R.layout.layout_information_text_, null);

                // Children 4 and 5 carry the number as a tag and route clicks to onClick, where
                // the R.id.sms and R.id.call cases read the tag back.
                view.getChildAt(4).setTag(list.get(i).get("value"));
                view.getChildAt(5).setTag(list.get(i).get("value"));
                view.getChildAt(4).setOnClickListener(this);
                view.getChildAt(5).setOnClickListener(this);
            } else if ("0".equals(list.get(i).get("isescape"))
                    && list.get(i).get("value") != null
                    && list.get(i).get("value").length() > 1) {
                // Chosen when isescape is "0" and the value has at least two characters; such a
                // value names an image resource instead of being shown as text.
                view = (LinearLayout) View.inflate(this,
                        R.layout.layout_information_text_business, null);
            } else if (Column_Type.BigColumn.value().equals(
                    list.get(i).get("fieldType"))) {
                // BigColumn rows use a MaxTextView and skip the LinearLayout views.
                mtv = (MaxTextView) View.inflate(this,
                        R.layout.layout_information_text_maxs, null);
                mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
            } else {
                view = (LinearLayout) View.inflate(this,
                        R.layout.layout_information_text, null);
            }

            // Second pass: find the view that receives the value; its conditions mirror the layout
            // choice above so the child indexes match the inflated layout.
            if (list.get(i).get("istel").equals("1")) {
                tv_value = (TextView) view.getChildAt(3);
            } else if ("0".equals(list.get(i).get("isescape"))
                    && list.get(i).get("value") != null
                    && list.get(i).get("value").length() > 1) {
                img = (LinearLayout) view.getChildAt(3);
            } else if (!Column_Type.BigColumn.value().equals(
                    list.get(i).get("fieldType"))) {
                // In the plain layout, child 3 is a wrapper whose first child is the text.
                tv_value = (TextView) ((LinearLayout) view.getChildAt(3))
                        .getChildAt(0);
            }

            // A phone row never takes the image branch, even if isescape is "0"; its value goes to
            // the text view in the else branch.
            if (!list.get(i).get("istel").equals("1")
                    && "0".equals(list.get(i).get("isescape"))
                    && list.get(i).get("value") != null
                    && list.get(i).get("value").length() > 1) {
                // JsonParser.toResource maps the value to a drawable used as the background of the
                // holder's first child.
                img.getChildAt(0).setBackgroundResource(
                        JsonParser.toResource(list.get(i).get("value")));
            } else if (Column_Type.BigColumn.value().equals(
                    list.get(i).get("fieldType"))) {
                mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
            } else {
                tv_value.setText(list.get(i).get("value"));
            }

            // The last "company" row wins if several arrive.
            if ("company".equals(list.get(i).get("columnName"))) {
                name = list.get(i).get("value");
            }

            // Address values are recolored to rgb(0, 150, 220) over the whole text, and a click
            // opens RoutePlanActivity with a JSON "info" string holding address, xpoint and
            // ypoint.
            if (Column_Type.Address.value().equals(list.get(i).get("fieldType"))) {
                String va = tv_value.getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(va);
                style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
                        0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_value.setText(style);

                JSONObject jo = new JSONObject();
                try {
                    jo.put("address", list.get(i).get("value"));
                    jo.put("xpoint", list.get(i).get("xpoint"));
                    jo.put("ypoint", list.get(i).get("ypoint"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON travels as the view's tag, so the click handler reads it from v instead
                // of from the loop variable.
                tv_value.setTag(jo.toString());
                tv_value.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        intent = new Intent(SalesLeadViewActivity.this,
                                RoutePlanActivity.class);

                        intent.putExtra("info", v.getTag().toString());
                        startActivity(intent);
                    }

                });
            }

            // Website rows get the same link color; a click passes the displayed text to
            // AboutPhone.web.
            if (Column_Type.WebSite.value().equals(
                    list.get(i).get("fieldType"))) {
                String va = tv_value.getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(va);
                style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
                        0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_value.setText(style);
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from opening the address is shown as a short toast
                        // (duration 0) with activity_error_web.
                        try {
                            AboutPhone.web(context, ((TextView) v).getText()
                                    .toString());
                        } catch (Exception e) {
                            Toast.makeText(context,
                                    getString(R.string.activity_error_web), 0)
                                    .show();
                        }
                    }
                });
            }

            // Ratio values get a percent sign only when text is present, so "15" becomes "15%" and
            // an empty value stays empty.
            if (Column_Type.Ratio.value()
                    .equals(list.get(i).get("fieldType"))
                    && !tv_value.getText().equals("")) {
                tv_value.setText(tv_value.getText() + "%");
            }

            // Label alignment follows R.string.lorr: "l" aligns left, anything else right;
            // MaxTextView receives the same string.
            if (Column_Type.BigColumn.value().equals(
                    list.get(i).get("fieldType"))) {
                mtv.lorr(getString(R.string.lorr));

                mainBodyLinear.addView(mtv);
            } else {
                // Child 1 of every LinearLayout row layout is the label.
                tv_lable = (TextView) view.getChildAt(1);
                tv_lable.setText(list.get(i).get("lable"));

                if ("l".equals(getString(R.string.lorr))) {
                    tv_lable.setGravity(Gravity.LEFT);
                } else {
                    tv_lable.setGravity(Gravity.RIGHT);
                }

                mainBodyLinear.addView(view);
            }

        }
    }

    /* (non-Javadoc)
     * @see com.synorix.weldera.android.crm.activity.BaseActivity#setListener()
     */
    @Override
    protected void setListener() {
        // Runs on the header views and the navigation button found in findViewById, so those must
        // already be set.
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
        navigation_button.setOnClickListener(this);
        // Touch on the body collapses an open navigation list.
        mainBodyLinear.setOnTouchListener(toTouch);
    }

    /* (non-Javadoc)
     * @see com.synorix.weldera.android.crm.activity.BaseActivity#dealProcessLogic()
     */
    @Override
    protected void dealProcessLogic() {
        // An empty or missing id closes the screen before any request is made.
        showProgressDialog(getString(R.string.dialog_text));
        id = getIntent().getStringExtra("id");
        if (id == null || "".equals(id)) {
            finish();
            return;
        }

        // The reply is handled in processData, which rebuilds list and sonmodu and then calls
        // defineView.
        ykRequest.setContext(context);
        params.put("id", id);
        ykRequest.setParams(params);
        ykRequest.setUrl(R.string.salesLead_appview);
        getDataFromServer(ykRequest, new DataCallback<Object>() {
            @Override
            public void processData(Object resultObject, boolean resultBoolean) {

                try {
                    // The value under "mblviewlist" is cast to JSONArray before parsing, so the
                    // reply must hold an array there.
                    JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(),
                            "mblviewlist");

                    // Old rows are cleared so a repeated load does not duplicate them.
                    if (list != null) {
                        list.clear();
                    }

                    list.addAll(JsonParser.getlistForJson(jsonobj.toString()));

                    // 子模块列表
                    jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(),
                            "sonmodullist");

                    // sonmodu is replaced only when the reply contains "sonmodullist"; otherwise
                    // it keeps its earlier value, which on first load is null.
                    if (jsonobj != null)
                        sonmodu = JsonParser.getJsonForArraylist(jsonobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error skips defineView, so the screen shows no rows.
                    return;
                }
                defineView();
            }

        }, "");
    }

    /**
     * Serves the header buttons, the navigation button and the sms and call children of phone
     * rows.
     */
    @Override
    public void onClick(View v) {

        // Any click except the navigation button first collapses an open list.
        if (v.getId() != R.id.navigation_button) {
            toDismiss();
        }

        switch (v.getId()) {
            case R.id.navigation_button:
                // The list is only shown when there is at least one entry.
                if (sonmodullist != null && sonmodullist.size() > 0) {
                    toShow();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.function_button:
                // Menu built by the base class from functionList; the dialog is kept in
                // fastNewDialog.
                AdapterView.OnItemClickListener onItemClickListener = super
                        .viewMenu();
                fastNewDialog = FastNewDialog.showFunctionUp(this,
                        functionList, onItemClickListener);
                break;
            case R.id.sms:
                AboutPhone.sms(context, v.getTag().toString());
                break;
            case R.id.call:
                AboutPhone.call(context, v.getTag().toString());
                break;
        }
    }

    /**
     * @param list
     * @param titleName void
     * @method: initNavigation
     * @Description: 初始化侧拉列表
     */
    private void initNavigation(List<Map<String, String>> list, String titleName) {
        // The adapter keeps the list it was created with, mapping each entry's titleName field to
        // navigation_title.
        if (sa == null) {
            sa = new SimpleAdapter(this, list, R.layout.layout_navigation_item,
                    new String[]{titleName}, new int[]{R.id.navigation_title});

            navigation_list.setAdapter(sa);
            // Alpha 150 of 255 gives a translucent black background over the details.
            navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
            // Choosing an entry collapses the list before toIn starts the child screen.
            navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long ids) {
                    toDismiss();
                    toIn(position);
                }
            });// 加载事件
        } else {
            sa.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list with a fade, then fades the navigation button back in.
     */
    private void toDismiss() {
        // The button is GONE both while the list is open and when there are no sub-modules; the
        // size check tells these apart so the empty case animates nothing.
        if (navigation_button.getVisibility() == View.GONE
                && sonmodullist.size() > 0) {
            alphaAnimation.setDuration(300);
            alphaAnimation_.setDuration(300);
            // The list is hidden at once; the fade plays on it and the button returns only when
            // the fade ends.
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
     * @method: toShow
     * @returnType: void
     * @Description: 带动画的显示列表
     */
    private void toShow() {
        // Reverse of toDismiss: the button fades out and the list fades in once that ends.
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
     * Back collapses an open navigation list instead of leaving; otherwise it finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (navigation_list.getVisibility() == View.VISIBLE) {
                toDismiss();
            } else {
                finish();
            }
        }
        // Returns false for every key, so no key is reported as handled.
        return false;
    }

    /**
     * Holds the last class name built by toIn.
     */
    private String class_name = "";

    /**
     * @param num void
     * @method: toIn
     * @Description: 跳到对应的列表
     */
    private void toIn(int num) {
        // num is a row position in the navigation list, so it indexes sonmodullist directly.
        if (sonmodullist != null && sonmodullist.size() > 0) {
            String str = sonmodullist.get(num).get("key");
            // Both activity keys map into the activity.activity package, e.g. "doneActivity" gives
            // that package plus toUpperCaseFirstOne of "doneActivity" plus "ChildViewActivity".
            if (str.equals("undoneActivity") || str.equals("doneActivity")) {
                class_name = "com.synorix.weldera.android.crm.activity.activity."
                        + toUpperCaseFirstOne(str) + "ChildViewActivity";
            } else {
                // Other keys name their own package, e.g. "expenses" gives activity.expenses. plus
                // toUpperCaseFirstOne of "expenses" plus "ChildViewActivity".
                class_name = "com.synorix.weldera.android.crm.activity." + str
                        + "." + toUpperCaseFirstOne(str) + "ChildViewActivity";
            }
            Class<?> cls;
            try {
                // If no such class exists, the stack trace is printed and nothing opens.
                cls = Class.forName(class_name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The child receives the id, the company name, the key list as a JSON string,
            // "salesLead" as its main module and the chosen position.
            Intent intent = new Intent(context, cls);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
            intent.putExtra("mainModul", "salesLead");
            intent.putExtra("position", num);
            startActivity(intent);
            // Slide-left transition for entering the child screen.
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }
}
