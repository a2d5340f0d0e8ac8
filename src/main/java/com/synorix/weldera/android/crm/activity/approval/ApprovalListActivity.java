/*
 * Shows a paged list of approval items for one of two modules, "order" or "expenses", picked with
 * a radio group and saved in shared preferences. dealProcessLogic sends hasLoadNum as the offset
 * and modulName to the approval list URL. Its callback appends the parsed resultList to list,
 * stores the server's count and calls defineView, which fills the XListView through FillingBody.
 * The state list, hasLoadNum, count and refresh is shared between the request callback, the scroll
 * listener and the refresh and load-more callbacks. Clicking a row opens ApprovalViewActivity, and
 * a result code of 20 from it reloads the list.
 */
package com.synorix.weldera.android.crm.activity.approval;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ApprovalAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.XListView;
import com.synorix.weldera.android.crm.view.XListView.IXListViewListener;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/*******************************************************
 * 类名称：ApprovalListActivity.java
 * 类描述：审批列表
 ******************************************************/
public class ApprovalListActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {
	/**
	 * Rows for the adapter, one map per approval item. After a load that returns nothing, a single
	 * null placeholder is added, which onRefresh and the item click listener check for.
	 */
	private List<Map<String, String>> list;
	/**
	 * These strings serve both as keys into in_map for the radio labels and as the modulName value
	 * sent to the server.
	 */
	private final String ORDER = "order";
	private final String EXPENSES = "expenses";
	//最新加载的条数
	private int hasLoadNum = 0;
	//总条数
	private int count;
	private Handler mHandler;
	private String modulName;
	//模块选择
	private RadioGroup fenxiang_radio;
	private Map<String, String> checklist;
	/**
	 * Set by onRefresh so the next successful response clears list before appending, then reset so
	 * later pages append.
	 */
	boolean refresh = false;
	private ApprovalAdapter approvalBodyAdapter;
	private XListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		function_button.removeAllViews();
		mHandler = new Handler();
		showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_e);
	}

	@Override
	protected void findViewById() {
		showProgressDialog(getString(R.string.dialog_text));
		list = new ArrayList<Map<String, String>>();
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		tv.setText(in_map.get("approval"));
		fenxiang_radio = (RadioGroup) findViewById(R.id.fenxiang_radio);
		RadioButton rb = (RadioButton) findViewById(R.id.tab1leaveButt1);
		rb.setText(in_map.get(ORDER));
		RadioButton rb1 = (RadioButton) findViewById(R.id.tab1leaveButt2);
		rb1.setText(in_map.get(EXPENSES));
		modulName = SharedPrefUtil.getShareMsgByName(context, "checklist_info",
				"ApprovalListActivity_l");
		// Any saved value other than "expenses", including an empty one, falls back to order.
		if (!"".equals(modulName) && EXPENSES.equals(modulName)) {
			rb1.setChecked(true);
		} else {
			modulName = ORDER;
		}
	}

	@Override
	protected void defineView() {
		if (mListView == null) {
			mListView = (XListView) findViewById(R.id.list_b_xListView);
		}
		FillingBody();
	}

	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		fenxiang_radio
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab1leaveButt1:
							modulName = ORDER;
							break;
						case R.id.tab1leaveButt2:
							modulName = EXPENSES;
							break;
						}
						// The map holds only this one key, and findViewById reads the choice back
						// on the next start.
						checklist = new HashMap<String, String>();
						checklist.put("ApprovalListActivity_l", modulName);
						SharedPrefUtil.saveShareMsg(context, "checklist_info",
								checklist);
						// Dropping the adapter makes FillingBody build a new ApprovalAdapter with
						// the new modulName instead of notifying the old one.
						approvalBodyAdapter = null;
						showProgressDialog(getString(R.string.dialog_text));
						onRefresh();
					}
				});
	}

	@Override
	protected void dealProcessLogic() {
		ykRequest.setContext(context);
		// The offset for paging is 0 after onRefresh and otherwise list.size() from the last fill,
		// so it is 20 after a first page of 20 rows.
		params.put("hasLoadNum", hasLoadNum);
		params.put("modulName", modulName);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.approval_applist);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					JSONArray ja = (JSONArray) JsonParser.parserJsonData(resultObject
							.toString(), "resultList");
					int newCount = (Integer) JsonParser.parserJsonData(resultObject
							.toString(), "count");

					// The list is cleared only after both values parsed, so a failed refresh
					// leaves the old rows on screen.
					if (refresh) {
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser.getlistForJson(ja.toString()));
					count = newCount;
				} catch (JSONException e) {
					e.printStackTrace();
					// The scroll listener zeroes count before loading more. With hasLoadNum 20,
					// count becomes 21, so count > hasLoadNum holds again.
					if (count == 0) {
						// Lets the scroll listener ask for the next page again.
						count = hasLoadNum + 1;
					}
					onLoad();
					return;
				}
				// On success the list is filled again. On failure only the pull and load
				// indicators are stopped.
				defineView();
			}

		}, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.in:
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		}
	}

	int iii = 0;

	/**
	 * The iii counter lets resetCenterHeight run on the first focus change only.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (iii == 0) {
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}

	// 填充body主体
	public void FillingBody() {
		// The adapter is built once per module, using the current list view height. Later loads
		// only notify it.
		if (approvalBodyAdapter == null) {
			approvalBodyAdapter = new ApprovalAdapter(this, list, modulName, in_map,
					mListView.getHeight());
			mListView.setAdapter(approvalBodyAdapter);
			//设置监听
			mListView.setXListViewListener(this);
			//添加list的点击事件
			mListView.setOnItemClickListener(itemClick);
			//列表滚动触发事件
			OnScrollListener loadListener = new OnScrollListener(){
				//滚动停止触发事件
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads the next page only when scrolling stops on the last row, the
						// server reports more rows than are loaded, and a first page exists.
						// Zeroing count first stops further idle events from sending duplicate
						// requests until a response sets it again.
						if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && count > hasLoadNum && hasLoadNum > 0){
							count = 0;
							onLoadMore();
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
			};
			//列表滚动监听
			mListView.setOnScrollListener(loadListener);
		} else {
			approvalBodyAdapter.notifyDataSetChanged();
		}
		// Taken before any placeholder is added, so the empty-state row is never counted as
		// loaded.
		hasLoadNum = list.size();
		//判断是否有更多
		if(count > hasLoadNum){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
		closeProgressDialog();
		onLoad();
		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// The null row lets the adapter show an empty state. The next refresh clears it
			// because refresh is true.
			list.add(null);
			approvalBodyAdapter.notifyDataSetChanged();
		}
	}

	//列表点击事件
	OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//判空,判断是否有数据
			if (position == 0 || list.get(position - 1) == null) {
				return;
			}
			//通过点击传入的item参数,确定所点击的是第几个item
			Intent intent = new Intent(context,
					ApprovalViewActivity.class);
			//传入id
			intent.putExtra("id", list.get(position - 1).get("id")); 
			intent.putExtra("modulName", modulName); 
			//开始新的activty
			startActivityForResult(intent, 200);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 20 from the detail screen reloads from the first page.
		if(20 == resultCode){
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Stops both list indicators and is called on success through FillingBody and on a parse
	 * failure in the request callback.
	 */
	private void onLoad() {
		if(mListView != null){
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the offset and setting refresh makes the next response replace the list rather
		// than extend it.
		hasLoadNum = 0;
		refresh = true;
		// When only the empty placeholder is showing, no rows are visible, so a progress dialog
		// covers the wait.
		if (list.size() > 0 && list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		//刷新请求处理
		dealProcessLogic();
	}

	/**
	 * Reuses the current hasLoadNum with refresh false, so the response is appended after the
	 * loaded rows.
	 */
	@Override
	public void onLoadMore() {
		//加载更多的处理
		dealProcessLogic();
	}

}
