/*
 * Loads one existing contact record from the server, builds an editable form from it and saves it
 * back. dealProcessLogic posts the intent's "id" extra to the linkman_edit URL. Its callback reads
 * the record values and four column groups from the response and hands each group to addUI, which
 * fills the name, phone and remaining-field layouts. Tapping the header's save label runs
 * commonSave against linkman_update, and the back image closes the screen. onActivityResult writes
 * a picked entity into the matching YikeForeign field, and postlist serves paged lookups through
 * the blocking ThreadPost helper.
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

public class LinkmanEditActivity extends BaseActivity implements View.OnClickListener,YikeForeignchoose.Foreignchoose{
	private LinearLayout contentLayout;
	private ScrollView contentScrollView;
	private LinearLayout nameLayout,phoneLayout,nextLayout;
	/**
	 * onActivityResult applies a picked entity only for this request code; results carrying any
	 * other code are ignored.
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
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		
		nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
	}
	
	@Override
	protected void defineView() {
		// Reads the module's display name stored under "modul_name"/"linkman". An empty value
		// falls back to the fixed default title, so the header never shows only the suffix.
		String linkmanName = SharedPrefUtil.getShareMsgByName(LinkmanEditActivity.this, "modul_name", "linkman");
		if (!"".equals(linkmanName)) {
			titleName.setText(linkmanName+"编辑");
		}else{
			titleName.setText("联系人编辑");
		}
		// Clearing first keeps a single save label even if defineView runs again, for example when
		// dealProcessLogic calls it.
		headFunction.removeAllViews();
        // 10f dp is converted to pixels by dip2px, so the same padding looks alike on screens of
        // different density.
        headFunction.setPadding(AboutPhone.dip2px(LinkmanEditActivity.this, 10f), 0, AboutPhone.dip2px(LinkmanEditActivity.this, 10f), 0);//默认内边距设为10
		TextView lineTv=new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		// The label gets no listener of its own, so a tap on it reaches headFunction, whose id
		// function_button is handled by onClick as save.
		headFunction.addView(lineTv,LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
		ykRequest.setUrl(R.string.linkman_edit);
		// The record id arrives as the "id" intent extra and is added to the shared params map
		// before the request is built.
		params.put("id", getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					// Each lookup re-parses the raw response string. "jsonvalue" holds the current
					// field values and the column arrays describe the fields. A JSONException from
					// any lookup skips every remaining addUI call and shows the server-error
					// toast.
					JSONObject jsondata=(JSONObject) JsonParser.parserJsonData(resultObject.toString(), "jsonvalue");
					JSONArray firstColumns=JsonParser.columnArray(resultObject.toString(), "firstColumn");
					JSONArray phoneColumns=JsonParser.columnArray(resultObject.toString(), "phoneColumns");
					JSONArray requiredColumns=JsonParser.columnArray(resultObject.toString(), "requiredColumns");
					JSONArray NrequiredColumns=JsonParser.columnArray(resultObject.toString(), "NrequiredColumns");
					addUI(nameLayout, firstColumns, jsondata, true,null,null);
					addUI(phoneLayout, phoneColumns, jsondata, true,null,null);
					addUI(nextLayout, requiredColumns, jsondata, true,null,null);
					// Required columns are added to nextLayout before the non-required ones, so
					// they appear first in that section.
					addUI(nextLayout, NrequiredColumns, jsondata, true,null,null);
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LinkmanEditActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		},"加载中");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {
				// Any exception from commonSave is only printed here, and the screen stays open.
				commonSave(R.string.linkman_update, 0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public Map<String, Object> postlist(int url,int page,String param){
		Map<String, Object> map=new HashMap<String, Object>();
		// These keys stay in the shared params map and are sent with any later request that reuses
		// it.
		params.put("postpage", page);
		params.put("paramstr", param);
		try {
			String serverStr=ThreadPost(getString(url), params);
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
	 * Client.post runs on a new thread, but task.get() blocks the caller until it finishes, so the
	 * method behaves synchronously. A failure inside post surfaces as an ExecutionException.
	 */
	private String ThreadPost(final String url,final Map<String, Object> map) throws InterruptedException, ExecutionException{
		final FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				String serverStr=Client.post(url, map);
				return serverStr;
			}
		});
		new Thread(task).start();
		return task.get();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SHOW_CHOOSEACTIVITY) {
			String uitag=data.getStringExtra("uitag");
			String id=data.getStringExtra("id");
			String name=data.getStringExtra("name");
			// The picked result carries the tag of the field that asked for it, and the field is
			// found by that tag under contentScrollView. initView then redraws it with the new id
			// and name.
			YikeForeign ykfr=(YikeForeign) contentScrollView.findViewWithTag(uitag);
			ykfr.setEntityID(id);
			ykfr.setValueText(name);
			ykfr.initView(context);
		}
	}
}
