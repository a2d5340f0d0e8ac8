/*
 * Shows a read-only detail page for one reimbursement record. onCreate builds a two-entry function
 * menu for edit and delete. dealProcessLogic reads the record id from the intent, closing the
 * screen if it is missing or empty. It then requests the record's rows under mblviewlist, replaces
 * list with them and calls defineView, which runs myAddView to inflate one row per entry into the
 * scroll view's first child. Each entry's flags pick its layout: phone rows get call and SMS
 * buttons, big-text rows use MaxTextView, isescape "0" values longer than one character show an
 * image, and the rest show plain text. Customer, website and address rows become blue tappable
 * links, and onClick routes back, call, SMS, menu and customer taps.
 */
package com.synorix.weldera.android.crm.activity.reimbursement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.RoutePlanActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.synorix.weldera.android.crm.view.MaxTextView;
import com.weldera.android.ColumnTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * tv_value, img, view and mtv are reassigned for each row in myAddView and only refer to the
	 * row being built.
	 */
	private TextView tv_value;
	private LinearLayout img;
	private LinearLayout view;
	private ScrollView mainBody;
	private LinearLayout mainBodyLinear;
	private ImageView navigation_button;
	private MaxTextView mtv;
	private String id;//当前详情页记录ID值
	private String TAG = "ReimbursementViewActivity";
	/**
	 * Each map is one detail row, read by myAddView through keys such as istel, fieldType, lable,
	 * value, isescape, columnName, foreignID, xpoint and ypoint.
	 */
	private List<Map<String, String>> list;//动态数据
	private TextView tv_lable;
	/**
	 * Labels for the function menu, each under the key "lable" and shown by FastNewDialog in list
	 * order.
	 */
	private List<Map<String, String>> functionList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String, String>>();
		functionList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("lable", "编辑回款记录");
		functionList.add(map);
		map = new HashMap<String, String>();
		map.put("lable", "删除回款记录");
		functionList.add(map);
	}
	
	
	@Override
	protected Context getContext() {
		// Also sets the inherited context field, which the listeners in myAddView and onClick use.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customerview_view);
	}

	@Override
	protected void findViewById() {
		String name = getIntent().getStringExtra("name");
		if(name == null || name.equals(""))
			name = "回款记录";
		mainBody = (ScrollView) this.findViewById(R.id.main_body);
		// A ScrollView holds a single child, and rows are added to this linear container.
		mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
		// The header views are looked up inside the to_hand include.
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(name+"详情");
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
		navigation_button.setVisibility(View.GONE);
	}

	@Override
	protected void defineView() {
		myAddView();
	}
	
	
	/**
	 * Builds one row per list entry and decorates it by fieldType. Big-text rows are finished
	 * early; every other row gets a label, a value and optional link behaviour before it is added.
	 */
	private void myAddView() {
		for(int i = 0 ; i < list.size() ; i++) {
			// 判断是否为tel
			if (list.get(i).get("istel").equals("1")) {
				view = (LinearLayout) View.inflate(ReimbursementViewActivity.this, R.layout.layout_information_text_, null);
				// The phone number is stored as the tag that onClick passes to AboutPhone in the
				// sms and call cases.
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);
				tv_value = (TextView) view.getChildAt(3);
			} else if (ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))) {
				mtv = (MaxTextView) View.inflate(ReimbursementViewActivity.this, R.layout.layout_information_text_maxs, null);
				mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
			} else if ("0".equals(list.get(i).get("isescape")) && list.get(i).get("value") != null && list.get(i).get("value").length() > 1) {
				view = (LinearLayout) View.inflate(ReimbursementViewActivity.this, R.layout.layout_information_text_business, null);
				img = (LinearLayout) view.getChildAt(3);
			} else {
				view = (LinearLayout) View.inflate(ReimbursementViewActivity.this, R.layout.layout_information_text, null);
				tv_value = (TextView) ((LinearLayout) view.getChildAt(3)).getChildAt(0);
			}
			String value = list.get(i).get("value");
			if (ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))) {// 判断列类型
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
				// The big-text row is complete, so the loop moves on to the next entry.
				continue;
			}
			// The foreignID tag is what the appview_text_1 case in onClick sends to
			// CustomerViewActivity as the id.
			if(list.get(i).get("columnName")!=null&&list.get(i).get("columnName").equals("customerID")){//根据客户ID跳转
				tv_value.setTag(list.get(i).get("foreignID"));
				SpannableStringBuilder style = new SpannableStringBuilder(value);
				//设置字体颜色
				style.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x96, 0xdc)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(this);
			} else if (!list.get(i).get("istel").equals("1") && "0".equals(list.get(i).get("isescape")) && list.get(i).get("value") != null && list.get(i).get("value").length() > 1) {
				img.getChildAt(0).setBackgroundResource(JsonParser.toResource(list.get(i).get("value")));
			} else {
				tv_value.setText(value);
			}
			// Child 1 is the label in each of the three non-big layouts.
			tv_lable = (TextView) view.getChildAt(1);
			tv_lable.setText(list.get(i).get("lable"));
			// The lorr string resource chooses label alignment: "l" aligns left, anything else
			// aligns right.
			if ("l".equals(getString(R.string.lorr))) {// 判断文字靠左显示或者靠右显示
				tv_lable.setGravity(Gravity.LEFT);
			} else {
				tv_lable.setGravity(Gravity.RIGHT);
			}
			if (ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))) {
				// Reads the text already set so the blue span covers the final displayed value.
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				//设置字体颜色
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Opens the tapped text through AboutPhone.web; any exception shows
							// the activity_error_web toast instead.
							AboutPhone.web(context,((TextView)v).getText().toString());
						} catch (Exception e) {
							Toast.makeText(context, getString(R.string.activity_error_web), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			if (ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))) {
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				//设置字体颜色
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				// The tag carries the address and both coordinates as JSON, which
				// RoutePlanActivity receives under the "info" extra.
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
						intent = new Intent(ReimbursementViewActivity.this,RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
			}
			if (ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType"))) {//比率类型在值后面加%号
				if(!tv_value.getText().equals("")){
					// For example, a value of 15 is shown as 15%.
					tv_value.setText(tv_value.getText()+"%");
				}
			}
			// Added only after all decorations above, so each row appears fully configured.
			mainBodyLinear.addView(view);
		}
	}

	
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
	}

	/**
	 * 处理业务逻辑获取网络数据
	 */
	@Override
	protected void dealProcessLogic() {
		// The dialog is shown before the id check, so it is already up when a missing id closes
		// the screen.
		showProgressDialog(getString(R.string.dialog_text));
		id = getIntent().getStringExtra("id");
		if ( id == null || "".equals(id) ){
			finish();
			return;
		}
		ykRequest.setContext(context);
		params.put("id", id);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.reimbursement_appview);
		getDataFromServer( ykRequest , new DataCallback<Object>(){
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
	        	System.out.println(resultObject.toString());
	        	System.out.println(11);
	        	JSONArray jsonobj  = new JSONArray();
	        	try {
					jsonobj = (JSONArray)JsonParser.parserJsonData(resultObject.toString(), "mblviewlist");
					if (list != null) {
						// Clearing before addAll makes a repeated load replace the rows instead of
						// appending to them.
						list.clear();
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
	        	} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure returns before defineView, so no rows are drawn.
					return;
				}
	        	// myAddView only adds views to mainBodyLinear and does not remove rows added
	        	// earlier.
	        	defineView();
			}
		},"");
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sms:
			AboutPhone.sms(context, v.getTag().toString());
			break;
		case R.id.call:
			AboutPhone.call(context, v.getTag().toString());
			break;
		case R.id.function_button://功能
			// The menu shows the functionList labels, and its item clicks go to the listener
			// returned by viewMenu.
			AdapterView.OnItemClickListener onItemClickListener = viewMenu();
			fastNewDialog = FastNewDialog.showFunctionUp(ReimbursementViewActivity.this, functionList, onItemClickListener);
			break;
		case R.id.appview_text_1:
			intent = new Intent(context,CustomerViewActivity.class);
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
			break;
		}
	}
}
