/*
 * Lets the user pick one record of the module named by the "modul" extra from a searchable, paged
 * list, and returns its id and name to the caller. Rows come from the URL resource id in
 * "postUrl", requested with the search text paramstr and the offset hasLoadNum; they pile up in
 * list and are drawn by ListBodyAdapter. dealProcessLogic fetches only while type is false, and
 * the first pass through FillingBody just clears type. Searching, cancelling, pulling to refresh
 * and scrolling to the end all reach dealProcessLogic through onRefresh or onLoadMore. Its
 * callback then redraws through defineView and FillingBody.
 */
package com.synorix.weldera.android.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListBodyAdapter;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.SearchBarWidget;
import com.synorix.weldera.android.crm.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ForeignchooseActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,  SearchBarWidget.SearListener_ {
	private String TAG = "ForeignchooseActivity";

	/**
	 * 列表部分
	 */
	private XListView mListView;
	private ListBodyAdapter foreignBodyAdapter;// 联系人适配器
	private List<Map<String, String>> list;// 列表集合
	private int postUrl;
	private Handler mHandler;// 接收
	private String id;
	private String name;
	/**
	 * Number of real rows loaded so far; sent as the paging offset.
	 */
	private int hasLoadNum = 0;
	/**
	 * Total row count reported by the server for the current search.
	 */
	private int count;
	private String uitag; // 返回参数
	private String modul; // 模块参数
	private String paramstr = "";
	private EditText searchEditText; // 搜索框
	private String moduleTitle = "";
	private String title="";
	/**
	 * True until the first pass through FillingBody, which only flips it; while true,
	 * dealProcessLogic does not fetch.
	 */
	private Boolean type = true;


	/**
	 * 电话号码默认
	 */
	private String defaultPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// function_button, searchEditText and moduleTitle must already be set by findViewById at
		// this point.
		function_button.removeAllViews();
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		searchEditText.setHint(getString(R.string.search) + moduleTitle);
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.item_yike_foreign);
	}

	@Override
	protected void findViewById() {
		intent = getIntent();
		uitag = intent.getStringExtra("uitag");
		postUrl = intent.getIntExtra("postUrl", 0);
		modul = intent.getStringExtra("modul");
		//标题字段
			if("activityevent".equals(modul)||"activitytask".equals(modul)){
				title = "title"; 
			}else{title = "name";}
		// modul must be present in the intent, since equals is called on it. Modules other than
		// the user kinds take their title from in_map.
		if (modul.equals("user") || modul.equals("owner")
				|| modul.equals("receiver")) {
			moduleTitle = "用户";
		} else {
			moduleTitle = in_map.get(modul);
		}
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(
				R.id.to_hand).findViewById(R.id.function_button);
		TextView title_name = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		title_name.setText(moduleTitle);

		// 列表部分
		mListView = (XListView) findViewById(R.id.list_a_xListView);
		SearchBarWidget searchBarWidget = (SearchBarWidget) findViewById(R.id.list_a_search);
		searchBarWidget.setSearListener_(this);
		searchEditText = (EditText)searchBarWidget.findViewById(R.id.search_text);
	}

	@Override
	protected void defineView() {
		
				FillingBody();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
	
		searchEditText.setOnEditorActionListener(mETCommentContent);
		
	}

	@Override
	protected void dealProcessLogic() {
		if(type){
			defineView();
		}else{
		// hasLoadNum is zero after a refresh, so the first page is asked for; after that it is the
		// current row count.
		params.put("hasLoadNum", hasLoadNum);
		params.put("paramstr", paramstr);
		ykRequest.setParams(params);
		ykRequest.setUrl(postUrl);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					// Reads the row array from "mbllist" and, below, the total from "count".
					JSONArray ja = (JSONArray) JsonParser.parserJsonData(
							paramObject.toString(), "mbllist");
					// The old rows are cleared only when new data has arrived, so the list stays
					// filled during the request.
					if (refresh) {
						list.clear();
						refresh = false;
					}
					List<Map<String, String>> showlist = JsonParser
							.getlistForJson(ja.toString());
					
						// Its result is not needed because it edits the maps in place.
						doNameAndCompany(showlist);
					list.addAll(showlist);
					count = (Integer) JsonParser.parserJsonData(
							paramObject.toString(), "count");
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					return;
				}
				defineView();
			}
		}, "");
		}
	}

	/**
	 * 回传数据
	 */
	private void toFinish() {
		intent = new Intent();
		// 回传的发布信息
		intent.putExtra("uitag", uitag);
		intent.putExtra("modul", modul);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		// defaultPhone is passed back only when a non-empty value was found on the chosen row.
		if (defaultPhone != null && !"".equals(defaultPhone)) {
			intent.putExtra("defaultPhone", defaultPhone);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 进行事件点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}


	public void FillingBody() {
		if(type){
			type = false;
		}else{
		closeProgressDialog();
		// A null adapter means a new search: a fresh adapter is built with the current paramstr.
		// Otherwise the existing one is only notified.
		if (foreignBodyAdapter == null) {
			foreignBodyAdapter = new ListBodyAdapter(ForeignchooseActivity.this,
					list,paramstr,title,mListView.getHeight());
			mListView.setAdapter(foreignBodyAdapter);
			mListView.setXListViewListener(ForeignchooseActivity.this);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							// Auto-loads only when the server has more rows and at least one page
							// is loaded. For example, count 45 and hasLoadNum 20 loads more. count
							// is set to 0 so repeated idle events do not fire again before the
							// response sets it anew.
							if (count > hasLoadNum && hasLoadNum > 0) {
								count = 0;
								onLoadMore();
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			foreignBodyAdapter.notifyDataSetChanged();
		}
		// Taken before any placeholder is added, so it counts real rows only.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		onLoad();
		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// An empty result gets a single null row as an empty placeholder. Item clicks skip
			// null rows, and onRefresh reads it as the list being empty.
			list.add(null);
			foreignBodyAdapter.notifyDataSetChanged();
		}
		}
	}

	/**
	 * 查询就执行这个方法
	 */
	private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action starts a query. Returning false leaves the
			// editor's default handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				showProgressDialog(getString(R.string.dialog_text));
				
				paramstr = v.getText().toString();
				// Dropping the adapter makes FillingBody build a new one that knows the new search
				// text.
				foreignBodyAdapter = null;
				hideKeyboard();
				onRefresh();
				
			}
			return false;
		}
	};

	/**
	 * 列表下拉刷新
	 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	/**
	 * 列表控件刷新的后台数据重新获取
	 */
	boolean refresh = false;

	@Override
	public void onRefresh() {
		// Restarts paging from zero and marks the old rows to be cleared when the response
		// arrives.
		hasLoadNum = 0;
		refresh = true;
		// A null first row is the empty placeholder, so a progress dialog is shown for the reload.
		if (list.size() > 0 && list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}


	/**
	 * 向上加载下一页列表
	 */
	@Override
	public void onLoadMore() {
		dealProcessLogic();
	}

	/**
	 * 列表条目点击事件
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is ignored; list rows sit at position - 1.
			if(position==0){
				
			}else{
			
			if(list.get(position-1)!=null){
			ForeignchooseActivity.this.id= list.get(position - 1).get("id");
			name = list.get(position - 1).get(title);
			if (list.get(position - 1).get("defaultPhone") != null) {
				defaultPhone = list.get(position - 1).get("defaultPhone");
			}
			 // For sales leads the returned name is the company alone, not the combined display
			 // text made by doNameAndCompany.
			 if(list.get(position - 1).get("salesLeadName") !=null){
				 name= list.get(position - 1).get("salesLeadName");
			 }
			toFinish();
		}
			}
		}
	};

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		// After this the search box stays unfocusable unless something makes it focusable again.
		searchEditText.setFocusable(false);
	}

	@Override
	public void onSearChancel() {
		// Cancelling clears the search text and rows, discards the adapter and reloads with no
		// filter.
		paramstr = "";
		list.clear();
		if (foreignBodyAdapter != null) {
			foreignBodyAdapter.notifyDataSetChanged();
		}
		foreignBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		   onRefresh();
	       super.showProgressDialog(getString(R.string.dialog_text));
	}
	
	/**
	 * 在搜索时名称和公司转换
	 */
	private  List<Map<String, String>> doNameAndCompany(List<Map<String, String>> showlist ){
		
		// Only for the "salesLead" module. A row with company "A" and name "B" gets name "A  B"
		// (two spaces) and salesLeadName "A".
		if("salesLead".equals(modul)&& showlist != null && showlist.size() > 0){
			//组合名称和公司
			for(Map<String, String> mp : showlist){
				mp.put("salesLeadName",mp.get("company"));
				mp.put("name",mp.get("company")+"  "+mp.get("name"));
			}
			return showlist;
		}
		return showlist;
		
	}
	

}
