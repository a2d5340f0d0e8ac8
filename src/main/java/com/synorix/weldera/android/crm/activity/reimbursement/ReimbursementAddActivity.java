/*
 * Shows a creation form for a record tied to an order. The server supplies the field definitions,
 * which are rendered into nextLayout together with values prefilled from the launching intent, and
 * the header button submits the form. dealProcessLogic builds the header, requests the columns and
 * hands them to addUI, and onClick passes the order ID to commonSave. Fields that pick another
 * record are filled in onActivityResult, and postlist does a paged, blocking post through
 * ThreadPost.
 */
package com.synorix.weldera.android.crm.activity.reimbursement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class ReimbursementAddActivity extends BaseActivity implements View.OnClickListener, YikeForeignchoose.Foreignchoose{
		
	private LinearLayout contentLayout;
	private ScrollView contentScrollView;
	
	private LinearLayout firstLayout, nextLayout;
	
	private String cid,oid;
	
	/**
	 * Results that arrive with any other request code, or without RESULT_OK, are ignored by
	 * onActivityResult.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;//选择页面返回的请求码

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reimbursement_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		
		firstLayout = (LinearLayout) findViewById(R.id.firstLayout);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
	}

	@Override
	protected void defineView() {	
		titleName.setText("回款记录新建");
		
		// The header container is cleared so the save label is its only child; the click listener
		// sits on the container, so a tap anywhere in it saves.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0x00, 0xd0, 0x2f));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		// The header is built here before the request is issued, so it is in place while the
		// columns load.
		defineView();
		ykRequest.setUrl(R.string.reimbursement_add);
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				
				try {
					// resultlist holds the field definitions; on a JSONException the form stays
					// empty and a server error toast is shown.
					JSONArray Columns = (JSONArray)JsonParser.parserJsonData(paramObject.toString(), "resultlist");
					// jsondata is null when the intent carries no oid, so the form is then built
					// without prefilled values.
					JSONObject jsondata = initJsondata();
					addUI(nextLayout, Columns, jsondata, true,null,null);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
				
			}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headBc://返回键
			finish();
			break;
		case R.id.function_button:  
			try {
				// The order ID is read from the intent rather than the oid field, which is only
				// set once initJsondata has run; any exception from the save is printed and
				// otherwise ignored.
				commonSave(R.string.reimbursement_save, 0, getIntent().getStringExtra("oid"),null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public Map<String, Object> postlist(int url, int page, String param) {
		Map<String, Object> map = new HashMap<String, Object>();
		// postpage and paramstr go into the shared params map, so they stay set for later requests
		// that reuse it; the returned map stays empty if the post or the parsing throws. Example:
		// page 2 with a response whose totalpage is 5 yields a map holding totalpage 5 and
		// mbllist.
		params.put("postpage", page);
		params.put("paramstr", param);
		try{
			String serverStr = ThreadPost(getString(url),params);
			// The cast assumes totalpage parses as an Integer.
			int totalpage = (Integer)JsonParser.parserJsonData(serverStr.toString(), "totalpage");
			JSONArray mbllist = (JSONArray)JsonParser.parserJsonData(serverStr.toString(), "resultlist");
			map.put("totalpage", totalpage);
			map.put("mbllist", mbllist);
		}catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Returns null when the intent has no oid; otherwise it prefills customer and order from the
	 * intent extras and the owner from the user_info preferences, and records cid and oid in
	 * fields.
	 */
	private JSONObject initJsondata() throws JSONException{
		JSONObject jsondata = null;
		if(getIntent().getStringExtra("oid") != null){
			jsondata = new JSONObject();
			cid = getIntent().getStringExtra("cid");
			oid = getIntent().getStringExtra("oid");
			String mainName = getIntent().getStringExtra("mainName");
			
			jsondata.put("customerID", cid);
			jsondata.put("customerName", mainName);
			jsondata.put("orderID", oid);
			jsondata.put("ownerID", SharedPrefUtil.getShareMsgByName(context, "user_info", "uid"));
			jsondata.put("ownerName", SharedPrefUtil.getShareMsgByName(context, "user_info", "name"));
		}
		return jsondata;
	}
	
	/**
	 * Client.post runs on a new thread, but task.get() waits for it, so the calling thread blocks
	 * until the response arrives or the post fails; an exception thrown inside call surfaces as
	 * ExecutionException.
	 */
	private String ThreadPost(final String url, final Map<String, Object> map) throws InterruptedException, ExecutionException{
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
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		if(resultCode == RESULT_OK && requestCode == SHOW_CHOOSEACTIVITY){

			String uitag = data.getStringExtra("uitag");
			String id = data.getStringExtra("id");
			String name = data.getStringExtra("name");
			String modul = data.getStringExtra("modul");

			// uitag identifies the field that started the choice; the view in the scroll view with
			// that tag takes the chosen ID and display name, and initView then redraws it.
			YikeForeign ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
			ykfr.setEntityID(id);
			ykfr.setValueText(name);
			ykfr.initView(context);
		}
	} 
}
