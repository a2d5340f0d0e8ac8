/*
 * Shows a paged, searchable list of products loaded from the server, with a spinner of views that
 * acts as a filter and an optional second-column filter chosen in SecondColumnActivity.
 * dealProcessLogic builds the request from the search text, the selected view id, the current
 * offset and the second-column JSON. Its callback refills spinner_list, appends or replaces rows
 * in list and stores the server total in count, then calls defineView, which calls FillingBody to
 * bind both adapters and decide whether more pages can load. The fields hasLoadNum, count, refresh
 * and init_spinner_l are shared between the callback, the scroll listener and the spinner
 * listener, and they govern paging and reloads.
 */
package com.synorix.weldera.android.crm.activity.product;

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

/**
 * 列表页
 */
public class ProductListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, SearchBarWidget.SearListener_ {
	// 搜索输入框
	private EditText searchEditText;
	private XListView mListView;
	private TextView list_text_right;
	private ListBodyAdapter productBodyAdapter;
	private List<Map<String, String>> list;
	/**
	 * Offset sent to the server; set to list.size() after each fill and reset to 0 on refresh or
	 * filter change.
	 */
	private int hasLoadNum = 0;
	/**
	 * Search text; it is sent only when secondType is false.
	 */
	private String paramstr = "";
	private Handler mHandler;
	/**
	 * Boolean extra from the intent; when true, the first dealProcessLogic makes no request and
	 * defineView clears it.
	 */
	private Boolean type;
	private Spinner list_spinner_left;
	private SimpleAdapter sp_adapter_l;
	/**
	 * When true, the next spinner selection callback is swallowed, so selecting an item from code
	 * does not reload the list.
	 */
	private Boolean init_spinner_l = true;
	private List<Map<String, String>> spinner_list;
	/**
	 * Last saved view id, read from shared preferences and updated to filterVal on each request.
	 */
	private String checklist_l;
	private String filterVal = "";
	private Map<String, String> checklist;
	/**
	 * Makes the next response replace list instead of appending to it.
	 */
	boolean refresh = false;
	/**
	 * Spinner position to select; -1 when the server reports hasDeleted, in which case position 0
	 * is shown.
	 */
	private int num_l = 0;
	/**
	 * Total row count reported by the server, compared with hasLoadNum to allow paging.
	 */
	private int count;
	/**
	 * When true, the request sends secondColumn and an empty paramstr instead of the search text.
	 */
	private boolean secondType = false;
	private List<Map<String, String>> secondList;
	private JSONArray secondColumn;
	private final int SECONDCOLUMN_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 移除功能按钮
		function_button.removeAllViews();
		// 初始化list
		list = new ArrayList<Map<String, String>>();
		// 初始化spinner
		spinner_list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		// searchEditText is assigned in findViewById, so this line throws NullPointerException
		// unless that hook has already run.
		searchEditText.setHint(getString(R.string.search) + in_map.get("product"));
	}

	// 初始化context
	protected Context getContext() {
		context = this;
		return this;
	}

	// 加载布局文件
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_c);
	}

	// 初始化各控件
	@Override
	protected void findViewById() {
		Intent ientent = getIntent();
		type = ientent.getBooleanExtra("type", false);
		// A request will follow, so the progress dialog is shown up front.
		if (!type) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		tv.setText(in_map.get("product"));
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		list_text_right = (TextView) findViewById(R.id.list_text_right);
		// A resource value of "f" turns off the second-column filter entry.
		if (getString(R.string.second_column).equals("f")) {
			list_text_right.setVisibility(View.GONE);
		}
		SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
		sbw.setSearListener_(ProductListActivity.this);
		searchEditText = (EditText) sbw.findViewById(R.id.search_text);
		checklist_l = SharedPrefUtil.getShareMsgByName(context, "checklist_info",
				"ProductListActivity_l");
		// Restores the last chosen view so that the first request uses it as filterVal.
		if (checklist_l != null && !"".equals(checklist_l)) {
			filterVal = checklist_l;
		}
		secondColumn = new JSONArray();
	}

	@Override
	protected void defineView() {
		if (mListView == null) {
			mListView = (XListView) findViewById(R.id.list_b_xListView);
		}
		// Consumes the intent flag once, so later calls go on to fill the list.
		if (type) {
			type = false;
		} else {
			// No views were returned, so an error image is shown instead of the list.
			if (spinner_list.size() <= 0) {
				super.addImage(mainBody, R.drawable.check_errer, true);
			} else {
				// Maps the saved id to a spinner position; when toNum returns -1, filterVal keeps
				// its current value.
				num_l = JsonParser.toNum(checklist_l, spinner_list);
				if (num_l != -1) {
					filterVal = checklist_l;
				}
				FillingBody();
			}
		}
	}

	@Override
	protected void setListener() {
		in.setOnClickListener(ProductListActivity.this);
		bottom_right.setOnClickListener(ProductListActivity.this);
		bottom_left.setOnClickListener(ProductListActivity.this);
		back.setOnClickListener(ProductListActivity.this);
		function_button.setOnClickListener(ProductListActivity.this);
		list_text_right.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(mETCommentContent);
		list_spinner_left
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Styles the selected text as a single padded line, ellipsized at the end.
						TextView tv = (TextView) view;
						tv.setSingleLine(true);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setLines(1);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
						// Ignores the callback fired by setAdapter or setSelection; only a
						// selection by the user reloads.
						if (init_spinner_l) {
							init_spinner_l = false;
						} else {
							showProgressDialog(getString(R.string.dialog_text));
							// Resets paging and empties the list, saves the new view id to
							// preferences and drops the second-column filter before requesting.
							hasLoadNum = 0;
							list.clear();
							if (productBodyAdapter != null)
								productBodyAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(false);
							filterVal = spinner_list.get(position).get("id");
							checklist = new HashMap<String, String>();
							checklist.put("ProductListActivity_l", filterVal);
							SharedPrefUtil.saveShareMsg(context, "checklist_info",
									checklist);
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
			defineView();
		} else {
			list_spinner_left.setVisibility(View.VISIBLE);
			ykRequest.setContext(context);
			// The search text and the second-column filter are mutually exclusive in a request.
			if (secondType) {
				params.put("paramstr", "");
				params.put("secondColumn", secondColumn.toString());
			} else {
				params.put("paramstr", paramstr);
				params.put("secondColumn", new JSONArray().toString());
			}
			params.put("hasLoadNum", hasLoadNum);
			params.put("filterVal", filterVal);
			checklist_l = filterVal;
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.product_applist);
			getDataFromServer(ykRequest, new DataCallback<Object>() {

				@SuppressWarnings("unchecked")
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					try {
						// A result of "noView" clears the spinner, so defineView shows the error
						// image.
						if (!new JSONObject(paramObject.toString())
								.getString("resultData_for_app").equals("noView")) {
							JSONArray viewlist = new JSONArray();
							viewlist = (JSONArray) JsonParser.parserJsonData(
									paramObject.toString(), "viewlist");
							if (spinner_list.size() > 0) {
								spinner_list.clear();
							}
							spinner_list.addAll(JsonParser.getlistForJson(viewlist
									.toString()));
							num_l = 0;
							// For "hasDeleted", num_l becomes -1 and checklist_l is left
							// unchanged.
							if (new JSONObject(paramObject.toString())
									.getString("resultData_for_app").equals("hasDeleted")) {
								num_l = -1;
							} else {
								// With no filter chosen, the first view's id becomes the saved
								// choice.
								if ("".equals(filterVal)) {
									checklist_l = spinner_list.get(0).get("id");
								} else {
									checklist_l = filterVal;
								}
							}
							JSONArray mbllist = new JSONArray();
							mbllist = (JSONArray) JsonParser.parserJsonData(
									paramObject.toString(), "mbllist");
							// On refresh the page replaces old rows; otherwise it is appended as
							// the next page.
							if (refresh) {
								list.clear();
								refresh = false;
							}
							list.addAll(JsonParser.getlistForJson(mbllist.toString()));
							count = (Integer) JsonParser.parserJsonData(paramObject
									.toString(), "count");
						} else {
							spinner_list.clear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The scroll listener zeroes count before loading more. Setting it to one
						// above the offset (for example 20 becomes 21) keeps count > hasLoadNum
						// true, so scrolling can retry.
						onLoad();
						if (count == 0) {
							// Lets the scroll listener ask for the next page again.
							count = hasLoadNum + 1;
						}
						return;
					}
					// Reached only after successful parsing; it leads to FillingBody through
					// defineView.
					defineView();
				}
			}, "");
		}

	}

	private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 软键盘搜索键
				showProgressDialog(getString(R.string.dialog_text));
				// 点击搜索键进行搜索
				paramstr = v.getText().toString();
				// Clearing the adapter makes FillingBody build a new ListBodyAdapter with the new
				// paramstr.
				productBodyAdapter = null;
				hideKeyboard();
				secondType = false;
				onRefresh();
			}
			// Returning false leaves the editor's default handling in place.
			return false;
		}
	};

	// 添加监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 单点监听返回按钮
			finish();
			break;
		case R.id.bottom_left:// 单点监听下方跳转按钮
			toHomeActivity();

			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.in:// 单点监听下方+按钮
			// Pressed background for the + button, restored when the dialog is cancelled.
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.list_text_right:
			// Passes the current selection so it can be edited; the result returns through
			// onActivityResult.
			intent = new Intent(ProductListActivity.this,
					SecondColumnActivity.class);
			intent.putExtra("ModulName", "product");
			intent.putExtra("secondColumn", secondColumn.toString());
			startActivityForResult(intent, SECONDCOLUMN_CODE);
			break;
		default:
			break;
		}

	}

	int iii = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs resetCenterHeight only on the first focus change.
		if (iii == 0) {
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}

	/**
	 * 加载表单
	 */
	public void FillingBody() {
		// The spinner adapter wraps spinner_list itself, so later refills of that list use the
		// same adapter.
		if (sp_adapter_l == null) {
			sp_adapter_l = new SimpleAdapter(ProductListActivity.this,
					spinner_list, R.layout.layout_list_spinner_item,
					new String[] { "title" }, new int[] { R.id.spinner_title });
			list_spinner_left.setAdapter(sp_adapter_l);
			list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
		} else {
			// Re-setting the adapter fires a selection callback, which this guard swallows.
			init_spinner_l = true;
			list_spinner_left.setAdapter(sp_adapter_l);
			if (num_l == -1) {
				list_spinner_left.setSelection(0);
			} else {
				list_spinner_left.setSelection(num_l);
			}
		}

		// Listeners are attached only when the adapter is first created; after that the adapter is
		// just notified.
		if (productBodyAdapter == null) {
			productBodyAdapter = new ListBodyAdapter(this, list, paramstr, "name",
					mListView.getHeight());
			mListView.setAdapter(productBodyAdapter);

			mListView.setXListViewListener(ProductListActivity.this);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

						// Loads more only when scrolling stops on the last row, the server has
						// more rows and a page is already loaded. Zeroing count blocks repeat
						// loads until the response sets it again.
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& count > hasLoadNum && hasLoadNum > 0) {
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
			productBodyAdapter.notifyDataSetChanged();
		}

		// Example: 20 rows with count 45 enables pull-to-load, and the next request uses offset
		// 20.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		closeProgressDialog();
		onLoad();
		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// A null placeholder marks an empty result; onItemClick skips it and onRefresh checks
			// for it.
			list.add(null);
			productBodyAdapter.notifyDataSetChanged();
		}
	}

	// 页面点击监听
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list header, so row data sits at position - 1, and the null
			// placeholder is skipped.
			if (position != 0 && list.get(position - 1) != null) {
				Intent inten = new Intent(context, ProductViewActivity.class);
				inten.putExtra("id", list.get(position - 1).get("id"));
				startActivity(inten);
				hideKeyboard();
			}
		}
	};

	/**
	 * List收尾，在加载完成后显示内容
	 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Label meaning "just now".
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	/**
	 * List下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		hasLoadNum = 0;
		refresh = true;
		// 如果没有数据,这里加一层判断
		if (list.size() > 0 && list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		// Uses the current hasLoadNum as the offset; refresh is false, so rows are appended.
		dealProcessLogic();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// 隐藏输入法,然后暂存搜索内容
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		// The field also stops taking focus, so the keyboard does not reopen by itself.
		searchEditText.setFocusable(false);
	}

	@Override
	public void onSearChancel() {
		// Clears the query and the adapter, then reloads from offset 0 with no search text.
		paramstr = "";
		list.clear();
		if (productBodyAdapter != null)
			productBodyAdapter.notifyDataSetChanged();
		productBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SECONDCOLUMN_CODE) {
			super.showProgressDialog(getString(R.string.dialog_text));
			// Rebuilds secondColumn as entries of the form {column: {columnName, columnType},
			// value: [...]}. If a value string fails to parse, the entry is still added with an
			// empty value array.
			secondType = data.getBooleanExtra("type", false);
			secondList = JsonParser.getlistForJson(data
					.getStringExtra("secondData"));
			secondColumn = new JSONArray();
			for (int i = 0; i < secondList.size(); i++) {
				JSONObject mapColumn = new JSONObject();
				JSONObject mapValue = new JSONObject();
				JSONArray listValue = new JSONArray();
				try {
					mapColumn.put("columnName", secondList.get(i).get("columnName"));
					mapColumn.put("columnType", secondList.get(i).get("columnType"));
					listValue = new JSONArray(secondList.get(i).get("value"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					mapValue.put("column", mapColumn);
					mapValue.put("value", listValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				secondColumn.put(mapValue);
			}
			// Reloads from offset 0 with the new filter; secondType decides whether it is sent.
			onRefresh();
		}
	}
}
