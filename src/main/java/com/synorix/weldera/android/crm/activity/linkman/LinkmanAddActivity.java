/*
 * Builds and submits a form for creating a new contact. dealProcessLogic fetches the field layout
 * from the linkman_add endpoint and passes four column arrays to the inherited addUI, which places
 * them into the name, phone and remaining-field containers. When the screen was opened with an
 * "id" extra, initJsondata gives every addUI call the same customer data. The header's save label
 * calls commonSave. postlist answers page requests for the YikeForeignchoose picker interface, and
 * onActivityResult writes a picked record back into the YikeForeign view whose tag comes back in
 * the result.
 */
package com.synorix.weldera.android.crm.activity.linkman;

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

/**
 * 联系人新建
 */
public class LinkmanAddActivity extends BaseActivity implements View.OnClickListener,YikeForeignchoose.Foreignchoose {
	private ScrollView contentScrollView;
	
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout nextLayout;
		
	private LinearLayout contentLayout;
	/**
	 * Request code for the picker screen; onActivityResult only reacts to results carrying this
	 * code.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_linkman_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView)findViewById(R.id.contentScrollView);
		titleName = (TextView)findViewById(R.id.title_name);
		headBc = (ImageView)findViewById(R.id.headBc);
		headFunction = (LinearLayout)findViewById(R.id.function_button);
		nameLayout =  (LinearLayout) findViewById(R.id.nameLayout);
		phoneLayout=  (LinearLayout) findViewById(R.id.phoneLayout);
		nextLayout =  (LinearLayout) findViewById(R.id.nextLayout);
	}

	@Override
	protected void defineView() {
		// A configured module name replaces the default title prefix; an empty stored value falls
		// back to the fixed title.
		String linkmanName = SharedPrefUtil.getShareMsgByName(this, "modul_name","linkman");
		if(!"".equals(linkmanName)){
			titleName.setText(linkmanName+"新建");
		}else{
			titleName.setText("联系人新建");
		}
		// Clearing first means repeated calls, such as the one in dealProcessLogic, still leave
		// exactly one save label in the header.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);

		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		// headFunction was looked up by R.id.function_button, so a tap anywhere on it reaches the
		// save branch of onClick.
		headFunction.setOnClickListener(this);
	}
	@Override
		protected void dealProcessLogic() {
		defineView();
		ykRequest.setUrl(R.string.linkman_add);
		ykRequest.setParams(params);
		this.getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				JSONArray firstColumns;
				JSONArray phoneColumns;
				JSONArray requiredColumns;
				JSONArray NrequiredColumns;
				// All four arrays come from the same response, and the same jsondata object goes
				// to every addUI call. The required and non-required columns both go into
				// nextLayout, required ones first. If parsing fails, no field is added and a toast
				// reports the server error.
				try {
					firstColumns=JsonParser.columnArray(resultObject.toString(), "firstColumn");
					phoneColumns=JsonParser.columnArray(resultObject.toString(), "phoneColumns");
					requiredColumns=JsonParser.columnArray(resultObject.toString(), "requiredColumns");
					NrequiredColumns=JsonParser.columnArray(resultObject.toString(), "NrequiredColumns");
					JSONObject jsondata=initJsondata();
					addUI(nameLayout,firstColumns,jsondata,true,null,null);
					addUI(phoneLayout,phoneColumns,jsondata,true,null,null);
					addUI(nextLayout,requiredColumns,jsondata,true,null,null);
					addUI(nextLayout,NrequiredColumns,jsondata,true,null,null);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}																
			}
		}, "加载中");
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {
				commonSave(R.string.linkman_save, 0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public Map<String, Object> postlist(int url,int page, String param) {
		Map<String, Object> map=new HashMap<String, Object>();
		// These keys are written into the shared params map that dealProcessLogic also hands to
		// ykRequest, so they stay in it for later requests.
		params.put("postpage", page);
		params.put("paramstr", param);
		try {
			// Any exception leaves the returned map empty, without "totalpage" or "mbllist".
			String serverStr=ThreadPost(getString(url),params);
			int totalpage=(Integer) JsonParser.parserJsonData(serverStr.toString(), "totalpage");
			JSONArray mbllist=(JSONArray) JsonParser.parserJsonData(serverStr.toString(), "resultlist");
			map.put("totalpage", totalpage);
			map.put("mbllist", mbllist);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Returns null when there is no "id" extra. Otherwise it carries customerID and customerName
	 * from the "id" and "mainName" extras, which LinkmanChildViewActivity supplies when it opens
	 * this screen.
	 */
	private JSONObject initJsondata() throws JSONException{
		JSONObject jsondata=null;
		if(getIntent().getStringExtra("id")!=null){
			jsondata=new JSONObject();
			String id=getIntent().getStringExtra("id");
			String mainName=getIntent().getStringExtra("mainName");
			jsondata.put("customerID", id);
			jsondata.put("customerName", mainName);
		}
		return jsondata;
	}
	/**
	 * The post runs on a new thread, but task.get() blocks the caller until it finishes, so the
	 * call is synchronous for the caller. A failure inside Client.post surfaces as
	 * ExecutionException.
	 */
	private String ThreadPost(final String url, final Map<String, Object> map) throws InterruptedException, ExecutionException{
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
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
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case SHOW_CHOOSEACTIVITY:
				// The result names the tag of the picker view to update, so several YikeForeign
				// fields can share this one request code. The view is looked up inside the scroll
				// view, then given the chosen id and display name and rebuilt with initView.
				String uitag=data.getStringExtra("uitag");
				String id=data.getStringExtra("id");
				String name=data.getStringExtra("name");
				YikeForeign ykfr=(YikeForeign)contentScrollView.findViewWithTag(uitag);
				ykfr.setEntityID(id);
				ykfr.setValueText(name);
				ykfr.initView(context);
				break;
			}
		}
	}
}
