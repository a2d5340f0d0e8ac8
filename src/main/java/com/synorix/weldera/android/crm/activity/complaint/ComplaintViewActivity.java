/*
 * Shows one complaint record as label/value rows, plus a side menu of related sub-modules.
 * dealProcessLogic requests the record by the "id" extra and fills list and sonmodu from the
 * response. It then calls defineView, which builds the rows with myAddView and the menu from
 * sonmodullist. Row clicks open SMS or dial, a web page, route planning, or another record screen
 * found by reflection; menu items open child screens named after the sub-module key. toShow and
 * toDismiss swap navigation_button and navigation_list using two shared fade animations.
 */
package com.synorix.weldera.android.crm.activity.complaint;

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
import com.weldera.android.ColumnTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintViewActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ComplaintViewActivity";
	
	/* 控件写在这里 */
    private TextView tv_lable;
    private TextView tv_value;
    private LinearLayout img;
    private MaxTextView mtv;

    private LinearLayout mainBodyLinear;
    private ScrollView mainBody;
    private ImageView navigation_button;
    private ListView navigation_list;

    private SimpleAdapter sa;

	/**
	 * Default sub-module keys, used when the server response has no sonmodullist array.
	 */
	private final String[] functionAll={"memo","activity","expenses","attachment","solution"};
	private List<Map<String,String >> functionList;
	/**
	 * Sub-module keys from the response's "sonmodullist"; null until a response supplies them, and
	 * re-serialized into the extras in toIn.
	 */
	private List<String> sonmodu;
	/**
	 * Menu entries built by JsonParser.toFunction; each map's "value" is shown in the list and its
	 * "key" picks the child screen in toIn.
	 */
	private List<Map<String,String >>sonmodullist;
	
	private String cid;
	private String cname;
	
	private LinearLayout view;
	private List<Map<String, String>> list;
	
	/**
	 * id comes from the launching intent; name is taken from the row whose columnName is "name"
	 * and passed on to child screens.
	 */
	private String id, name;
	private String class_name = "";
	
	/**
	 * alphaAnimation fades from full to 0.1 opacity and alphaAnimation_ fades back up; toShow and
	 * toDismiss share both objects and each call replaces the listener on alphaAnimation.
	 */
	Animation alphaAnimation = new AlphaAnimation(1, (float) 0.1); // 渐变
	Animation alphaAnimation_ = new AlphaAnimation((float) 0.1, 1); // 渐变
	/**
	 * Any press on the rows container closes an open side menu; returning true consumes the touch.
	 */
	View.OnTouchListener toTouch = new View.OnTouchListener() {
		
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String,String>>();
    	// Entries for the function dialog opened from function_button, looked up for the
    	// "complaint" module.
    	functionList= super.initfunction("complaint");
    }

    @Override
    protected Context getContext() {
        // Stores the activity in the shared context field, which requests, intents and adapters
        // here read.
        context = this;
        return this;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_customerview_view);
    }

    @Override
    protected void findViewById() {
    	mainBody = (ScrollView) findViewById(R.id.main_body);
        // Rows are added to the ScrollView's single child layout, not to the ScrollView itself.
        mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
                R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand)
                .findViewById(R.id.function_button);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
        tv.setText(in_map.get("complaint")+"详情");
        navigation_list = (ListView)findViewById(R.id.navigation_list);
        navigation_button = (ImageView)findViewById(R.id.navigation_button);
    }

    @Override
    protected void defineView() {
    	// Rows are appended each time this runs; it is only called once the server data has been
    	// parsed.
    	myAddView();
    	// With no server list, the default keys are used; if toFunction throws, sonmodullist keeps
    	// its previous value.
    	if(sonmodu == null){
    		sonmodu = Arrays.asList(functionAll);
        	try {
				sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}else{
    		try {
				sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	// A null list becomes empty, so the size checks below and in toDismiss do not hit null.
    	if (sonmodullist == null) {
    		sonmodullist = new ArrayList<Map<String, String>>();
    	}
    	if(sonmodullist.size() > 0){
    		initNavigation(sonmodullist, "value");
    	}else{
    		// With no sub-modules the menu button is hidden and the menu can never open.
    		navigation_button.setVisibility(View.GONE);
    	}
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
        navigation_button.setOnClickListener(this);
        mainBodyLinear.setOnTouchListener(toTouch);
    }

    @Override
    protected void dealProcessLogic() {
        // The progress dialog is shown before the id check, so a missing id finishes the screen
        // right away.
        showProgressDialog(getString(R.string.dialog_text));
        id = getIntent().getStringExtra("id");
        if (id == null || "".equals(id)) {
            finish();
            return;
        }
        ykRequest.setContext(context);
        params.put("id", id);
        ykRequest.setParams(params);
        ykRequest.setUrl(R.string.complaint_appview);
        getDataFromServer(ykRequest, new DataCallback<Object>() {

            @Override
            public void processData(Object object, boolean paramBoolean) {
                JSONArray array = new JSONArray();
                try {
                    JSONArray jsonobj = (JSONArray) JsonParser
                            .parserJsonData(object.toString(),
                                    "mblviewlist");
					// Clearing first keeps a repeated response from doubling the parsed fields.
					if(list!=null)
                    {
                    	list.clear();}
                    list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
                    JSONArray jsonobj1 = (JSONArray) JsonParser
                            .parserJsonData(object.toString(), "sonmodullist");
                    // If the response lacks sonmodullist, sonmodu stays null and defineView falls
                    // back to functionAll.
                    if (jsonobj1 != null) {
                        sonmodu = JsonParser.getJsonForArraylist(jsonobj1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error defineView is skipped, so no rows or menu are built.
                    return;
                }
                defineView();
            }
        }, "");
    }

	@Override
	public void onClick(View v) {
		// Every click except the menu button first closes the side menu if it is open.
		if(v.getId() != R.id.navigation_button)
			toDismiss();
		switch (v.getId()) {
		// The SMS and call buttons carry the phone number as their tag, set in myAddView.
		case R.id.sms:
			AboutPhone.sms(context, v.getTag().toString());
			break;

		case R.id.call:
			AboutPhone.call(context, v.getTag().toString());
			break;

		case R.id.appview_text_1:
			// The tag has the form "module-id"; for "business-7" the module part "business" gives
			// both the package segment and, through toUpperCaseFirstOne, the class prefix, and "7"
			// becomes the id extra.
			String tags = v.getTag().toString();
			String class_name_ = "com.synorix.weldera.android.crm.activity."
					+ tags.substring(0, tags.indexOf("-")) + "."
					+ toUpperCaseFirstOne(tags.substring(0, tags.indexOf("-")))
					+ "ViewActivity";
			Intent intent;
			try {
				// An unknown module name only prints the stack trace and opens nothing.
				intent = new Intent(context, Class.forName(class_name_));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				break;
			}
			intent.putExtra("id", tags.substring(tags.indexOf("-") + 1,
					tags.length()));
			startActivity(intent);
			break;
		
		case R.id.navigation_button:
			if (sonmodullist != null && sonmodullist.size() >0) {
				toShow();
			}
			break;
			
		case R.id.back:
            finish();
            break;
            
        case R.id.function_button:
            // Shows the function dialog built from functionList and viewMenu(), keeping it in
            // fastNewDialog.
            fastNewDialog = FastNewDialog.showFunctionUp(
                    this, functionList, viewMenu());
            break;
		default:
			break;
		}

	}

	// 侧边菜单
	private void initNavigation(List<Map<String, String>> lists, String titleName) {
		// The adapter is created once; later calls only notify it of changes.
		if (sa == null) {
			sa = new SimpleAdapter(this, lists, R.layout.layout_navigation_item,
					new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			// Semi-transparent black backdrop: alpha 150 out of 255.
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
					// Selecting an item closes the menu and opens the child screen for that
					// position.
					toDismiss();
					toIn(position);
				}
			});
		} else {
			sa.notifyDataSetChanged();
		}
	}

	private void toDismiss() {
		// A hidden navigation_button means the menu is open, since toShow hides it; the list fades
		// out, then the button fades back in.
		if (navigation_button.getVisibility() == View.GONE
				&& sonmodullist.size() > 0) {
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

	private void toShow() {
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		// Hides and fades out the button; the menu list appears and fades in only when that fade
		// ends.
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
	
	private void myAddView() {
		// Each field gets one row type, checked in order: phone (istel "1"), image (isescape "0"
		// with a value longer than one character), BigColumn text, else plain text.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("istel").equals("1")) {
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text_, null);
				// Both action buttons get the number so the sms and call cases in onClick can read
				// it.
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);
				tv_value = (TextView) view.getChildAt(3);
				tv_value.setText(list.get(i).get("value"));
			} else if ("0".equals(list.get(i).get("isescape"))
					&& list.get(i).get("value") != null
					&& list.get(i).get("value").length() > 1) {
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text_business, null);
				img = (LinearLayout) view.getChildAt(3);
				// The field value is mapped to a drawable by JsonParser.toResource and used as the
				// image background.
				img.getChildAt(0).setBackgroundResource(
						JsonParser.toResource(list.get(i).get("value")));
			} 
			else if (ColumnTypeEnum.Column_Type.BigColumn.value()
					.equals(list.get(i).get("fieldType"))) {
				mtv = (MaxTextView) View.inflate(this,
						R.layout.layout_information_text_maxs, null);
				mtv.setDesc(list.get(i).get("lable"),list.get(i).get("value"));
			} else {
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text, null);
				tv_value = (TextView) ((LinearLayout) view.getChildAt(3))
						.getChildAt(0);
				String value = list.get(i).get("value");
				// Linked fields: businessID gets tag "business-<foreignID>", entityID gets
				// "<foreignModul>-<foreignID>" plus the module's display name in brackets, e.g.
				// "Acme" becomes "Acme(" + in_map name + ")"; both are drawn in blue and handled
				// by onClick.
				if ((list.get(i).get("columnName") != null)&&(list.get(i).get("columnName").equals("entityID") || list.get(i).get("columnName").equals("businessID"))) {
					if(list.get(i).get("columnName").equals("businessID")){
						tv_value.setTag("business-"+list.get(i).get("foreignID"));
					}else{
						tv_value.setTag(list.get(i).get("foreignModul")
								+ "-"
								+ list.get(i).get("foreignID"));
						if (value.length() > 0) {
							value = value
									+ "("
									+ in_map.get(list.get(i).get("foreignModul"))
									+ ")";
						}
					}
					SpannableStringBuilder style = new SpannableStringBuilder(
							value);
					style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
							0, value.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_value.setText(style);
					tv_value.setOnClickListener(this);
				} else {
					tv_value.setText(value);
				}
			}
			// Checked for every row type, so name is set whichever layout the field used.
			if ("name".equals(list.get(i).get("columnName"))) {
				name = list.get(i).get("value");
			}
			if (ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))) {
				String value = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(
						value);
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
						0, value.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				
				tv_value.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
						// If the page cannot be opened, a short toast is shown.
						AboutPhone.web(context, ((TextView)v).getText().toString());
						}catch(Exception ex){
							Toast.makeText(context, getString(R.string.activity_error_web),
									Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
			if (ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))) {
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(
						va);
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
						0, va.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				// The address and its xpoint/ypoint coordinates go into the tag as JSON, which
				// RoutePlanActivity receives as "info".
				JSONObject jo=new JSONObject();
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
						intent = new Intent(ComplaintViewActivity.this, RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
			}
			
			if (ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType"))
					&& !tv_value.getText().equals("")) {
				tv_value.setText(tv_value.getText() + "%");
			}

			// BigColumn rows add the MaxTextView; other rows get their label in child 1, aligned
			// left when the lorr string is "l" and right otherwise.
			if (ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))) {
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
			} else {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu instead of leaving; for every key the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}
		}
		return false;
	}
	
	private void toIn(int num) {
		if (sonmodullist != null && sonmodullist.size() > 0) {
			// Keys "undoneActivity" and "doneActivity" resolve under the activity.activity
			// package; any other key, such as "memo", resolves under activity.<key>, with
			// toUpperCaseFirstOne(key) + "ChildViewActivity" as the class name.
			String str = sonmodullist.get(num).get("key");
			if (str.equals("undoneActivity") || str.equals("doneActivity")) {
				class_name = "com.synorix.weldera.android.crm.activity.activity."
						+ toUpperCaseFirstOne(str) + "ChildViewActivity";
			} else {
				class_name = "com.synorix.weldera.android.crm.activity." + str
						+ "." + toUpperCaseFirstOne(str)
						+ "ChildViewActivity";
			}
			Class cls;
			try {
				cls = Class.forName(class_name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(context, cls);
			intent.putExtra("id", id);
			// The child screen gets the complaint id, the sub-module list as JSON, "complaint" as
			// mainModul and the tapped position.
			intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
			intent.putExtra("mainModul", "complaint");
			intent.putExtra("name", name);
			intent.putExtra("cid", cid);
			intent.putExtra("cname", cname);
			intent.putExtra("position", num);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
