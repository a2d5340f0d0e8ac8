/*
 * Builds the form for creating a business opportunity from column definitions supplied by the
 * server. dealProcessLogic fetches three column groups and renders them in order into nextLayout
 * via addUI. When the intent carries an "id", the form is prefilled with the customer. The save
 * button calls commonSave. postlist serves paged lookup requests by blocking on a background post,
 * and onActivityResult writes a chosen record back into the YikeForeign view whose tag matches.
 */
package com.synorix.weldera.android.crm.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务机会 - 新建
 */
public class BusinessAddActivity extends BaseActivity implements View.OnClickListener,YikeForeignchoose.Foreignchoose{

	/*UI变量声明 strat*/
	private LinearLayout nextLayout;
	private ScrollView contentScrollView;
	private LinearLayout contentLayout;
	
	/**
	 * Request code matched in onActivityResult for results coming back from a chooser.
	 */
	private final int SHOW_CHOOSEACTIVITY  =1;
	
	/*UI变量声明 end*/
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_business_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		titleName  =(TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
	}

	@Override
	protected void defineView() {
		// Falls back to "business" when nothing is stored, giving the title "business新建". The
		// fixed title is used only when the stored value is empty.
		String modulName = SharedPrefUtil
				.getShareMsgByName(this, "modul_name",
						"business");
		if (!"".equals(modulName)) {
			titleName.setText(modulName + "新建");
		} else {
			titleName.setText("业务机会新建");
		}
		//设置功能按钮
		headFunction.removeAllViews();
		// 10 dp of horizontal padding on each side, converted to pixels.
		headFunction.setPadding(
						AboutPhone.dip2px(this, 10),0,
						AboutPhone.dip2px(this, 10),0);
		// A plain label serves as the save button; clicks are handled on the headFunction
		// container, not on this view.
		TextView tv = new TextView(context);
		tv.setText("保存");
		tv.setTextColor(Color.rgb(0, 208, 47));
		tv.setGravity(Gravity.CENTER);
		headFunction.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		// The title and save button are set up here before the column request goes out.
		defineView(); 
		ykRequest.setUrl(R.string.business_add);
		ykRequest.setParams(params);
		getDataFromServer(ykRequest,new DataCallback<Object>() {

					@Override
					public void processData(Object paramObject,
							boolean paramBoolean) {
						try {
							JSONArray firstcolumns = JsonParser.columnArray(
									paramObject.toString(), "firstColumn");
							JSONArray requiredcolumns = JsonParser
									.columnArray(paramObject.toString(),
											"requiredColumns");
							JSONArray Nrequiredcolumns = JsonParser
									.columnArray(paramObject.toString(),
											"NrequiredColumns");

							// Null unless the activity was started with an "id" extra.
							JSONObject jsondata = initJsondata();
							// Groups render in a fixed order: first columns, then required, then
							// optional. All three share the same prefill object.
							addUI(nextLayout, firstcolumns, jsondata, true, null, null);
							addUI(nextLayout, requiredcolumns, jsondata, true, null, null);
							addUI(nextLayout, Nrequiredcolumns, jsondata, true, null, null);

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BusinessAddActivity.this, getString(R.string.server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			this.finish();
			break;
		case R.id.function_button:
			try {
 			// Any exception from saving is only printed, and the screen stays open.
 			commonSave(R.string.business_save,0,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Map<String, Object> postlist(int url, int postpag, String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		params.put("postpage",postpag);
		params.put("paramstr",str);
		try {
			String serverStr = ThreadPost(getString(url), params);
			int totalpag = (Integer) JsonParser.parserJsonData(serverStr.toString(),
					"totalpage");
			JSONArray mbllist = (JSONArray) JsonParser.parserJsonData(serverStr.toString(),
					"resultlist");
			map.put("totalpage", totalpag);
			map.put("mbllist", mbllist);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	/*
	 * 初始化数据
	 */
	private JSONObject initJsondata() throws JSONException{
			JSONObject jsondata = null;
			if (getIntent().getStringExtra("id") != null) {
				 jsondata = new JSONObject();
				 String id = getIntent().getStringExtra("id");
				 String mainName  = getIntent().getStringExtra("mainName");
				 jsondata.put("customerID", id);
				 jsondata.put("customerName", mainName);
				return jsondata;
			}
		return jsondata;
	}
	
	//分开两个线程请求服务器
		private String ThreadPost(final String url, final Map<String, Object> map)
				throws InterruptedException, ExecutionException {
		// Client.post runs on a new thread, but task.get blocks the caller until it finishes. Any
		// exception from the post reaches the caller wrapped in ExecutionException.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return Client.post(url, map);	
							}	
				});
			new Thread(task).start();
		return task.get();
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			//用户选择返回成功的操作
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case SHOW_CHOOSEACTIVITY:
					//根据参照的id获取以内控件
					String uitag = data.getStringExtra("uitag");
					String id = data.getStringExtra("id");
					String name = data.getStringExtra("name");
					// Locates the field by the returned uitag, stores the chosen id and name, then
					// calls initView so the field shows the new value.
					YikeForeign  ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
					ykfr.setEntityID(id);
					ykfr.setValueText(name);
					ykfr.initView(context);
					break;
				default:
					break;
				}
			}
		}
}
