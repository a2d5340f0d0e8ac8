/*
 * Shows a paged, filterable list of orders fetched from the server. The list has a view spinner, a
 * keyword search box and an optional second-level column filter chosen in another screen. Every
 * fetch goes through dealProcessLogic, whose callback fills spinner_list and list and then calls
 * defineView, which formats rows and calls FillingBody to bind the adapters and paging state. The
 * fields hasLoadNum, count, filterVal, paramstr, secondType and refresh carry request state
 * between the search box, spinner, pull-to-refresh, load-more and the filter screen's result. The
 * chosen view id is saved in shared preferences and restored the next time the screen opens.
 */
package com.synorix.weldera.android.crm.activity.order;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.SecondColumnActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.SearchBarWidget;
import com.synorix.weldera.android.crm.view.XListView;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener , SearchBarWidget.SearListener_  {
	private XListView mListView;
	/**
	 * hasLoadNum is the number of rows already loaded and is sent as the paging offset; count is
	 * the server's total, compared against hasLoadNum to decide whether more pages exist.
	 */
	private int hasLoadNum = 0, count;
	// Body填充者
	private ListBodyAdapter orderBodyAdapter;
	private String paramstr = "";
	private List<Map<String, String>> list;
	private JSONArray secondColumn;
	private List<Map<String, String>> secondList;
	private EditText searchEditText;
	// 分类菜单
	private Spinner list_spinner_left;
	private TextView list_text_right;
	private SimpleAdapter sp_adapter_l;
	/**
	 * init_spinner_l makes the spinner listener ignore the selection event fired when the adapter
	 * is (re)set; type is the "type" intent extra, which suppresses one load.
	 */
	private Boolean init_spinner_l = true, type;
	private List<Map<String, String>> spinner_list;
	private String filterVal = "", checklist_l;
	private Map<String, String> checklist;
	/**
	 * When true, the next response clears list before appending, so a refresh replaces rows
	 * instead of adding to them.
	 */
	boolean refresh = false;
	/**
	 * Index of the selected view in spinner_list; -1 means the server reported the saved view as
	 * deleted, and the spinner falls back to position 0.
	 */
	private int num_l = 0;
	/**
	 * When true, requests send the second-level filter in secondColumn and a blank paramstr
	 * instead of the search text.
	 */
	private boolean secondType = false;
	private final int SECONDCOLUMN_CODE = 100;
	private Handler mHandler;
	int initFocusCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView)function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		spinner_list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		searchEditText.setHint(getString(R.string.search)+in_map.get("order"));
	}

	@Override
	protected Context getContext() {
		// Also stores this activity in the inherited context field used by the request, preference
		// and dialog calls.
		context = this;
		return this;
	}

	 @Override
	 protected void loadViewLayout() {
		 setContentView(R.layout.activity_list_c);
	 }

	/*** 初始化控件 ***/
	@Override
	protected void findViewById() {
		type = getIntent().getBooleanExtra("type", false);
		// With the "type" extra the first load is skipped, so no progress dialog is shown for it.
		if (!type)
			showProgressDialog(getString(R.string.dialog_text));
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);

		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.function_button);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		tv.setText(in_map.get("order"));

		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		list_text_right = (TextView) findViewById(R.id.list_text_right);
		// The second_column string resource set to "f" hides the button that opens the
		// second-level filter screen.
		if (getString(R.string.second_column).equals("f")){
			list_text_right.setVisibility(View.GONE);
		}
		SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText = (EditText) sbw.findViewById(R.id.search_text);
		// Restores the view id last picked in the spinner, saved under the same key by the spinner
		// listener.
		checklist_l = SharedPrefUtil.getShareMsgByName(context,
				"checklist_info", "OrderListActivity_l");
		if (checklist_l != null && !"".equals(checklist_l)) {
			filterVal = checklist_l;
		}
		/* 二次筛选 */
		secondColumn = new JSONArray();
	}

	/*** 详细数据填充 ***/
	@Override
	protected void defineView() {
		if (mListView == null)
			mListView = (XListView) findViewById(R.id.list_b_xListView);
		// Consumes the "type" flag once; later refreshes, searches and spinner changes load
		// normally.
		if (type) {
			type = false;
			return;
		}
		// An empty spinner_list means the server answered "noView", so an error image is shown
		// instead of the list.
		if (spinner_list.size() > 0) {
			for (Map<String, String> mp : list) {
				// Builds the display text from name and orderNo, adding a space only when both are
				// non-empty, e.g. "Acme" and "1001" give "Acme 1001", while "" and "1001" give
				// "1001".
				mp.put("myName", JsonParser.getMapStr(mp, "name")
						+ (((!JsonParser.getMapStr(mp, "name").equals(""))&&
								(!JsonParser.getMapStr(mp, "orderNo").equals("")))?" ":"")
						+ JsonParser.getMapStr(mp, "orderNo"));
			}
			num_l = JsonParser.toNum(checklist_l, spinner_list);
			if (num_l != -1)
				filterVal = checklist_l;
			FillingBody();
		} else {
			addImage(mainBody, R.drawable.check_errer, true);
		}
	}

	/**
	 * 绑定监听触发事件
	 */
	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		list_text_right.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		// 软键盘的搜索按钮被点击时按输入内容重新查询
		searchEditText.setOnEditorActionListener(mETCommentContent);

		list_spinner_left
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Styles the selected item as a single vertically centred line, ellipsized
						// at the end, with 5dp left padding.
						TextView tv = (TextView) view;
						tv.setSingleLine(true);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setLines(1);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setPadding(AboutPhone.dip2px(context, 5.0F), 0, 0, 0);
						// Skips the event triggered by setAdapter/setSelection in FillingBody, so
						// only a real user choice reloads the list.
						if (init_spinner_l) {
							init_spinner_l = false;
							return;
						}
						showProgressDialog(getString(R.string.dialog_text));
						// A new view starts again from offset 0 with an empty list; load-more
						// stays off until the response shows more rows.
						hasLoadNum = 0;
						list.clear();
						if (null != orderBodyAdapter)
							orderBodyAdapter.notifyDataSetChanged();
						mListView.setPullLoadEnable(false);
						// Saves the chosen view id so findViewById selects it again on the next
						// launch.
						filterVal = spinner_list.get(position).get("id");
						checklist = new HashMap<String, String>();
						checklist.put("OrderListActivity_l", filterVal);
						SharedPrefUtil.saveShareMsg(context, "checklist_info",
								checklist);
						secondType = false;
						dealProcessLogic();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}

	/*** 处理业务逻辑 ***/
	@Override
	protected void dealProcessLogic() {
		// The "type" extra path hides the spinner and sends no request; defineView then clears the
		// flag.
		if (type) {
			list_spinner_left.setVisibility(View.INVISIBLE);
			defineView();
		} else {
			list_spinner_left.setVisibility(View.VISIBLE);
			ykRequest.setContext(context);
			if(secondType){
				params.put("paramstr","");
				params.put("secondColumn", secondColumn.toString());
			}else{
				params.put("paramstr", paramstr);
				params.put("secondColumn", "[]");
			}
			// hasLoadNum is the offset of the next page: 0 after refresh or filter change,
			// otherwise the current row count.
			params.put("hasLoadNum", hasLoadNum);
			params.put("filterVal", filterVal);
			// The view id sent is also what defineView uses to find the spinner position after the
			// response.
			checklist_l = filterVal;
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.order_applist);
			getDataFromServer(ykRequest, new BaseActivity.DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					try {
						// "noView" leaves no views to show; "hasDeleted" still returns data but
						// marks the saved view as gone via num_l = -1.
						if(new JSONObject(paramObject.toString()).getString("resultData_for_app").equals("noView")){
							spinner_list.clear();
						}else{
							JSONArray ja = (JSONArray) JsonParser.parserJsonData(
									paramObject.toString(), "viewlist");
							if (spinner_list.size() > 0)
								spinner_list.clear();
							spinner_list.addAll(JsonParser.getlistForJson(ja
									.toString()));
							num_l = 0;
							if(new JSONObject(paramObject.toString()).getString("resultData_for_app").equals("hasDeleted"))
								num_l = -1;
							else if("".equals(filterVal))
								checklist_l = spinner_list.get(0).get("id");
							else
								checklist_l = filterVal;
							ja = (JSONArray) JsonParser.parserJsonData(
									paramObject.toString(), "mbllist");
							if (refresh) {
								list.clear();
								refresh = false;
							}
							list.addAll(JsonParser.getlistForJson(ja.toString()));
							// count is the server's total row count and drives the load-more
							// checks in FillingBody.
							count = (Integer) JsonParser.parserJsonData(
									paramObject.toString(), "count");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse error only the refresh and load-more indicators are stopped;
						// the list and spinner keep their previous contents.
						onLoad();
						return;
					}
					defineView();
				}
			}, "");
		}
	}

	/*** 监听事件 ***/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.function_button:
			startActivity(new Intent(this,OrderAddActivity.class));
			break;
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.in:
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
            public void onCancel(DialogInterface dialog) {
				in.setBackgroundResource(R.drawable.bottom_in);				
			    }
			});
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.list_text_right:
			intent = new Intent(this,SecondColumnActivity.class);
			intent.putExtra("ModulName", "order");
			intent.putExtra("secondColumn", secondColumn.toString());
			// The current filter is passed in so the filter screen can show it; the result comes
			// back through onActivityResult.
			startActivityForResult(intent, SECONDCOLUMN_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus change, once the window is laid out and mainBody has a real
		// height.
		if (initFocusCount == 0){
			initFocusCount ++ ;
			super.resetCenterHeight(mainBody);
		}
	}

	/**
	 * 填充内容。
	 */
	public void FillingBody() {
		// The spinner adapter wraps spinner_list directly, so later contents show after setAdapter
		// without building a new adapter.
		if (null == sp_adapter_l) {
			sp_adapter_l = new SimpleAdapter(this, spinner_list,
					R.layout.layout_list_spinner_item,
					new String[] { "title" },
					new int[] { R.id.spinner_title });
			list_spinner_left.setAdapter(sp_adapter_l);
			list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
		} else {
			// Re-arms the skip flag because setAdapter/setSelection below fire a selection event
			// that must not start another request.
			init_spinner_l = true;
			list_spinner_left.setAdapter(sp_adapter_l);
			if (num_l == -1)
				list_spinner_left.setSelection(0);
			else
				list_spinner_left.setSelection(num_l);
		}
		if (orderBodyAdapter == null) {
			orderBodyAdapter = new ListBodyAdapter(this, list, paramstr,
					"myName" , mListView.getHeight());
			mListView.setAdapter(orderBodyAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads the next page when scrolling stops on the last row and a first page
					// exists but is short of the total; count is zeroed so repeated idle events
					// don't fire again before the response sets it.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& (count > hasLoadNum && hasLoadNum > 0)) {
						count = 0;
						onLoadMore();
					}
				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			orderBodyAdapter.notifyDataSetChanged();
		}
		// The next page starts at the current size, e.g. 20 loaded of count 45 enables
		// pull-to-load and the next request sends hasLoadNum 20.
		hasLoadNum = list.size();
		if (count > hasLoadNum)
			mListView.setPullLoadEnable(true);
		else
			mListView.setPullLoadEnable(false);
		closeProgressDialog();

			onLoad();
		
		if(list!= null &&list.size()>0)
			mListView.setBackgroundResource(R.color.main_bgc);
		else{
			// A null row acts as an empty-list placeholder; itemClick and onRefresh check for it,
			// and the next refresh response clears it.
			list.add(null);
			orderBodyAdapter.notifyDataSetChanged();
		}

	}

	/*** 停止加载记载刷新状态 */
	 private void onLoad() {
		if (null != mListView) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	 }

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		hasLoadNum = 0;
		refresh = true;
		// A placeholder null in the first slot means the list is empty, so a progress dialog is
		// shown while reloading.
		if(list.size() > 0 && list.get(0) == null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		dealProcessLogic();
	}
	
	private TextView.OnEditorActionListener mETCommentContent = new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();
				// Dropping the adapter makes FillingBody build a new one with the new search text.
				orderBodyAdapter = null;
				hideKeyboard();
				secondType = false;
				onRefresh();
			}
			// Returning false leaves the editor event unconsumed.
			return false;
		}
	};
	
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Rows are offset by one from the list position, and position 0 and the empty
        	// placeholder open nothing.
        	if(position!=0&& null!=list.get(position-1)){
        		Intent inten = new Intent(context,OrderViewActivity.class);
        		inten.putExtra("id", list.get(position-1).get("id"));
        		startActivity(inten);
        		hideKeyboard();
        	}
        }
    };
    
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		// Clearing and removing focus stops the search field from taking focus back.
		searchEditText.setFocusable(false);
	}

	@Override
	public void onSearChancel() {
		paramstr = "";
		list.clear();
		if (null != orderBodyAdapter)
			orderBodyAdapter.notifyDataSetChanged();
		// Clearing paramstr and the adapter makes the refreshed list unfiltered and bound to a new
		// adapter.
		orderBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result's "type" flag decides whether requests use this filter instead of the keyword
		// search.
		if (resultCode == RESULT_OK && requestCode == SECONDCOLUMN_CODE) {
			showProgressDialog(getString(R.string.dialog_text));
			secondType = data.getBooleanExtra("type", false);
			secondList = JsonParser.getlistForJson(data.getStringExtra("secondData"));
			secondColumn = new JSONArray();
			// Each returned row becomes {"column":{"columnName","columnType"},"value":[...]}, with
			// value parsed from the row's JSON string; if parsing fails, value stays an empty
			// array.
			for(int i = 0;i<secondList.size();i++){
				JSONObject mapColumn = new JSONObject();
				JSONObject mapValue = new JSONObject(); 
				JSONArray listValue = new JSONArray();
				try {
					 mapColumn.put("columnName", secondList.get(i).get("columnName"));
					 mapColumn.put("columnType", secondList.get(i).get("columnType"));
					 listValue = new JSONArray(secondList.get(i).get("value"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 try {
					 mapValue.put("column", mapColumn);
					 mapValue.put("value", listValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 secondColumn.put(mapValue);
			}
			// Reloads from offset 0 with the new filter, replacing the current rows.
			onRefresh();
		}
	}	
}
