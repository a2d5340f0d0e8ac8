/*
 * Shows the detail screen for one order. dealProcessLogic reads the "id" extra and requests the
 * order from the server. Its callback fills list with field rows and sonmodu with sub-module
 * names, then calls defineView. defineView adds one row per field through myAddView and turns the
 * sub-module names into navigation entries. Clicks go through onClick, and picking a navigation
 * entry opens a sub-module activity that is found by class name and given the order's id, name and
 * customer. toShow and toDismiss swap the navigation button and list using two shared fade
 * animations.
 */
package com.synorix.weldera.android.crm.activity.order;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.synorix.weldera.android.crm.activity.business.BusinessViewActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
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
 * 订单阅读界面
 * */
public class OrderViewActivity extends BaseActivity implements OnClickListener {
	
	// 将信息顺次添加布局
	private ScrollView mainBody;
	/**
	 * First child of the scroll view; every field row is appended here, and it also carries the
	 * touch listener that closes the navigation list.
	 */
	private LinearLayout mainBodyLinear;
	// 嵌入多行文本框
	private MaxTextView mtv;
	// 某一行
	private LinearLayout view;
	// 标签和值
	private TextView tv_lable, tv_value;
	// 子模块实体 存放键值key，value
	private List<Map<String, String>> sonmodullist;
	// 功能模块map集合 List 实体 存放键值key，value
	private List<Map<String, String>> functionList;
	// 子模块的集合
	private List<String> sonmodu;
	/**
	 * Order id taken from the launching intent; sent to the server as the "id" param and passed to
	 * sub-modules as both "id" and "oid".
	 */
	private String id;
	/** 返回的字段集合 */
	private List<Map<String, String>> list;
	/**
	 * Default sub-module names, used only when the server response had no "sonmodullist" array and
	 * sonmodu therefore stayed null.
	 */
	private final String[] functionAll = { "activity", "expenses", "attachment", "reimbursement", "billing", "approvalProcess" };
	// 列表控件和子模块按钮
	private ListView navigation_list;

	/**
	 * Toggles with navigation_list: once toShow or toDismiss has run, one of the two is gone while
	 * the other is shown.
	 */
	private ImageView navigation_button;
	// 对应子模块适配器
	private SimpleAdapter simpleAdapter;

