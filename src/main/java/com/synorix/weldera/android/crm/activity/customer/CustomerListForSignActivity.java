/*
 * Lets the user pick a customer for a sign-in and returns that customer's id and name as the
 * activity result. dealProcessLogic sends the loaded-row offset, search text, selected view id and
 * current coordinates to the server. Its callback refills spinner_list, appends rows to list and
 * reads the total count, then defineView and FillingBody rebind the spinner and list adapters and
 * update paging. Spinner changes, search, search cancel, pull-to-refresh and scrolling to the end
 * each reset or advance hasLoadNum before calling dealProcessLogic again, and the refresh flag
 * makes the next response replace the rows instead of appending.
 */
package com.synorix.weldera.android.crm.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.SearchBarWidget;
import com.synorix.weldera.android.crm.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListForSignActivity extends BaseActivity implements View.OnClickListener , XListView.IXListViewListener, SearchBarWidget.SearListener_{
	/**
	 * Rows already loaded, sent as the server offset; FillingBody sets it to list.size() after
	 * each response and the reset paths set it to 0 to ask for a first page.
	 */
	private int hasLoadNum = 0;
	private EditText searchEditText;
	private String paramstr ="";
	private XListView mListView;
	private List<Map<String, String>> list;
	private ListBodyAdapter customerBodyAdapter;
	/**
	 * Total row count reported by the server; paging stays enabled while it exceeds hasLoadNum,
	 * and the scroll listener zeroes it so repeated scroll stops start no second request before
	 * the response sets it again.
	 */
	private int count;

	private Spinner list_spinner_left;
	private List<Map<String, String>> spinner_list;
	private SimpleAdapter sp_adapter_l;
	/**
	 * Id of the view the spinner should show, set in the response callback; null when the server
	 * answers hasDeleted.
	 */
	private String checklist_l; 
	private Map<String, String> checklist;
	/**
	 * Extra spinner entry with id "nearby", put first whenever the current X coordinate is
	 * non-empty.
	 */
	private Map<String, String> nearbyMap;
	/**
	 * True means the next onItemSelected comes from binding the adapter or setting the selection
	 * in code and is skipped, so a rebind does not start another request.
	 */
	private Boolean init_spinner_l = true;
	private String filterVal="";
	private Handler mHandler;
	boolean refresh = false;
	
	/**
	 * Index of checklist_l within spinner_list, with -1 meaning no match, used to choose the
	 * spinner selection.
	 */
	private int num_l = 0;
	
	/**
	 * Coordinates come from the launching intent and are forwarded unchanged with every request.
	 */
	private String currentXpoint = "";
	private String currentYpoint = "";
	private String customerID;
	private String customerName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		function_button.removeAllViews();
		list = new ArrayList<Map<String,String>>();
		spinner_list = new ArrayList<Map<String,String>>();
		mHandler = new Handler();
		searchEditText.setHint(getString(R.string.search)+in_map.get("customer"));
		nearbyMap = new HashMap<String,String>();
		nearbyMap.put("title", "附近的"+in_map.get("customer"));
		nearbyMap.put("id", "nearby");
	}
	

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customer_for_sign);
	}

	@Override
	protected void findViewById() {
		showProgressDialog(getString(R.string.dialog_text));
		currentXpoint = getIntent().getStringExtra("currentXpoint");
		currentYpoint = getIntent().getStringExtra("currentYpoint");
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		// Only the left spinner is used; INVISIBLE hides the right one but keeps its layout space.
		findViewById(R.id.list_spinner_right).setVisibility(View.INVISIBLE);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("customer"));
		
		
		SearchBarWidget sbw =(SearchBarWidget)  findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText= (EditText) sbw.findViewById(R.id.search_text);
	}

	@Override
	protected void defineView() {
		if(mListView == null){
			mListView = (XListView) findViewById(R.id.list_b_xListView);
		}
		
		// No views from the server means an error image instead of a list; otherwise filterVal
		// adopts checklist_l only when it was found in spinner_list.
		if(spinner_list.size()<=0){
			addImage(mainBody,R.drawable.check_errer,true);
		}else{
			num_l = JsonParser.toNum(checklist_l,spinner_list);
			if(num_l != -1)
				filterVal = checklist_l;
			
			FillingBody();
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(mETCommentContent);
		list_spinner_left.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						// Styles the selected row as one ellipsized line with 5dp left padding.
						TextView tv = (TextView) view;  
				        tv.setSingleLine(true);   
				        tv.setGravity(Gravity.CENTER_VERTICAL);  
				        tv.setLines(1);  
				          
				        tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
						
						// A genuine user choice clears the rows, restarts at offset 0, disables
						// load-more until the response, and makes the chosen view id the new
						// filter.
						if(init_spinner_l){
							init_spinner_l = false;
						}else{
							showProgressDialog(getString(R.string.dialog_text));
							hasLoadNum = 0;
							list.clear();
							if(customerBodyAdapter != null){
								customerBodyAdapter.notifyDataSetChanged();
							}
							mListView.setPullLoadEnable(false);
							filterVal = spinner_list.get(position).get("id");
							checklist = new HashMap<String,String>();
							checklist.put("CustomerListActivity_l",filterVal);
							dealProcessLogic();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}});
	}

	@Override
	protected void dealProcessLogic() {
		ykRequest.setContext(context);
		// The same keys are put again on every call, so each request carries the current offset,
		// search text, filter and coordinates.
		params.put("hasLoadNum", hasLoadNum);
		params.put("paramstr",paramstr);
			params.put("filterVal", filterVal);
			
			params.put("currentXpoint", currentXpoint);
			params.put("currentYpoint", currentYpoint);
			
			ykRequest.setParams(params);
				ykRequest.setUrl(R.string.customer_appsigncuslist);
			
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean paramBoolean) {
				try {
					// A "noView" answer clears spinner_list, which makes defineView show the error
					// image.
					if(!new JSONObject(object.toString()).getString("resultData_for_app").equals("noView")){
						JSONArray ja = (JSONArray) JsonParser.parserJsonData(String.valueOf(object), "viewlist");
						if(spinner_list.size() > 0)
							spinner_list.clear();
						spinner_list.addAll(JsonParser.getlistForJson(ja.toString()));
						// Nearby goes in after the server views at index 0, so with an empty
						// filterVal checklist_l becomes the nearby id whenever coordinates exist.
						if(!currentXpoint.equals(""))
							spinner_list.add(0,nearbyMap);
						
						num_l = 0;
						if(new JSONObject(object.toString()).getString("resultData_for_app").equals("hasDeleted")){
							num_l = -1;
							checklist_l = null;
						}else{
							if("".equals(filterVal)){
								checklist_l = spinner_list.get(0).get("id");
							}else{
								checklist_l = filterVal;
							}
						}
							JSONArray ja1 = (JSONArray) JsonParser.parserJsonData(String.valueOf(object), "mbllist");
							// After a refresh, search or cancel the old rows are dropped here, not
							// before the request, so the list keeps showing until new data
							// arrives.
							if (refresh) {
								list.clear();
								refresh = false;
							}
							list.addAll(JsonParser.getlistForJson(ja1.toString()));
						
						count = (Integer) JsonParser.parserJsonData(String.valueOf(object), "count");
					}else{
						spinner_list.clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (count == 0) {
						// Lets the scroll listener ask for the next page again.
						count = hasLoadNum + 1;
					}
					// On a parse failure only the pull indicators stop; defineView is skipped and
					// the adapters keep their old data.
					onLoad();
					return;
				}
				defineView();
			}
		}, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void FillingBody(){
		// The first call creates the spinner adapter; later calls set init_spinner_l first so the
		// selection event from rebinding is ignored.
		if(sp_adapter_l == null){
			sp_adapter_l = new SimpleAdapter(this, spinner_list, R.layout.layout_list_spinner_item, new String[]{"title"}, new int[]{R.id.spinner_title});
			list_spinner_left.setAdapter(sp_adapter_l);
			list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
		}else{
			init_spinner_l = true;
			list_spinner_left.setAdapter(sp_adapter_l);
			if(num_l == -1){
				list_spinner_left.setSelection(0);
			}else{
				list_spinner_left.setSelection(num_l);
			}
		}
		

		
		// The list adapter is built once per search term: search and cancel null it so a new one
		// gets the current paramstr.
		if (customerBodyAdapter == null) {
			customerBodyAdapter = new ListBodyAdapter(this,list,paramstr,"name",mListView.getHeight());
			mListView.setAdapter(customerBodyAdapter);
			mListView.smoothScrollToPosition(0);
			mListView.setXListViewListener(this);
			
			mListView.setOnItemClickListener(itemClick);
			
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == 0) {// 列表停止滚动
						if (view.getLastVisiblePosition() == view.getCount() - 1) {// 最后一个条目可见状态
							// hasLoadNum > 0 ensures a first page exists; zeroing count before
							// loading blocks a duplicate request until the response sets it again.
							if (count > hasLoadNum && hasLoadNum > 0) {
								count = 0;
								onLoadMore();
							}
						}
					}
				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			customerBodyAdapter.notifyDataSetChanged();
		}

		// Example: count 45 with 20 rows enables pull-to-load; with 45 rows loaded it is disabled.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}

		closeProgressDialog();
		onLoad();
		if(list != null && list.size() > 0){
			mListView.setBackgroundResource(R.color.main_bgc);
		}else{
			// An empty result gets one null placeholder row; itemClick ignores null rows and
			// onRefresh checks for it to show the progress dialog.
			list.add(null);
			customerBodyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the selected id and name with RESULT_OK and closes the screen.
	 */
	private void toFinish(){
		intent = new Intent();
		intent.putExtra("customerID", customerID);
		intent.putExtra("customerName", customerName);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is treated as the list header, so position n maps to list row n-1, e.g.
			// position 3 to row 2.
			if(position != 0){
				if(list.get(position - 1)!= null){
					customerID = list.get(position - 1).get("id");
					customerName = list.get(position - 1).get("name");
					toFinish();
				}
			}
		}
	};
	
	/**
	 * Stops both refresh and load-more indicators and updates the refresh label; safe to call
	 * before the list view is found because of the null check.
	 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}
	
	private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard search action starts a query; returning false leaves default
			// editor handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();
				
				customerBodyAdapter= null;
				
				hideKeyboard();
				onRefresh();
			}
			return false;
		}
	};
	
	@Override
	public void onRefresh() {
		// Restarts at offset 0 and sets refresh so the response replaces the current rows.
		hasLoadNum = 0;
		refresh = true;
		if(list.size()>0 && list.get(0) == null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		// Relies on hasLoadNum already equalling list.size() from the last FillingBody, so the
		// request asks for the next page.
		dealProcessLogic();
	}

	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		// After hiding the keyboard the field loses focus and is made unfocusable.
		searchEditText.setFocusable(false);
	}
	@Override
	public void onSearChancel() {
		// Clears the search text and rows, drops the adapter so it is rebuilt without a search
		// term, and reloads from offset 0.
		paramstr = "";
		list.clear();
		if(customerBodyAdapter != null){
			customerBodyAdapter.notifyDataSetChanged();
		}
		customerBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
		
	}
}
