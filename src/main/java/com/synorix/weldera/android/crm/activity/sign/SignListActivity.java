/*
 * Shows a paged list of sign records for one date, fetched from the server. dealProcessLogic sends
 * the current offset, date and user ID, and its callback parses the response into the shared list.
 * It then calls defineView, which calls FillingBody to create or refresh the adapter. hasLoadNum
 * holds how many rows are loaded and is sent as the next offset, while the server's total count
 * decides whether more can be loaded. Pull-to-refresh sets a flag so the next response replaces
 * the list instead of extending it.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.SignAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SignListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private String TAG = "SignListActivity";
	private SignAdapter signAdapter;
	/**
	 * Shared by reference with SignAdapter; when nothing is loaded it holds a single null entry,
	 * which onRefresh checks for.
	 */
	private List<Map<String, String>> list;
	private XListView mListView;
	private Handler mHandler;
	private String userID = "";
	/**
	 * Rows already loaded, sent as the paging offset; reset to 0 on refresh, on result code 20 and
	 * on a date change.
	 */
	private int hasLoadNum = 0;
	private TextView date_time;
	/**
	 * Total rows reported by the server; FillingBody and the scroll listener compare it with
	 * hasLoadNum.
	 */
	private int count;
	/**
	 * Empty until the first response supplies the server's "today"; the date buttons do nothing
	 * while it is empty.
	 */
	private String signDate = "";
	/**
	 * Set by onRefresh so the next response clears the list before appending.
	 */
	boolean refresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		function_button.removeAllViews();
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		// Closed in FillingBody once a response has been shown.
		showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected Context getContext() {
		this.context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_signadd);
	}

	@Override
	protected void findViewById() {
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(getString(R.string.sign));
		date_time = (TextView) findViewById(R.id.date_time);
		
		// The previous and next date buttons are hidden, and setListener registers no listener on
		// them.
		findViewById(R.id.date_add).setVisibility(View.GONE);
		findViewById(R.id.date_reduce).setVisibility(View.GONE);
	}

	@Override
	protected void defineView() {
		// The list view is looked up only once, because defineView runs again after every
		// response.
		if(mListView == null){
			mListView = (XListView) findViewById(R.id.list_signadd_xListView);	
		}
		date_time.setText(signDate);
		FillingBody();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void dealProcessLogic() {
		ykRequest.setContext(this.context);
		// For example, after a first page of 10 rows hasLoadNum is 10, so the next request asks
		// for rows after those.
		params.put("hasLoadNum", hasLoadNum);
		params.put("signDate", signDate);
		params.put("userID", userID);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.sign_applist);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				JSONArray jsonobj;
				JSONArray userlist;
				try {
					// Only the first response sets the date, so later pages and refreshes stay on
					// the same day.
					if("".equals(signDate)){
						signDate = (String)JsonParser.parserJsonData(resultObject.toString(), "today");
					}
					jsonobj = new JSONArray();
					count = (Integer)JsonParser.parserJsonData(resultObject.toString(), "count");
					jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mbllist");
					// Clearing here rather than in onRefresh keeps the old rows visible until new
					// ones arrive.
					if(refresh){
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
					userlist = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "userlist");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				defineView();
			}
		},"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_reduce:
			if(!"".equals(signDate)){
				showProgressDialog(getString(R.string.dialog_text));
				// A new date starts from an empty list and offset 0, so the request fetches that
				// day's first page.
				signDate = DateUtil.getSpecifiedDayBefore(signDate);
				date_time.setText(signDate);
				list.clear();
				hasLoadNum = 0;
				dealProcessLogic();
			}
			
			break;
		case R.id.date_add:
			if(!"".equals(signDate)){
				showProgressDialog(getString(R.string.dialog_text));
				signDate = DateUtil.getSpecifiedDayAfter(signDate);
				date_time.setText(signDate);
				list.clear();
				hasLoadNum = 0;
				dealProcessLogic();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载页面
	 */
	@SuppressWarnings("deprecation")
	public void FillingBody() {
		// The first call builds the adapter and listeners; later calls only notify the adapter
		// that the shared list changed.
		if (signAdapter == null) {
			signAdapter = new SignAdapter(this, list, mListView.getHeight());
			mListView.setAdapter(signAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							int a = view.getLastVisiblePosition();
							int b = view.getCount() - 1;
							
							// Loads more when scrolling stops on the last row while rows remain,
							// e.g. count 25, 10 loaded, last visible index 9. Zeroing count first
							// keeps further idle events from loading again until the next response
							// restores it.
							if (a == b && count > hasLoadNum) {
								if(hasLoadNum <= 0){
									return;
								}
								count = 0;
								onLoadMore();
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
			signAdapter.notifyDataSetChanged();
		}
		
		// Computed before any null placeholder is added below, so an empty result leaves the
		// offset at 0.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		closeProgressDialog();
		
		// An empty result gets one null entry so the adapter has one row to show.
		if(list == null || list.size() <= 0){
			list.add(null);
			signAdapter.notifyDataSetChanged();
		}
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 reloads the list from the first page.
		if (20 == resultCode) {
			list.clear();
			hasLoadNum = 0;
			dealProcessLogic();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Ends the refresh and load-more states and sets the refresh-time label text.
	 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		hasLoadNum = 0;
		refresh = true;
		// The progress dialog is shown only when the list holds the empty placeholder.
		if(list.size() > 0 && list.get(0) == null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
		// onLoad runs after a fixed 2000 ms, whether or not the response has arrived by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Reuses the current hasLoadNum as the offset, so the response is appended to the existing
		// rows.
		dealProcessLogic();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
}
