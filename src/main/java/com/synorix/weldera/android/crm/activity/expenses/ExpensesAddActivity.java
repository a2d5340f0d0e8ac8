/*
 * Builds a form for creating an expense record from column definitions the server returns, then
 * saves it. dealProcessLogic fetches the definitions, prefills the shared jsondata object from the
 * launching intent and builds the widgets: first-page fields, a description area, then required
 * and optional fields. The same jsondata is later handed to commonSave when the header button is
 * tapped. postlist serves paged lookup requests through ThreadPost. onActivityResult writes a
 * record picked in a chooser screen back into the matching YikeForeign widget.
 */
package com.synorix.weldera.android.crm.activity.expenses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.synorix.weldera.android.crm.view.YikeTextarea;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesAddActivity extends BaseActivity implements View.OnClickListener, YikeForeignchoose.Foreignchoose {
	private LinearLayout contentLayout;
	private ScrollView contentScrollView;
	private LinearLayout firstLayout, nextLayout;
	private LinearLayout approvalDescriptionLayout;
	/**
	 * Holds the server's "jsonvalue" object, which may be extended by initJsondata. It is built
	 * during loading and read again on save, so saving before loading finishes passes whatever it
	 * holds at that moment.
	 */
	private JSONObject jsondata;
	/**
	 * Request code that onActivityResult checks before it reads a chooser result.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_expenses_add);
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
		approvalDescriptionLayout = (LinearLayout) findViewById(R.id.approvalDescriptionLayout);

	}

	@Override
	protected void defineView() {
		String modulName = SharedPrefUtil.getShareMsgByName(this, "modul_name", "expenses");
		// An empty stored module name falls back to the fixed title; otherwise the stored name is
		// used as the title prefix.
		if (!"".equals(modulName)) {
			titleName.setText(modulName + "新建");
		} else {
			titleName.setText("费用新建");
		}
		// 修改右上角按钮标签为保存
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		// -2 and -1 are the Android layout constants WRAP_CONTENT and MATCH_PARENT, so the label
		// is as wide as its text and fills the header height.
		headFunction.addView(lineTv, -2, -1);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
		ykRequest.setUrl(R.string.expenses_add);
		ykRequest.setParams(params);

		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					// The three column groups and the user list are parsed from the same response
					// string, one key per call.
					JSONArray firstColumns = JsonParser.columnArray(resultObject.toString(), "firstColumn");
					JSONArray requiredcolumns = JsonParser.columnArray(resultObject.toString(), "requiredColumns");
					JSONArray Nrequiredcolumns = JsonParser.columnArray(resultObject.toString(), "NrequiredColumns");
					JSONArray userlist = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "userlist");

					jsondata = (JSONObject) JsonParser.parserJsonData(resultObject.toString(), "jsonvalue");

					// Prefilling runs before addUI so the first-page widgets are built with any
					// entity values taken from the intent.
					jsondata = initJsondata(jsondata);
					addUI(firstLayout, firstColumns, jsondata, true, null, userlist);

					// The description area goes into its own layout between the first-page fields
					// and the later fields, and is capped at 999 characters.
					YikeTextarea descriptArea = new YikeTextarea(context);;
					descriptArea.setColumnText("申请描述");
					descriptArea.setMaxlength(999);
					descriptArea.initView(context, contentScrollView);
					approvalDescriptionLayout.addView(descriptArea, -1, -2);

					// 添加必录、动态扩展字段在次页面
					addUI(nextLayout, requiredcolumns, jsondata, true, null, userlist);
					addUI(nextLayout, Nrequiredcolumns, jsondata, true, null, userlist);
					// Must run after addUI, because it finds the entity-type spinner by the tag
					// that addUI assigns.
					changeEntity();
				} catch (JSONException e) {
					// Any malformed response shows a server-error toast and closes the screen
					// instead of leaving a half-built form.
					e.printStackTrace();
					Toast.makeText(ExpensesAddActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc: // 返回
			finish();
			break;
		case R.id.function_button:
			try {
				// Exceptions from saving are only logged, so the screen stays open with its
				// current input.
				commonSave(R.string.expenses_save, 0, null, jsondata);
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
		// Results go into a fresh local map, but the page number and filter string are written
		// into the shared params field. If parsing fails, the returned map is empty; for example,
		// totalpage 3 gives {totalpage=3, mbllist=[...]}.
		Map<String, Object> map = new HashMap<String, Object>();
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
	 * 初始化第一级页面数据
	 * @throws JSONException 
	 */
	private JSONObject initJsondata(JSONObject jsondata) throws JSONException {
		
		 // Runs only when the caller passed an "id". The "modul" extra selects a fixed
		 // entityModelID string, and the id and display name are stored alongside it. For example,
		 // "order" gives entityModelID "303". An unrecognised modul leaves jsondata unchanged.
		 if (getIntent().getStringExtra("id") != null) {
		 String modul = getIntent().getStringExtra("modul");
		 String id = getIntent().getStringExtra("id");
		 String mainName = getIntent().getStringExtra("mainName");
		
		 	if ("customer".equals(modul)) {
		 		jsondata.put("entityModelID", "284");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("linkman".equals(modul)) {
		 		jsondata.put("entityModelID", "285");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("business".equals(modul)) {
		 		jsondata.put("entityModelID", "286");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("order".equals(modul)) {
		 		jsondata.put("entityModelID", "303");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("salesLead".equals(modul)) {
		 		jsondata.put("entityModelID", "283");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("complaint".equals(modul)) {
		 		jsondata.put("entityModelID", "312");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("activityevent".equals(modul)) {
		 		jsondata.put("entityModelID", "290");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	} else if ("activitytask".equals(modul)) {
		 		jsondata.put("entityModelID", "289");
		 		jsondata.put("entityID", id);
		 		jsondata.put("entityName", mainName);
		 	}
		 }
		return jsondata;
	}
	
	/**
	 * Rebuilds the entity-type spinner so that it shows only items whose isShow is 1. It keeps the
	 * checked item selected by its position in the filtered list.
	 */
	private void changeEntity(){
		List<SpinnerItem> itemlist = new ArrayList<SpinnerItem>();
		YikeSpinner entityModelIDSp = (YikeSpinner) firstLayout.findViewWithTag("entityModelID_20");
		if (entityModelIDSp != null) {
			ArrayAdapter<SpinnerItem> entityModelAdapter = entityModelIDSp.getAdapter();
			int selectIndex = 0;
			// k counts only kept items, so selectIndex is a position in the filtered list. For
			// example, [hidden, shown, shown+checked] gives two items with selectIndex 1; with no
			// checked item the selection stays 0.
			for(int k =0,i = 0; i<  entityModelAdapter.getCount();i++){
				SpinnerItem sp = entityModelAdapter.getItem(i);
				if(sp.getIsShow() == 1){
					itemlist.add(sp);
					if(sp.isChecked())
						selectIndex = k;
					k++;
				}
			}
			ArrayAdapter<SpinnerItem> resultAdapter = new ArrayAdapter<SpinnerItem>(context, R.layout.layout_add_spinner_item, itemlist);
			entityModelIDSp.setAdapter(resultAdapter);
			entityModelIDSp.setSelection(selectIndex);
			entityModelIDSp.initView(context);
		}
		
	}

	/**
	 * Runs Client.post on a new thread, and task.get blocks the caller until the response arrives.
	 * An exception from the post surfaces as ExecutionException.
	 */
	private String ThreadPost(final String url, final Map<String, Object> map)
			throws InterruptedException, ExecutionException {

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
	
			// Only successful results from the chooser request are applied; other request codes
			// are left to the base class.
			if (resultCode == RESULT_OK && requestCode == SHOW_CHOOSEACTIVITY) {
				String uitag = data.getStringExtra("uitag");
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				
				// The search covers the whole scroll view, so the widget is found by its uitag
				// whether it sits in firstLayout or nextLayout.
				YikeForeign ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
				ykfr.setEntityID(id);
				ykfr.setValueText(name);
				// initView is called again so the widget shows the newly set id and name.
				ykfr.initView(context);
			}
		}
}
