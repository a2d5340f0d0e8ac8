/*
 * Builds the form screen for creating a new record. defineView titles the screen and puts a save
 * label in the header. dealProcessLogic fetches the field definitions from the server and lays out
 * the first columns, a description text area, then the required and optional columns. A customer
 * id and name passed in the launching intent are handed to every field group as prefill data.
 * Saving goes through commonSave, postlist answers paged lookups with a blocking post, and
 * onActivityResult copies a chooser's pick back into the matching foreign-key field.
 */
package com.synorix.weldera.android.crm.activity.order;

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

public class OrderAddActivity extends BaseActivity implements View.OnClickListener,YikeForeignchoose.Foreignchoose{

    private LinearLayout contentLayout,firstLayout,nextLayout,approvalDescriptionLayout;
	private ScrollView contentScrollView;
	/**
	 * Request code that onActivityResult checks to recognise a result coming back from the chooser
	 * screen.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView)findViewById(R.id.contentScrollView);

		titleName = (TextView) findViewById(R.id.title_name);
		headBc=(ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);

		firstLayout = (LinearLayout) findViewById(R.id.firstLayout);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
		approvalDescriptionLayout = (LinearLayout)findViewById(R.id.approvalDescriptionLayout);
	}

	@Override
	protected void defineView() {
		String title = SharedPrefUtil.getShareMsgByName(this, "modul_name", "order");
		// An empty preference value falls back to the fixed default title.
		if(!"".equals(title)){
			titleName.setText(title+"新建");
		}else{
				titleName.setText("合同新建");
		}
		// Clears whatever the shared header layout already holds, so only the save label built
		// below remains.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0,AboutPhone.dip2px(this, 10), 0);
		TextView lineTv=new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		// The label gets no listener of its own, so a tap anywhere in the container reaches
		// onClick under the function_button id and triggers the save.
		headFunction.addView(lineTv, LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();

        ykRequest.setUrl(R.string.order_add);
        ykRequest.setParams(params);
        getDataFromServer(ykRequest, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean isSuccess) {

            	try {
					// All four arrays come from the same response string, each looked up under its
					// own key.
					JSONArray firstColumns = JsonParser.columnArray(object.toString(), "firstColumn");
					JSONArray requiredcolumns = JsonParser.columnArray(object.toString(), "requiredColumns");
					JSONArray Nrequiredcolumns = JsonParser.columnArray(object.toString(), "NrequiredColumns");
					JSONArray userlist = (JSONArray) JsonParser.parserJsonData(object.toString(), "userlist");
					// Null unless the intent carried an "id" extra; every addUI call receives the
					// same object, null or not.
					JSONObject jsondata = initJsondata();
					addUI(firstLayout, firstColumns, jsondata,true,null, userlist);

					// The description box sits in its own layout, between the first group of
					// fields and the rest.
					YikeTextarea descriptArea = new YikeTextarea(context);
					descriptArea.setMaxlength(999);
					descriptArea.setColumnText("申请描述");
					descriptArea.initView(context, contentScrollView);
					// 添加显示视图项
					approvalDescriptionLayout.addView(descriptArea,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					// Required and optional columns go into the same layout, required first, so
					// the optional fields always follow them.
					addUI(nextLayout, requiredcolumns, jsondata,true,null, userlist);
					addUI(nextLayout, Nrequiredcolumns, jsondata,true,null, userlist);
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
				// Failures are only printed, so the user stays on the form with no message.
				commonSave(R.string.order_save,0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}



	@Override
	public Map<String, Object> postlist(int url, int page, String param) {
		Map<String, Object> map=new HashMap<String, Object>();
		//拼接参数
		params.put("postpage", page);
		params.put("paramstr", param);
		try {
		    String serverStr = ThreadPost(getString(url), params);
			int totalpage = (Integer) JsonParser.parserJsonData(serverStr.toString(), "totalpage");
        	JSONArray mbllist = (JSONArray) JsonParser.parserJsonData(serverStr.toString(), "resultlist");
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
	 * Returns null when no "id" extra is present; otherwise an object holding customerID and
	 * customerName taken from the "id" and "mainName" extras.
	 */
	private JSONObject initJsondata() throws JSONException{
		JSONObject jsondata=null;
		if(getIntent().getStringExtra("id")!=null){
			jsondata = new JSONObject();
			String id = getIntent().getStringExtra("id");
			String mainName = getIntent().getStringExtra("mainName");
			jsondata.put("customerID", id);
			jsondata.put("customerName", mainName);
		}

		return jsondata;
	}

    /**
     * Runs Client.post on a new thread, but task.get() waits for it, so the calling thread blocks
     * until the response arrives. A failure inside the post is rethrown as ExecutionException.
     */
    private String ThreadPost(final String url, final Map<String, Object> map) throws InterruptedException, ExecutionException {
        FutureTask<String> task=new FutureTask<String>(new Callable<String>() {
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
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == SHOW_CHOOSEACTIVITY){
                // uitag is the tag of the field that opened the chooser; it is used to find that
                // same view inside the scroll view.
                String uitag=data.getStringExtra("uitag");
                String id=data.getStringExtra("id");
                String name=data.getStringExtra("name");
                String modul=data.getStringExtra("modul");
                YikeForeign ykfr=(YikeForeign) contentScrollView.findViewWithTag(uitag);
                ykfr.setEntityID(id);
                ykfr.setValueText(name);
                // Redraws the field so it shows the newly chosen name and id.
                ykfr.initView(context);
            }
        }
    }
}
