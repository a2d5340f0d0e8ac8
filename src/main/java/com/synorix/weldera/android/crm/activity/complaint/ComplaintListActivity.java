/*
 * Shows a paged, pull-to-refresh list of complaints loaded from the server. The screen also offers
 * a spinner of saved views, a keyword search box and an optional second-column filter picked in
 * SecondColumnActivity. Every fetch goes through dealProcessLogic, which sends the search text or
 * the second-column filter, together with the view id (filterVal) and the paging offset
 * (hasLoadNum). Its callback fills spinner_list and list and then calls defineView, which builds
 * the display names and hands over to FillingBody to bind the adapters and decide whether more
 * pages remain. The chosen view id is kept in shared preferences, so the next start reopens the
 * same view.
 */
package com.synorix.weldera.android.crm.activity.complaint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.SecondColumnActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.SearchBarWidget;
import com.synorix.weldera.android.crm.view.SearchBarWidget.SearListener_;
import com.synorix.weldera.android.crm.view.XListView;
import com.synorix.weldera.android.crm.view.XListView.IXListViewListener;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉管理列表界面
 * 
 */
public class ComplaintListActivity extends BaseActivity implements
		OnClickListener, IXListViewListener, SearListener_ {

	/**
	 * Rows shown in the list, one map per complaint; when a load yields none, it holds a single
	 * null placeholder that the click handler and onRefresh check for.
	 */
	private List<Map<String, String>> list;
	/**
	 * Saved views for the left spinner, parsed from the response's "viewlist"; the code reads "id"
	 * from each entry and binds "title" as its label.
	 */
	private List<Map<String, String>> spinner_list;
	private List<Map<String, String>> secondList;

	private ListBodyAdapter complaintBodyAdapter;

	/**
	 * Second-column filter sent when secondType is true; each element has the form
	 * {"column":{"columnName","columnType"},"value":[...]}.
	 */
	private JSONArray secondColumn;
	private SimpleAdapter sp_adapter_l;

	private Spinner list_spinner_left;
	private TextView list_text_right;

	/**
	 * Total row count reported by the server, compared with hasLoadNum to decide whether another
	 * page exists.
	 */
	private int count;
	/**
	 * Rows already loaded, sent as the paging offset; reset to 0 by a refresh and by a new spinner
	 * choice.
	 */
	private int hasLoadNum = 0;
	/**
	 * Current search text, sent only while no second-column filter is active.
	 */
	private String paramstr = "";
	/**
	 * View id restored from shared preferences, then kept equal to the id last sent, so defineView
	 * can find its spinner position.
	 */
	private String checklist_l;
	private String filterVal = "";
	private Map<String, String> checklist;

	private EditText searchEditText;
	private XListView mListView;
	/**
	 * Read from the "type" intent extra; while true, dealProcessLogic skips the fetch and only
	 * hides the spinner, and defineView then clears the flag.
	 */
	private Boolean type;
	/**
	 * True while the spinner adapter is being bound, so the selection event this fires is ignored
	 * instead of starting another fetch.
	 */
	private Boolean init_spinner_l = true;

	/**
	 * Set by onRefresh so the next response replaces the rows instead of appending to them.
	 */
	boolean refresh = false;
	/**
	 * Spinner index to select; -1 means the saved view was not found, and index 0 is shown
	 * instead.
	 */
	private int num_l = 0;
	private boolean secondType = false;
	private final int SECONDCOLUMN_CODE = 100;

	/**
	 * function_button and searchEditText are assigned in findViewById, so they must already be set
	 * when super.onCreate returns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = (ImageView) function_button.getChildAt(0);
		iv.setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		spinner_list = new ArrayList<Map<String, String>>();
		searchEditText.setHint(getString(R.string.search)
				+ in_map.get("complaint"));
	}

	@Override
	protected Context getContext() {
		// Assigns the shared context field as well as returning it.
		return context = this;

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_c);
	}

	@Override
	protected void findViewById() {
		type = this.getIntent().getBooleanExtra("type", false);
		// The dialog opened here is closed in FillingBody once the first page is bound.
		if (!type)
			showProgressDialog(getString(R.string.dialog_text));

		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		list_text_right = (TextView) findViewById(R.id.list_text_right);
		// 控制显示启用二级列隐藏
		if (getString(R.string.second_column).equals("f"))
			list_text_right.setVisibility(View.GONE);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		tv.setText(in_map.get("complaint"));

		SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText = (EditText) sbw.findViewById(R.id.search_text);
		// 获取选中的
		checklist_l = SharedPrefUtil.getShareMsgByName(context,
				"checklist_info", "ComplaintListActivity_l");

		if (null != checklist_l && !"".equals(checklist_l)) {
			filterVal = checklist_l;
		}
		secondColumn = new JSONArray();
	}

	@Override
	protected void defineView() {
		if (mListView == null)
			mListView = (XListView) findViewById(R.id.list_b_xListView);
		// The first call after opening with type set only consumes the flag and draws nothing.
		if (type) {
			type = false;
		} else {
			if (spinner_list.size() > 0) {
				for (Map<String, String> mp : list) {
					// Example: name "A" and customerName "B" give "A  B"; with an empty name it is
					// just "B", because the two spaces are added only when both parts are
					// non-empty.
					mp.put(
							"myName",
							JsonParser.getMapStr(mp, "name")
									+ (!JsonParser.getMapStr(mp, "name").equals("")
											&& !JsonParser.getMapStr(mp, "customerName")
													.equals("") ? "  " : "")
									+ JsonParser.getMapStr(mp, "customerName"));
				}
				// 初始化列表公用组件
				num_l = JsonParser.toNum(checklist_l, spinner_list);
				if (num_l != -1)
					filterVal = checklist_l;
				FillingBody();
			} else
				addImage(mainBody, R.drawable.check_errer, true);
		}

	}

	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		list_text_right.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(editorActionListener);

		// spinner设置
		list_spinner_left
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						TextView tv = (TextView) view;
						tv.setSingleLine(true);// 不换行显示
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setLines(1);
						tv.setEllipsize(TextUtils.TruncateAt.END);// 显示的内容太多时，显示省略号
						tv.setPadding(
								AboutPhone.dip2px(context,
										5.0F), 0, 0, 0);
						// The first selection after binding is only styled, so binding the adapter
						// does not trigger a second fetch.
						if (init_spinner_l) {
							init_spinner_l = false;
						} else {
							showProgressDialog(getString(R.string.dialog_text));
							// A new view restarts paging at offset 0 with an empty list, and
							// load-more stays off until FillingBody knows the new count.
							hasLoadNum = 0;
							list.clear();
							if (complaintBodyAdapter != null)
								complaintBodyAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(false);
							// The id is saved so findViewById restores this view next time.
							filterVal = spinner_list.get(position).get("id");
							checklist = new HashMap<String, String>();
							checklist.put("ComplaintListActivity_l", filterVal);
							SharedPrefUtil.saveShareMsg(context,
									"checklist_info", checklist);
							// Choosing a view drops the second-column filter, so the request
							// carries the search text again.
							secondType = false;
							dealProcessLogic();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	protected void dealProcessLogic() {
		if (type) {
			list_spinner_left.setVisibility(View.INVISIBLE);
			this.defineView();
		} else {
			list_spinner_left.setVisibility(View.VISIBLE);
			ykRequest.setContext(context);
			// The request carries either the second-column filter with blank search text, or the
			// search text with an empty filter "[]", never both.
			if (secondType) {
				params.put("paramstr", "");
				params.put("secondColumn", secondColumn.toString());
			} else {
				params.put("paramstr", paramstr);
				params.put("secondColumn", "[]");
			}
			params.put("hasLoadNum", hasLoadNum);
			params.put("filterVal", filterVal);
			checklist_l = filterVal;
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.complaint_applist);
			getDataFromServer(ykRequest,
					new DataCallback<Object>() {
						public void processData(Object paramObject,
								boolean paramBoolean) {
							JSONArray ja;

							try {
								if (!new JSONObject(paramObject.toString())
										.getString("resultData_for_app").equals(
												"noView")) {
									ja = (JSONArray) JsonParser.parserJsonData(
											paramObject.toString(), "viewlist");
									if (spinner_list.size() > 0)
										spinner_list.clear();
									spinner_list.addAll(JsonParser
											.getlistForJson(ja.toString()));

									// A "hasDeleted" result marks the saved view as gone (-1);
									// with no filter yet, the first view's id becomes checklist_l.
									num_l = 0;
									if (new JSONObject(paramObject.toString())
											.getString("resultData_for_app")
											.equals("hasDeleted"))
										num_l = -1;
									else if ("".equals(filterVal))
										checklist_l = spinner_list.get(0)
												.get("id");
									else {
										checklist_l = filterVal;
									}
									ja = (JSONArray) JsonParser.parserJsonData(
											paramObject.toString(), "mbllist");
									// On refresh the old rows are cleared before appending; on
									// load-more the new page is appended after them.
									if (refresh) {
										list.clear();
										refresh = false;
									}
									list.addAll(JsonParser.getlistForJson(ja
											.toString()));
									count = (Integer) JsonParser.parserJsonData(
											paramObject.toString(), "count");
								} else
									spinner_list.clear();
							} catch (JSONException localJSONException) {
								localJSONException.printStackTrace();
								onLoad();
								return;
							}
							defineView();
						}
					}, "");
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 添加
		case R.id.function_button:
			// 添加页面
			startActivity(new Intent(this, ComplaintAddActivity.class));
			break;
		case R.id.in:// 显示第二个按钮
			// Shows the pressed background while the quick-add dialog is open, and restores it
			// when the dialog is cancelled.
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							in.setBackgroundResource(R.drawable.bottom_in);
						}
					});
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		// 跳到主页
		case R.id.bottom_left:
			toHomeActivity();
			break;
		// 二级列
		case R.id.list_text_right:
			// Passes the current filter so the screen can start from it; the result comes back
			// under SECONDCOLUMN_CODE.
			intent = new Intent(this, SecondColumnActivity.class);
			intent.putExtra("ModulName", "linkman");
			intent.putExtra("secondColumn", secondColumn.toString());
			startActivityForResult(intent, SECONDCOLUMN_CODE);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case SECONDCOLUMN_CODE:
				showProgressDialog(getString(R.string.dialog_text));
				// Each returned entry becomes one filter element; its "value" must be JSON array
				// text, and if parsing fails an empty array is kept.
				secondType = data.getBooleanExtra("type", false);
				secondList = JsonParser.getlistForJson(data
						.getStringExtra("secondData"));
				secondColumn = new JSONArray();
				for (int i = 0; i < secondList.size(); i++) {
					JSONObject mapColumn = new JSONObject();
					JSONObject mapValue = new JSONObject();
					JSONArray listValue = new JSONArray();
					try {
						mapColumn.put("columnName", secondList.get(i).get(
								"columnName"));
						mapColumn.put("columnType", secondList.get(i).get(
								"columnType"));
						listValue = new JSONArray(secondList.get(i)
								.get("value"));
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
				// Restarts from offset 0 with the new filter.
				onRefresh();
			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	int focusCount = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// resetCenterHeight runs only once, on the first focus change.
		if (focusCount == 0) {
			focusCount++;
			super.resetCenterHeight(mainBody);
		}
	}

	/**
	 * 初始化列表公用组件
	 */
	public void FillingBody() {
		// The spinner adapter is created once; later calls set init_spinner_l before rebinding so
		// the resulting selection event is ignored.
		if (sp_adapter_l == null) {
			sp_adapter_l = new SimpleAdapter(this, spinner_list,
					R.layout.layout_list_spinner_item,
					new String[] { "title" }, new int[] { R.id.spinner_title });
			list_spinner_left.setAdapter(sp_adapter_l);
			list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
		} else {
			init_spinner_l = true;
			list_spinner_left.setAdapter(sp_adapter_l);
			if (num_l == -1) {
				list_spinner_left.setSelection(0);
			} else {
				list_spinner_left.setSelection(num_l);
			}
		}

		// Created once, or again after a search sets it to null; it takes paramstr, the "myName"
		// key and the list height when constructed.
		if (complaintBodyAdapter == null) {
			complaintBodyAdapter = new ListBodyAdapter(this, list, paramstr,
					"myName", mListView.getHeight());
			mListView.setAdapter(complaintBodyAdapter);
			// 设置xlistview可以下拉刷新
			mListView.setXListViewListener(this);
			// 设置列表项的监听器
			mListView.setOnItemClickListener(itemClick);

			OnScrollListener loadListener = new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads more when scrolling stops on the last row and rows remain; hasLoadNum
					// > 0 excludes the state before any page has loaded. Zeroing count stops
					// repeat triggers until the next response sets it again.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& count > hasLoadNum && hasLoadNum > 0) {
						// 加载更多功能的代码
						count = 0;
						onLoadMore();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			complaintBodyAdapter.notifyDataSetChanged();
		}
		// Example: 20 rows loaded of a count of 45 gives offset 20 and enables pull-to-load; 45 of
		// 45 disables it.
		hasLoadNum = list.size();
		if (count > hasLoadNum)
			mListView.setPullLoadEnable(true);
		else
			mListView.setPullLoadEnable(false);

		closeProgressDialog();
		onLoad();
		if (null != list && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// The null placeholder gives the adapter one row, presumably for an empty state.
			list.add(null);
			complaintBodyAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * listView item项被点击
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position-1 真正代表listView 列表中的position
			if (position != 0 && list.get(position - 1) != null) {
				Intent intent = new Intent(context, ComplaintViewActivity.class);
				intent.putExtra("id", list.get(position - 1).get("id"));
				startActivity(intent);
			}
		}
	};

	/**
	 * 加载结束处理事件
	 */
	private void onLoad() {

		// Stops both indicators, whichever one is running.
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}

	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		hasLoadNum = 0;
		refresh = true;
		// Shows the dialog only when the list holds the empty-state placeholder.
		if (list.size() > 0 && list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Uses the current hasLoadNum as the offset, and since refresh stays false the new page is
		// appended.
		dealProcessLogic();
	}

	public void hideKeyboard() {// 隐藏输入键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();// 清除焦点
		// After this, the field no longer takes focus.
		searchEditText.setFocusable(false);

	}

	/**
	 * 软件盘回车查询点击
	 */
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 回车查询
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();
				// Setting the adapter to null makes FillingBody build a new one carrying the new
				// paramstr.
				complaintBodyAdapter = null;
				hideKeyboard();
				secondType = false;
				onRefresh();
			}
			// Returns false so the key event is not consumed.
			return false;
		}
	};

	/**
	 * Clears the search text and rows, and drops the adapter so it is rebuilt with an empty
	 * paramstr, then reloads from offset 0.
	 */
	public void onSearChancel() {
		paramstr = "";
		list.clear();
		if (null != complaintBodyAdapter)
			complaintBodyAdapter.notifyDataSetChanged();
		complaintBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));

	}
}
