/*
 * Loads an existing reimbursement record for editing and saves it back to the server.
 * dealProcessLogic sends the record id from the launching intent, then gives the column list under
 * resultlist and the value object under jsonvalue to the inherited addUI, which fills nextLayout.
 * The header's function area becomes a green save label whose tap calls commonSave with the update
 * URL. postlist answers the foreign-choose callback with a blocking, paged server request. A
 * chooser result is then written into the foreign field view whose tag matches the returned uitag.
 */
package com.synorix.weldera.android.crm.activity.reimbursement;

import android.app.Activity;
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
 * 回款记录编辑页面
 *
 */
public class ReimbursementEditActivity extends BaseActivity implements View.OnClickListener, YikeForeignchoose.Foreignchoose {
	
	/**
	 * Same value as the request code that onActivityResult handles, though that switch uses the
	 * literal 1.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;
	private LinearLayout contentLayout;
	private ScrollView contentScrollView;
	/**
	 * Filled by addUI once the server reply arrives.
	 */
	private LinearLayout nextLayout;//插入录入内容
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
		nextLayout = (LinearLayout)findViewById(R.id.nextLayout);
		
	}

	@Override
	protected void defineView() {
		titleName.setText("回款记录编辑");
		// Clears whatever the layout put in the function area so only the save label built below
		// is shown.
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
		// headFunction is the view with id function_button, so taps on the save label reach that
		// case in onClick.
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
		ykRequest.setUrl(R.string.reimbursement_edit);
		// params is the shared request map, so the id stays in it and also goes out with later
		// postlist requests.
		params.put("id", getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest,new DataCallback<Object>(){

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try{
					// Both values are parsed from the same reply string.
					JSONArray Columns = (JSONArray)JsonParser.parserJsonData(resultObject.toString(),"resultlist");//解析JSONArray数据
					JSONObject jsondata = (JSONObject)JsonParser.parserJsonData(resultObject.toString(),"jsonvalue");//解析JSONObject数据
					addUI(nextLayout,Columns,jsondata,true,null,null);
				}catch(JSONException e){
					// On a parse failure no form is built and only the server_error toast is
					// shown.
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
			
		},"加载中");//进行数据加载;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {//保存
				// Any exception from saving is only printed, so the user sees no message from this
				// handler.
				commonSave(R.string.reimbursement_update,0,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * URL、页码、参数地址、执行分页查询
	 */
	@Override
	public Map<String, Object> postlist(int url,int page,String param) {
		Map<String,Object> map = new HashMap<String,Object>();
		// These keys are written into the shared params map and remain there after the call.
		params.put("postpage",page);
		params.put("paramstr",param);
		try{
			String serverStr = ThreadPost(getString(url),params);
			int totalpage = (Integer) JsonParser.parserJsonData(serverStr.toString(), "totalpage");//总页数
			JSONArray mbllist = (JSONArray)JsonParser.parserJsonData(serverStr.toString(), "resultlist");//当前页的数据
			map.put("totalpage", totalpage);
			map.put("mbllist",mbllist);
		}catch(InterruptedException e){
			e.printStackTrace();
		}catch(ExecutionException e1){
			e1.printStackTrace();
		}catch(JSONException e2){
			e2.printStackTrace();
		}
		// Both puts run only after both parses succeed, so any caught failure returns an empty map
		// rather than a half-filled one.
		return map;
	}

	/**
	 * 执行分页获取
	 */
	private String ThreadPost(final String url,final Map<String,Object> map) throws InterruptedException , ExecutionException {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>(){

			@Override
			public String call() throws Exception {
				return Client.post(url, map);
			}
		});
		// The post runs on a new thread, but task.get below blocks the caller until it finishes;
		// an exception inside call comes back as ExecutionException.
		new Thread(task).start();
		return task.get();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the field unchanged.
        if(resultCode == Activity.RESULT_OK ){
        	switch(requestCode){
	        	case 1:
	        		String uitag = data.getStringExtra("uitag");
	        		String id = data.getStringExtra("id");
	        		String name = data.getStringExtra("name");
	        		data.getStringExtra("modul");
	        		// The uitag sent back by the chooser identifies which foreign field under
	        		// contentScrollView receives the selection.
	        		YikeForeign ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
	        		ykfr.setEntityID(id);
	        		ykfr.setValueText(name);
	        		// Runs after both setters so the widget is rebuilt with the new id and name.
	        		ykfr.initView(context);
	        		break;
        	}
        }
	}
}