	// 动画，列表消失方式和回到正常列表方式
	Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
	/**
	 * alphaAnimation fades from full to 0.1 alpha and alphaAnimation_ fades back up; toShow and
	 * toDismiss both reuse them, resetting the duration and replacing the end listener on each
	 * call.
	 */
	Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1);

	// 这里定义的是一个监听触摸事件的事件处理类，当触摸时弹出的对象会被隐藏
	OnTouchListener toTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any press on the body closes the navigation list; returning true consumes the event.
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
	
	private LinearLayout img;
	/**
	 * Filled in myAddView from the "name" and "customerID" rows and passed to sub-module screens
	 * in toIn.
	 */
	private String name, cname, cid;

	/**
	 * Rebuilt on each toIn call from the chosen sub-module key.
	 */
	private String class_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the request so the data callback can clear and refill it.
		list = new ArrayList<Map<String, String>>();
		// Entries for the popup menu that function_button opens.
		functionList = super.initfunction("order");

	}

	@Override
	protected Context getContext() {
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
		// The scroll view's single child is the container that rows are added to.
		mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);

		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// Title is the label for "order" from in_map followed by the suffix meaning "details".
		tv.setText(in_map.get("order") + "详情");
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		myAddView();
		// If the response gave no sub-module list, the defaults are used; both branches then map
		// the names to display entries through JsonParser.toFunction with in_map.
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

		// Navigation is offered only when there is at least one entry; onClick and toDismiss check
		// the same condition.
		if (sonmodullist != null && sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			// 如果子模块数据为空，隐藏此按钮
			navigation_button.setVisibility(View.GONE);
		}

	}

	private void myAddView() {

		// Each entry is a map with keys such as "lable", "value", "fieldType", "columnName",
		// "isescape", "istel" and "foreignID"; the first matching branch chooses the row layout.
		for (int i = 0; i < list.size(); i++) {

			// An escaped value longer than one character is turned into a drawable by
			// JsonParser.toResource and shown as the background of the image child; a
			// one-character value falls through to the next branches.
			if ("0".equals(list.get(i).get("isescape")) && list.get(i).get("value") != null && list.get(i).get("value").length() > 1) {
				view = (LinearLayout) View.inflate(this, R.layout.layout_information_text_business, null);
				img = (LinearLayout) view.getChildAt(3);
				img.getChildAt(0).setBackgroundResource(JsonParser.toResource(list.get(i).get("value")));
			} else if (list.get(i).get("istel").equals("1")) {
				view = (LinearLayout) View.inflate(this, R.layout.layout_information_text_, null);
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);
				tv_value = (TextView) view.getChildAt(3);
				tv_value.setText(list.get(i).get("value"));
			} else if (ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))) {
				// Multi-line field: MaxTextView shows the label and value itself.
				mtv = (MaxTextView) View.inflate(this, R.layout.layout_information_text_maxs,
						null);
				mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
			} else {
				view = (LinearLayout) View.inflate(this, R.layout.layout_information_text,
						null);
				// Default row: the value text is the first child of the fourth child.
				tv_value = (TextView) ((LinearLayout) view.getChildAt(3)).getChildAt(0);
				String value = list.get(i).get("value");
				// Customer and business rows become links. The tag is "columnName-foreignID", for
				// example "customerID-42", and the text is coloured blue (0, 150, 220) so onClick
				// can split the tag at the first "-".
				if ((list.get(i).get("columnName") != null && list.get(i).get("columnName")
						.equals("customerID"))
						|| (list.get(i).get("columnName") != null && list.get(i)
								.get("columnName").equals("businessID"))) {
					tv_value.setTag(list.get(i).get("columnName") + "-" + list.get(i).get("foreignID"));
					SpannableStringBuilder style = new SpannableStringBuilder(value);
					style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_value.setText(style);
					tv_value.setOnClickListener(this);
				} else {
					tv_value.setText(value);
				}
			}

			// Remembered for the intent extras in toIn.
			if ("name".equals(list.get(i).get("columnName"))) {
				name = list.get(i).get("value");
			}
			if ("customerID".equals(list.get(i).get("columnName"))) {
				cname = list.get(i).get("value");
				cid = list.get(i).get("foreignID");
			}

			// Website fields recolour the current text and open it through AboutPhone.web; any
			// exception shows a toast instead.
			if (ColumnTypeEnum.Column_Type.WebSite.value().equals(
					list.get(i).get("fieldType"))) {
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							AboutPhone.web(context, ((TextView) v).getText().toString());
						} catch (Exception e) {
							Toast.makeText(context, getString(R.string.activity_error_web),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// Address fields store JSON with address, xpoint and ypoint in the tag, which is
			// passed as the "info" extra to RoutePlanActivity.
			if (ColumnTypeEnum.Column_Type.Address.value().equals(
					list.get(i).get("fieldType"))) {
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
				tv_value.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						intent = new Intent(OrderViewActivity.this, RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
			}
			// Ratio values get a percent sign unless empty, e.g. "35" shows as "35%".
			if (ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType"))) {
				if (!tv_value.getText().equals("")) {
					tv_value.setText(tv_value.getText() + "%");
				}
			}
			// Multi-line rows are added directly. Other rows get their label set and aligned left
			// when the lorr string resource is "l", right otherwise.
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
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
		// Touching the body closes the navigation list.
		mainBodyLinear.setOnTouchListener(toTouch);
	}

	@Override
	protected void dealProcessLogic() {
		// The progress dialog is shown before the id check.
		showProgressDialog(getString(R.string.dialog_text));
		id = getIntent().getStringExtra("id");
		// Without an id there is nothing to load, so the screen closes.
		if (id == null || "".equals(id)) {
			finish();
			return;
		}
		ykRequest.setContext(context);
		params.put("id", id);
		ykRequest.setParams(params);
		// The request goes to the order_appview resource URL with the order id as its only added
		// param.
		ykRequest.setUrl(R.string.order_appview);
		
		DataCallback<Object> dataCallback = new DataCallback<Object>() {
			
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {

				try {
					// The response's "mblviewlist" array becomes the field rows; "sonmodullist" is
					// optional.
					JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mblviewlist");

					if (list != null) {
						list.clear();
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
					JSONArray jsonobj1 = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "sonmodullist");
					if (jsonobj1 != null) {
						sonmodu = JsonParser.getJsonForArraylist(jsonobj1.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the callback returns without building any rows.
					return;
				}
				defineView();
			}
		};
		
		getDataFromServer(ykRequest, dataCallback, "");
	}

	@Override
	public void onClick(View v) {
		// Any click except the navigation button first closes the list.
		if (v.getId() != R.id.navigation_button) {
			toDismiss();
		}
		switch (v.getId()) {
		// Link rows: the tag prefix before the first "-" selects the target screen and the rest is
		// the id, so "businessID-7" opens BusinessViewActivity with id "7".
		case R.id.appview_text_1:
			Intent intent = null;
			String tag = v.getTag().toString();
			if (tag.substring(0, tag.indexOf("-")).equals("customerID")) {
				intent = new Intent(context, CustomerViewActivity.class);
			} else if (tag.substring(0, tag.indexOf("-")).equals("businessID")) {
				intent = new Intent(context, BusinessViewActivity.class);
			}
			intent.putExtra("id", tag.substring(tag.indexOf("-") + 1, tag.length()));
			startActivity(intent);
			break;

		case R.id.navigation_button:
			if (sonmodullist != null && sonmodullist.size() > 0) {
				toShow();
			}
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.function_button:
			// Opens the function menu built from functionList; the dialog is kept in
			// fastNewDialog.
			AdapterView.OnItemClickListener onItemClickListener = viewMenu();
			fastNewDialog = FastNewDialog.showFunctionUp(OrderViewActivity.this, functionList, onItemClickListener);
			break;
		
			
		// The tag holds the phone number set in myAddView.
		case R.id.sms:
			AboutPhone.sms(context, v.getTag().toString());
			break;
		case R.id.call:
			AboutPhone.call(context, v.getTag().toString());
			break;
		
		default:
			break;
		}
	}


	/**
	 * Builds the adapter once, binding each map's titleName value to navigation_title; later calls
	 * only call notifyDataSetChanged on the adapter built from the first list.
	 */
	private void initNavigation(List<Map<String, String>> lists, String titleName) {
		if (simpleAdapter == null) {
			simpleAdapter = new SimpleAdapter(this, lists, R.layout.layout_navigation_item,
					new String[] { titleName }, new int[] { R.id.navigation_title });
			navigation_list.setAdapter(simpleAdapter);
			// Semi-transparent black overlay (alpha 150 of 255).
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					toDismiss();
					// Closes the list, then opens the sub-module at the tapped position.
					toIn(position);

				}
			});
		} else {
			simpleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts only while the button is hidden (the list is open) and entries exist. It hides the list
	 * at once, plays the fade, then restores the button and fades it in.
	 */
	private void toDismiss() {
		if (navigation_button.getVisibility() == View.GONE && sonmodullist != null && sonmodullist.size() > 0) {
			// 列表消失动画持续时间
			alphaAnimation.setDuration(300);
			// 回到原界面方式持续时间
			alphaAnimation_.setDuration(300);
			navigation_list.setVisibility(View.GONE);
			// 隐藏动画
			navigation_list.startAnimation(alphaAnimation);

			// 监听动画，动画播放结束后，将隐藏原界面，设为显示界面
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					navigation_button.setVisibility(View.VISIBLE);
					// 回到显示界面动画
					navigation_button.startAnimation(alphaAnimation_);
				}
			});
		}
	}

	/**
	 * The reverse of toDismiss: hides the button with the fade, then shows the list and fades it
	 * in when the animation ends.
	 */
	private void toShow() {
		// 设置列表消失动画的时间
		alphaAnimation.setDuration(300);
		// 回到现在界面动画形式的时间
		alphaAnimation_.setDuration(300);
		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// 按钮隐藏后显示列表
			public void onAnimationEnd(Animation animation) {
				navigation_list.setVisibility(View.VISIBLE);
				navigation_list.startAnimation(alphaAnimation_);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open list, otherwise finishes the screen; the method returns false in
		// every case.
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
	 * Resolves the sub-module screen by class name from the entry's "key". "undoneActivity" and
	 * "doneActivity" map to the activity package, "approvalProcess" to the approval package, and
	 * any other key to a package named after itself. For "expenses" that is ...activity.expenses
	 * plus toUpperCaseFirstOne("expenses") plus "ChildViewActivity".
	 */
	private void toIn(int position) {
		if (sonmodullist != null && sonmodullist.size() > 0) {
			String str = sonmodullist.get(position).get("key");
			if (str.equals("undoneActivity") || str.equals("doneActivity")) {
				class_name = "com.synorix.weldera.android.crm.activity.activity." + toUpperCaseFirstOne(str) + "ChildViewActivity";
			} else if (str.equals("approvalProcess")) {
				class_name = "com.synorix.weldera.android.crm.activity.approval." + toUpperCaseFirstOne(str) + "ChildViewActivity";
			} else {
				class_name = "com.synorix.weldera.android.crm.activity." + str + "." + toUpperCaseFirstOne(str) + "ChildViewActivity";
			}
			Class<?> cls = null;
			try {
				// An unknown class is logged and no navigation happens.
				cls = Class.forName(class_name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(context, cls);
			intent.putExtra("id", id);
			intent.putExtra("process", 1);
			// The module list is re-encoded with JsonParser.getArraylistForJson so the sub-screen
			// gets the same entries, along with process 1 and mainModul "order".
			intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
			intent.putExtra("mainModul", "order");
			intent.putExtra("name", name);
			intent.putExtra("cid", cid);
			intent.putExtra("oid", id);
			intent.putExtra("cname", cname);
			intent.putExtra("position", position);
			startActivity(intent);
			// Slide-left transition for entering the sub-module.
			OrderViewActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
