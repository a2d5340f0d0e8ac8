/*
 * Screen for editing an existing order record: it fetches the record and its column definitions
 * from the server, then either hands them to addUI to build the form or shows a read-only notice.
 * dealProcessLogic posts the intent's "id", and its callback parses firstColumn, requiredColumns,
 * NrequiredColumns, userlist and jsonvalue from the same response. The header label sends the form
 * through commonSave with the order_update URL. postlist serves paged lookups for foreign-key
 * pickers, and onActivityResult writes a picked entity back into the matching YikeForeign view.
 */
package com.synorix.weldera.android.crm.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeTextarea;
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

public class OrderEditActivity extends BaseActivity implements View.OnClickListener,YikeForeignchoose.Foreignchoose{

	private LinearLayout contentLayout;
	private ScrollView contentScrollView;
	private LinearLayout firstLayout;
	private LinearLayout nextLayout;
	private LinearLayout approvalDescriptionLayout;
	
	/**
	 * Request code checked in onActivityResult; it is the only request code handled there.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;

	@Override
	protected Context getContext() {
		return OrderEditActivity.this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		firstLayout=(LinearLayout)findViewById(R.id.firstLayout);
		nextLayout=(LinearLayout)findViewById(R.id.nextLayout);
		approvalDescriptionLayout = (LinearLayout) findViewById(R.id.approvalDescriptionLayout);
	}

	@Override
	protected void defineView() {
		// An empty stored module name falls back to the fixed "合同编辑" title, otherwise the module
		// name gets "编辑" appended.
		String title=SharedPrefUtil.getShareMsgByName(OrderEditActivity.this, "modul_name", "order");
		if(!"".equals(title)){
			titleName.setText(title +  "编辑");
		}else{
			titleName.setText("合同编辑");
		}
		//修改保存按钮
		headFunction.removeAllViews();
		// The header container is emptied first so only the green "保存" label remains, with 10dp of
		// padding on each side.
		headFunction.setPadding(AboutPhone.dip2px(OrderEditActivity.this, 10), 0, AboutPhone.dip2px(OrderEditActivity.this, 10), 0);
		TextView lineTv=new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv,LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}
	@Override
	protected void dealProcessLogic() {
		// The header is built before the request is sent; the locked branch in processData below
		// clears it again.
		defineView();
		ykRequest.setUrl(R.string.order_edit);
		// params is a shared map, so this "id" stays in it when postlist later adds postpage and
		// paramstr to the same map.
		params.put("id",getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					JSONArray firstColumns = JsonParser.columnArray(resultObject.toString(),"firstColumn");

					JSONArray requiredcolumns = JsonParser.columnArray(resultObject.toString(),"requiredColumns");
					
					JSONArray Nrequiredcolumns = JsonParser.columnArray(resultObject.toString(),"NrequiredColumns");
					
					JSONArray userlist = (JSONArray) JsonParser.parserJsonData(resultObject.toString(),"userlist");
					JSONObject jsondata = (JSONObject) JsonParser.parserJsonData(resultObject.toString(),"jsonvalue");
					// Status "2" (in approval) and "3" (approved) lock the record. If
					// approvalStatus is missing, getString throws and the catch below shows the
					// server error toast instead.
					if("2".equals(jsondata.getString("approvalStatus")) || "3".equals(jsondata.getString("approvalStatus"))){   //审批中，不能修改  审批通过 不能修改
						String warnmsg = "";
						if("2".equals(jsondata.getString("approvalStatus"))){
							warnmsg = "审批中，无法修改";
						}else if("3".equals(jsondata.getString("approvalStatus"))){
							warnmsg = "审批通过，无法修改";
						} 
						// Removing the label and the listener means onClick can never reach
						// commonSave for a locked record.
						headFunction.removeAllViews();
						headFunction.setOnClickListener(null);
						TextView tv = new TextView(context);
						tv.setText(warnmsg);
						firstLayout.addView(tv,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					}else{
					// Build order matters: first columns go in firstLayout, then the description
					// area, then required and finally non-required columns are appended to
					// nextLayout in that order.
					addUI(firstLayout, firstColumns, jsondata, true, null,userlist);

					YikeTextarea descriptArea = new YikeTextarea(context);
					descriptArea.setColumnText("申请描述");
					descriptArea.initView(context, contentScrollView);
					// Caps the approval description at 999 characters.
					descriptArea.setMaxlength(999);
					approvalDescriptionLayout.addView(descriptArea,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					
					addUI(nextLayout, requiredcolumns, jsondata, true,null,userlist);
					
					addUI(nextLayout, Nrequiredcolumns, jsondata, true,null,userlist);
					}
					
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
				// Save errors are only printed, so the user sees no message if commonSave throws.
				commonSave(R.string.order_update,0,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public Map<String,Object> postlist(int url,int page,String param) {
		Map<String,Object> map = new HashMap<String, Object>();
		params.put("postpage",page);
		params.put("paramstr",param);
		try {
			String serverStr = ThreadPost(getString(url),params);
			// The cast needs totalpage to be an integer in the response; a missing key makes
			// parserJsonData's result fail the unboxing.
			int totalpage = (Integer) JsonParser.parserJsonData(serverStr.toString(),"totalpage");
			JSONArray mbllist = (JSONArray) JsonParser.parserJsonData(serverStr.toString(),"resultlist");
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
	 * Client.post runs on a fresh thread, but ft.get blocks the calling thread until it finishes,
	 * so callers wait as if the call were synchronous; an exception from post comes back wrapped
	 * in ExecutionException.
	 */
	private String ThreadPost(final String url,final Map<String,Object> map)throws InterruptedException,ExecutionException {
		
		FutureTask<String> ft=new FutureTask<String>(new Callable<String>() {
            public String call()throws Exception{
           	 return Client.post(url,map);
            }
        }); 
        new Thread(ft).start();
        return ft.get();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; data must then carry uitag, id and name.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case SHOW_CHOOSEACTIVITY:
				String uitag = data.getStringExtra("uitag");
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				data.getStringExtra("modul");
				// uitag is the tag of the YikeForeign field that opened the chooser, searched for
				// inside the scroll view; initView is called only after both id and name are set.
				YikeForeign ykfr = (YikeForeign)contentScrollView.findViewWithTag(uitag);
				ykfr.setEntityID(id);
				ykfr.setValueText(name);
				ykfr.initView(context);
				break;
			}
		}
	}
	

	

}
