/*
 * Shows the detail of one product relation record, loaded from the server by the "pid" extra, and
 * lets the user open the linked product, edit the record or delete it. dealProcessLogic sends the
 * view request; its callback stores the "model" part of the reply in jsonObject and then calls
 * defineView to fill the text views. jsonObject stays null until that reply arrives, so the click,
 * edit and delete paths check it first. An edit started with request code 100 that returns
 * RESULT_OK triggers a fresh load, and a successful delete closes this screen.
 */
package com.synorix.weldera.android.crm.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.synorix.weldera.android.crm.view.MaxTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductChildCheckViewActivity extends BaseActivity implements
		View.OnClickListener {

	private ScrollView mainBody; // 主体视图面板
	private TextView prodctcheck_cpmc;
	private TextView prodctcheck_num;
	private TextView prodctcheck_zhdj;
	private TextView prodctcheck_zkzj;
	private TextView prodctcheck_rq;
	private TextView prodctcheck_dj;
	private MaxTextView prodctcheck_jybz_obj;

	private JSONObject jsonObject;
	private TextView prodctcheck_mc;

	private String id; // 意向id
	private List<Map<String, String>> functionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionList = initfunction("product");
		Map<String, String> map = new HashMap<String, String>();
		map.put("lable", "编辑" + in_map.get("product"));
		// The edit entry is put at index 0 so that menu position 0 runs gotoEdit. Position 1 runs
		// dodelete, whatever entry initfunction placed first.
		functionList.add(0, map);
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_checkprouct_view);
	}

	@Override
	protected void findViewById() {
		mainBody = (ScrollView) findViewById(R.id.main_body);

		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);

		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("product") + "详情");

		prodctcheck_jybz_obj = (MaxTextView) findViewById(R.id.prodctcheck_jybz_obj);

		prodctcheck_mc = (TextView) findViewById(R.id.prodctcheck_mc);
		prodctcheck_cpmc = (TextView) findViewById(R.id.prodctcheck_cpmc); // 交易物
		prodctcheck_num = (TextView) findViewById(R.id.prodctcheck_num);
		prodctcheck_zhdj = (TextView) findViewById(R.id.prodctcheck_zhdj);
		prodctcheck_zkzj = (TextView) findViewById(R.id.prodctcheck_zkzj);
		prodctcheck_rq = (TextView) findViewById(R.id.prodctcheck_rq);
		prodctcheck_dj = (TextView) findViewById(R.id.prodctcheck_dj);
	}

	/**
	 * 定义视图内容
	 */
	@Override
	protected void defineView() {

		prodctcheck_mc.setText(in_map.get("product") + getString(R.string.check_name));

		try {
			// A JSON null turns into the string "null" through toString, so it is shown as empty
			// text. get throws if a key is absent, and the single catch then skips every field
			// after it.
			prodctcheck_cpmc.setText(jsonObject.get("productName").toString().equals("null") ? "" : jsonObject.get("productName").toString());
			prodctcheck_num.setText(jsonObject.get("quantity").toString().equals("null") ? "" : jsonObject.get("quantity").toString());
			prodctcheck_zhdj.setText(toDateinfo("actualCostPrice"));
			prodctcheck_zkzj.setText(toDateinfo("totalPrice"));
			prodctcheck_rq.setText(jsonObject.get("date").toString().equals("null") ? "" : jsonObject.get("date").toString());
			prodctcheck_dj.setText(toDateinfo("price"));

			prodctcheck_jybz_obj.setDesc("交易备注", jsonObject.get("description").toString().equals("null") ? "" : jsonObject.get("description").toString());
			prodctcheck_jybz_obj.lorr("r");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads a numeric field, maps JSON null to an empty string and passes the result to
	 * JsonParser.formatNumber with the argument 3.
	 */
	private String toDateinfo(String string) throws JSONException {
		return JsonParser.formatNumber(jsonObject.get(string).toString().equals("null") ? "" : jsonObject.get(string).toString(), 3);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		prodctcheck_cpmc.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {

		id = getIntent().getStringExtra("pid");
		
		// With no record id there is nothing to load, so the screen closes without sending a
		// request.
		if(id == null || "".equals(id)){
			finish();
			return;
		}

		showProgressDialog(getString(R.string.dialog_text));

		ykRequest.setContext(context);
		// params is shared with dodelete, which reuses the key "id" and overwrites this value.
		params.put("id", id);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.product_appprorelationview);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object obj, boolean boo) {
				try {
					// Only the "model" part of the reply is kept; it is turned back into text and
					// parsed into a new JSONObject.
					jsonObject = new JSONObject(JsonParser.parserJsonData(
							obj.toString(), "model").toString());
					// defineView reads jsonObject, so it can only run after this assignment.
					defineView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prodctcheck_cpmc:
			// A tap before the reply arrives does nothing.
			if (jsonObject == null) {
				break;
			}
			Intent intent = new Intent(context,ProductViewActivity.class);
			try {
				// The linked product is opened by its "productID" together with its name. If
				// either key is missing, the activity is still started without that extra.
				intent.putExtra("id", jsonObject.get("productID").toString());
				intent.putExtra("productrelationName", jsonObject.get("productName").toString()); // 传递productName，关联的产品的名称
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) { // 编辑
						gotoEdit();
					} else if (position == 1) { // 删除
						dodelete();
					}
				}
			};
			fastNewDialog = FastNewDialog.showFunctionUp(this, functionList,
					onItemClickListener);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 100 is the request code used by gotoEdit, so only a saved edit reloads the record
			// from the server.
			if (requestCode == 100) {
				if (resultCode == RESULT_OK) {
					dealProcessLogic();
				}
			}
		}
	}

	public void gotoEdit() { // 编辑明细
		if (jsonObject != null) {
			intent = new Intent(this, ProductChildCheckEditActivity.class);
			// The whole record is passed as JSON text for the edit screen to prefill.
			intent.putExtra("productViewInfo", jsonObject.toString());
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	public void dodelete() {
		if (jsonObject != null) {
			ykRequest.setUrl(R.string.product_appprorelationdelete);
			try {
				// Deletes by the record's own "id" from the loaded JSON, not by the "pid" extra.
				params.put("id", jsonObject.get("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ykRequest.setParams(params);
			getDataFromServer(ykRequest, new DataCallback<Object>() {
				@Override
				public void processData(Object obj, boolean boo) {
					JSONObject js;
					try {
						js = new JSONObject(obj.toString());
						String result = js.getString("resultData_for_app");
						// The server reports success with resultData_for_app equal to "list"; any
						// other value shows errorMsg_for_app instead.
						if ("list".equals(result)) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							intent = getIntent();
							// A missing business_type counts as 0: this screen closes and the
							// launching intent, with its extras, is reused to reopen
							// ProductChildViewActivity with CLEAR_TOP. Any other value hands
							// RESULT_OK back to the caller.
							if (intent.getIntExtra("business_type", 0) == 0) {
								finish();
								intent.setClass(context,
										ProductChildViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								setResult(RESULT_OK, intent);
								finish();
							}
						} else {
							String errormsg = js.getString("errorMsg_for_app");
							Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, "删除中");
		}
	}

}
