/*
 * Shows one customer record, fetched from the server by the "id" extra, as a vertical stack of
 * label/value rows with linkman rows and a fading sub-module list. dealProcessLogic sends the
 * request, and its callback fills list, listLinkman and sonmodu before calling defineView.
 * defineView builds the rows through myAddView, then builds the sub-module entries that feed the
 * navigation list. toShow and toDismiss swap the navigation button and list with two shared fade
 * animations. onClick handles back, the function menu, SMS, call and linkman taps, and toIn opens
 * a child screen chosen by class name.
 */
package com.synorix.weldera.android.crm.activity.customer;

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
import com.synorix.weldera.android.crm.activity.linkman.LinkmanViewActivity;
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

public class CustomerViewActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout view;
	private LinearLayout img;
	private TextView tv_lable;
	private TextView tv_value;
	private ListView navigation_list;
	private ImageView navigation_button;
	/**
	 * One map per field row; the keys read are istel, isescape, value, lable, fieldType,
	 * columnName, xpoint and ypoint.
	 */
	private List<Map<String, String>> list;
	/**
	 * Sub-module entries: "value" is the title shown in the navigation list and "key" picks the
	 * child screen in toIn.
	 */
	private List<Map<String, String>> sonmodullist;
	private SimpleAdapter sa;
	/**
	 * Each map holds "name", "id" and one more key whose value is shown and dialled as the
	 * linkman's number.
	 */
	private List<Map<String, String>> listLinkman;
	private MaxTextView mtv;
	/**
	 * Value of the row whose columnName is "name"; it is passed to child screens as the "name"
	 * extra.
	 */
	private String name ;
	/**
	 * Stays null until a response carries "sonmodullist"; defineView then falls back to
	 * functionAll.
	 */
	private List<String> sonmodu;
	private List<Map<String, String>> functionList;

	private ScrollView mainBody;
	private LinearLayout mainBodyLinear;
	private String id;
	/** 模块对应下级模块的键 **/
	private final String[] functionAll = { "linkman","activity","expenses","attachment","business","product","order","planmessage" };
	/**
	 * Fades from full opacity to 10% and back; toShow and toDismiss share both objects and set
	 * their durations and listeners on every call.
	 */
	Animation alphaAnimation = new AlphaAnimation(1,0.1f);
	Animation alphaAnimation_ = new AlphaAnimation(0.1f,1);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String, String>>();
		listLinkman = new ArrayList<Map<String, String>>();
		functionList=super.initfunction("customer");
	}

	@Override
	protected Context getContext() {
		// Also sets the inherited context field, which the request and dialog code below rely on.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customerview_view);
	}

	@Override
	protected void findViewById() {
		mainBody = (ScrollView) this.findViewById(R.id.main_body);
		// A ScrollView holds a single child, so every row is added to that inner LinearLayout.
		mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
		back = (LinearLayout) this.findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) this.findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv=(TextView)this.findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("customer")+"详情");
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		// Rows are appended without clearing mainBodyLinear first, so each call to defineView adds
		// a full set of rows.
		myAddView();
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
		// If toFunction throws, sonmodullist keeps its earlier value, or is null on the first pass
		// and replaced here with an empty list.
		if (sonmodullist == null) {
			sonmodullist = new ArrayList<Map<String, String>>();
		}
		// With no entries the button is hidden, so toShow can never be reached.
		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			navigation_button.setVisibility(View.GONE);
		}
	}

	private void myAddView() {
		for (int i = 0; i < list.size(); i++) {
			view = null;
			tv_lable = null;
			tv_value = null;
			img = null;
			mtv = null;
			// Each row needs an "istel" entry, because it is dereferenced directly. Phone rows tag
			// children 4 and 5 with the raw value, which onClick reads back as the number.
			if(list.get(i).get("istel").equals("1")){
				view = (LinearLayout) View.inflate(this,
					R.layout.layout_information_text_, null);
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);
				tv_value = (TextView) view.getChildAt(3);
			}
			else if ("0".equals(list.get(i).get("isescape")) && list.get(i).get("value")!=null && list.get(i).get("value").length() > 1) {
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text_business, null);
				img = (LinearLayout) view.getChildAt(3);
			} else if (ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))) {
				mtv = (MaxTextView) View.inflate(this,
						R.layout.layout_information_text_maxs, null);
			} else {
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text, null);
				// The value TextView of a plain row sits inside child 3 rather than directly in
				// the row.
				tv_value = (TextView)(((LinearLayout) view.getChildAt(3)).getChildAt(0));
			}
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
			}else{
				// Only a row that took the image branch above (no phone row) has a non-null img.
				if (!list.get(i).get("istel").equals("1") && "0".equals(list.get(i).get("isescape")) && list.get(i).get("value")!=null &&  list.get(i).get("value").length() > 1) {
					img.getChildAt(0).setBackgroundResource(
							JsonParser.toResource(list.get(i).get("value")));
				}else{
					tv_value.setText(list.get(i).get("value"));
				}
			}
			if("name".equals(list.get(i).get("columnName"))){
				name = list.get(i).get("value");
			}
			
			// Website values turn blue (0,150,220) over their whole length, and a tap opens the
			// text; any exception from AboutPhone.web shows a toast instead.
			if(ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))){
				String value = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(value);       
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0,value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							AboutPhone.web(context, ((TextView)v).getText().toString());
						} catch (Exception e) {
							Toast.makeText(context,
									getString(R.string.activity_error_web),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			if(ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))){
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);       
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0,va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				// JSONObject.put with a null value stores nothing, so missing coordinates leave
				// out xpoint or ypoint. RoutePlanActivity receives the JSON string as "info".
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
						intent = new Intent(CustomerViewActivity.this,RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
			}
			
			// A non-empty ratio gets a percent sign, for example "35" becomes "35%"; an empty
			// value stays empty.
			if(ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType"))){
				if(!tv_value.getText().equals(""))
					tv_value.setText(	tv_value.getText()+"%");
			}
			
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
			}else{
				tv_lable = (TextView) view.getChildAt(1);
				tv_lable.setText(list.get(i).get("lable"));
				// The lorr string resource sets label alignment: "l" gives left, anything else
				// gives right.
				if ("l".equals(getString(R.string.lorr))) {
					tv_lable.setGravity(Gravity.LEFT);
				} else {
					tv_lable.setGravity(Gravity.RIGHT);
				}
				mainBodyLinear.addView(view);
			}
		}
		if(listLinkman!=null){
			// Iterating backwards while always inserting at index 1 keeps the original order after
			// the first row; linkmen A, B insert B at 1, then A at 1, giving A, B.
			for (int i = listLinkman.size()-1; i >=0 ; i--) {
				view = (LinearLayout) View
						.inflate(this, R.layout.layout_information_text_or,
								null);// 动态获取布局
				LinearLayout views = (LinearLayout) view.getChildAt(1);
				// 联系人
				TextView tvTitle = (TextView) views.getChildAt(0).findViewById(R.id.text_title);
				tvTitle.setText(in_map.get("linkman"));

				tv_lable = (TextView) views.getChildAt(0).findViewById(R.id.text_name);
				tv_lable.setText(listLinkman.get(i).get("name"));// 联系人
				tv_lable.setTag(listLinkman.get(i).get("id"));
				tv_lable.setOnClickListener(this);

				tv_value = (TextView) views.getChildAt(2).findViewById(R.id.text_cell);

				List<String> list = new ArrayList<String>(listLinkman.get(i).keySet());
				String mobile = null;
				// A map holding only "name" and "id" shows no number and leaves mobile null.
				if (list.size() > 1) {
					String value = "";
					// Keeps the last key other than "name" and "id" in the key set's iteration
					// order, and that key's value becomes the shown number.
					for (Object obj : list) {
						if (!obj.equals("name") && !obj.equals("id")) {
							mobile = obj.toString();
						}
					}
					// An empty number leaves the shown text as "".
					if (!"".equals(listLinkman.get(i).get(mobile))){
						value =value+listLinkman.get(i).get(mobile);
					}
					tv_value.setText(value);
				}
				// Children 2 and 3 carry the number for onClick's call and SMS cases; a null tag
				// makes onClick pass "".
				view.getChildAt(3).setTag(mobile == null ? null : listLinkman.get(i).get(mobile));
				view.getChildAt(2).setTag(mobile == null ? null : listLinkman.get(i).get(mobile));
				view.getChildAt(3).setOnClickListener(this);
				view.getChildAt(2).setOnClickListener(this);

				// 添加View
				mainBodyLinear.addView(view,1);
			}
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
		// Any touch-down on the body closes an open navigation list; returning true consumes the
		// touch.
		mainBodyLinear.setOnTouchListener(toTouch);
	}

	@Override
	protected void dealProcessLogic() {
		// The progress dialog appears before the id check, so an empty or missing id finishes the
		// screen right after it is shown.
		showProgressDialog(this.getString(R.string.dialog_text));
		id = getIntent().getStringExtra("id");
		if (id == null || "".equals(id)) {
			finish();
			return;
		}
		ykRequest.setContext(context);
		this.params.put("id", id);
		ykRequest.setParams(this.params);
		ykRequest.setUrl(R.string.customer_appview);
		this.getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean paramBoolean) {
				// "mblviewlist" is required, while "linkmanlist" and "sonmodullist" are optional;
				// any JSONException returns before defineView, so nothing is built.
				try {
					JSONArray ja=new JSONArray();
					ja = (JSONArray) JsonParser.parserJsonData(object.toString(), "mblviewlist");

					// Clearing first means a repeated response replaces the data lists instead of
					// adding to them.
					if (list != null)
						list.clear();
					if (listLinkman != null)
						listLinkman.clear();
					list.addAll(JsonParser.getlistForJson(ja.toString()));

					ja = (JSONArray) JsonParser.parserJsonData(object.toString(), "linkmanlist");
					if (ja != null) {
						listLinkman.addAll(JsonParser.getlistForJson(ja.toString()));
					}
					ja = (JSONArray) JsonParser.parserJsonData(object.toString(), "sonmodullist");
					if(ja!=null){
						sonmodu = JsonParser.getJsonForArraylist(ja.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				defineView();
			}
		}, "");
	}

	@Override
	public void onClick(View view) {
		// Every click other than the navigation button first closes an open navigation list.
		if (view.getId() != R.id.navigation_button) {
			toDismiss();
		}
		switch (view.getId()) {
		case R.id.navigation_button:if(sonmodullist != null && sonmodullist.size()>0){
			toShow();
		}break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			AdapterView.OnItemClickListener onItemClickListener=viewMenu();	
			fastNewDialog = FastNewDialog.showFunctionUp(this, functionList,onItemClickListener);
			break;
		case R.id.sms:
			// callnum keeps the last tapped number's tag; a null tag becomes "" before dialling or
			// texting.
			callnum = view.getTag();
			AboutPhone.sms(context, callnum == null ? "" : callnum.toString());
			break;
		case R.id.call:
			callnum = view.getTag();
			AboutPhone.call(context, callnum == null ? "" : callnum.toString());
			break;
		case R.id.text_name:
			Intent intent = new Intent(this,LinkmanViewActivity.class);
			// The linkman name's tag holds that linkman's id, set in myAddView.
			intent.putExtra("id",view.getTag().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 子模块列表 **/
	private void initNavigation(List<Map<String, String>> list, String key_) {
		// The adapter is built once with the list it is first given; later calls only notify, so
		// it keeps showing that same list object.
		if (sa == null) {
			sa = new SimpleAdapter(this, list,
					R.layout.layout_navigation_item, new String[] { key_ },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			// Black at alpha 150 of 255 gives a partly see-through list over the body.
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long ids) {
					toDismiss();
					toIn(position);
				}
			});
		} else {
			sa.notifyDataSetChanged();
		}
	}
	private void toDismiss() {
		// A GONE button marks the list as open, so this only acts when the list is open and has
		// entries. The list hides at once, and the button fades back in when the fade-out ends.
		if(navigation_button.getVisibility() == View.GONE && sonmodullist.size()>0){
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
		// The reverse of toDismiss: the button hides and fades out, then the list appears and
		// fades in once that animation ends.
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open navigation list; otherwise it finishes the screen. Every key
			// returns false.
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}
		}
		return false;
	}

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
	/**
	 * Built by toIn from the chosen entry's key.
	 */
	private String class_name = "";
	private Object callnum = "";
	private void toIn(int num) {
		if(sonmodullist != null && sonmodullist.size()>0){
			String str = sonmodullist.get(num).get("key");
			// These two activity keys share the activity.activity package. Any other key, for
			// example "order", becomes package activity.order, with the class name made from
			// toUpperCaseFirstOne("order") plus "ChildViewActivity".
			if(str.equals("undoneActivity")||str.equals("doneActivity")){
				class_name = "com.synorix.weldera.android.crm.activity.activity."+this.toUpperCaseFirstOne(str)+"ChildViewActivity";
			}else{
				class_name = "com.synorix.weldera.android.crm.activity."+str+"."+this.toUpperCaseFirstOne(str)+"ChildViewActivity";
			}
			Class cls;
			try {
				// A key with no matching class is logged, and no screen opens.
				cls = Class.forName(class_name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(context,cls);
			intent.putExtra("id", id);
			// The child receives this customer's id, the sub-module keys as JSON, "customer" as
			// mainModul, the customer name and the tapped position.
			intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
			intent.putExtra("mainModul", "customer");
			intent.putExtra("name", name);
			intent.putExtra("position", num);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
