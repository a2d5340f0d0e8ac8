/*
 * Loads a paged, filterable list of expense records from the server and shows it in an XListView,
 * with a spinner of saved views above it. dealProcessLogic sends the search text or the
 * second-column filter, the chosen view id (filterVal) and the paging offset (hasLoadNum). Its
 * callback fills spinner_list and list and then calls defineView, which builds each row's display
 * text before FillingBody binds the adapters and sets up paging. onRefresh restarts from offset 0
 * and sets refresh so the next response replaces the rows; onLoadMore keeps the offset so rows are
 * appended. The chosen view id is saved to shared preferences and restored in findViewById.
 */
package com.synorix.weldera.android.crm.activity.expenses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class ExpensesListActivity extends BaseActivity implements
		OnClickListener, IXListViewListener, SearListener_ {
	/**
	 * Number of real rows loaded so far, sent as the paging offset; set back to 0 whenever the
	 * list restarts.
	 */
	private int hasLoadNum = 0;
	private String paramstr = "";
	private XListView mListView;
	private List<Map<String, String>> list;
	private ListBodyAdapter expensesBodyAdapter;
	private Spinner list_spinner_left;
	/**
	 * True while the next spinner selection event comes from code rather than the user, so that
	 * event does not trigger a reload.
	 */
	private Boolean init_spinner_l = true;
	private SimpleAdapter sp_adapter_l;
	private List<Map<String, String>> spinner_list;
	private String filterVal = "";
	private Handler mHandler;
	/**
	 * When true, the next server response replaces the rows instead of appending to them.
	 */
	boolean refresh = false;
	/**
	 * Index of the remembered view id in spinner_list, or -1 when it is not there.
	 */
	private int num_l = 0;
	private EditText searchEditText;
	private Map<String, String> checklist;
	private String checklist_l;
	/**
	 * Total row count reported by the server; compared with hasLoadNum to decide whether more
	 * pages exist.
	 */
	private int count;
	private Boolean type;
	private TextView list_text_right;
	/**
	 * Selects whether requests carry the second-column filter (true) or the typed search text
	 * (false); the two are never sent together.
	 */
	private boolean secondType = false;
	private JSONArray secondColumn;
	private List<Map<String, String>> secondList;

	private final int SECONDCOLUMN_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0))
				.setImageResource(R.drawable.newsearch);

		list = new ArrayList<Map<String, String>>();
		spinner_list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		searchEditText.setHint(getString(R.string.search)
				+ in_map.get("expenses"));
	}

	private OnEditorActionListener mETCommentContent = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();
			
				expensesBodyAdapter = null;
				hideKeyboard();
				secondType = false;
				onRefresh();
			}
			return false;
		}
	};

	@Override
	protected Context getContext() {
		// Also stores this activity in the inherited context field, which later calls use.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_c);
	}

	@Override
	protected void findViewById() {
		// With the type extra set, no request is made on the first pass, so no progress dialog is
		// shown.
		type = getIntent().getBooleanExtra("type", false);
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
		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		tv.setText(in_map.get("expenses"));
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);

		list_text_right = (TextView) findViewById(R.id.list_text_right);
		// A second_column string of "f" hides the entry that opens the second-column filter
		// screen.
		if (getString(R.string.second_column).equals("f")) {
			list_text_right.setVisibility(View.GONE);
		}

		SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText = (EditText) sbw.findViewById(R.id.search_text);

		// Restores the view id the user last picked, so the first request uses it.
		checklist_l = SharedPrefUtil.getShareMsgByName(context,
				"checklist_info", "ExpensesListActivity_l");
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

		// When type is set, this pass only clears the flag and renders nothing.
		if (type) {
			type = false;
		} else {
			// An empty spinner_list, including after a "noView" response that clears it, shows the
			// error image instead of a list.
			if (spinner_list.size() > 0) {
				// Rebuilds myName for every row, old and new. Example: date "d", type "Taxi",
				// money "12.5" gives "d" + full-width colon + "Taxi" + the formatted money. The
				// colon appears only when a date exists together with a type or an amount.
				for (Map<String, String> mp : list) {
					boolean type = false;
					if (!JsonParser.getMapStr(mp, "consumptionDate").equals("")
							&& (!JsonParser.getMapStr(mp, "consumptionMoney").equals("") || !JsonParser.getMapStr(
									mp, "consumptionType").equals(""))) {
						type = true;
					}
					mp.put("myName", JsonParser.getMapStr(mp, "consumptionDate")
							+ (type ? "\uff1a" : "")
							+ JsonParser.getMapStr(mp, "consumptionType")
							+ DoubleInfo(JsonParser.getMapStr(mp, "consumptionMoney")));
				}

				// Looks up the remembered id among the returned views. If filterVal was empty, the
				// callback set checklist_l to the first view's id, so that view becomes the filter
				// for later pages.
				num_l = JsonParser.toNum(checklist_l, spinner_list);
				if (num_l != -1) {
					filterVal = checklist_l;
				}
				FillingBody();
			} else {
				addImage(mainBody, R.drawable.check_errer, true);
			}
		}

	}

	private String DoubleInfo(String str) {
		// Empty text and a lone "." give no amount. Any other non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		if (str.equals(".") || str.equals("")) {
			return "";
		}
		double dou = Double.valueOf(str);
		return JsonParser.formatNumber(JsonParser.DoubleInfo(dou), 3);
	}

	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		list_text_right.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(mETCommentContent);

		// Switching the filter view reloads the list from the first page
		list_spinner_left
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Styles the selected item as a single ellipsized line with 5dp left
						// padding.
						TextView tv = (TextView) view;
						tv.setSingleLine(true);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setLines(1);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setPadding(AboutPhone.dip2px(context, 5.0F), 0, 0, 0);

						// The first event after setAdapter comes from the code's own setSelection
						// and is skipped to avoid a duplicate request.
						if (init_spinner_l) {
							init_spinner_l = false;
						} else {
							showProgressDialog(getString(R.string.dialog_text));
							
							// A new view restarts paging from offset 0 with an empty list.
							// Pull-to-load is off until the response arrives.
							hasLoadNum = 0;
							list.clear();
							if (expensesBodyAdapter != null) {
								expensesBodyAdapter.notifyDataSetChanged();
							}
							mListView.setPullLoadEnable(false);
							// Saved under the same key findViewById reads, so the choice outlives
							// the activity.
							filterVal = spinner_list.get(position).get("id");
							checklist = new HashMap<String, String>();
							checklist.put("ExpensesListActivity_l", filterVal);
							SharedPrefUtil.saveShareMsg(context,
									"checklist_info", checklist);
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
		// Mirrors defineView: with type set, no request is sent and the spinner stays hidden.
		if (type) {
			list_spinner_left.setVisibility(View.INVISIBLE);
			defineView();
		} else {
			list_spinner_left.setVisibility(View.VISIBLE);
			ykRequest.setContext(context);
			// The second-column filter replaces the search text, which is then sent as empty.
			if (secondType) {
				params.put("paramstr", "");
				params.put("secondColumn", secondColumn.toString());
			} else {
				params.put("paramstr", paramstr);
				params.put("secondColumn", "[]");
			}
			// 0 requests the first page, and list.size() after a page requests the next one.
			params.put("hasLoadNum", hasLoadNum);
			params.put("filterVal", filterVal);
			checklist_l = filterVal;
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.expenses_applist);
			getDataFromServer(ykRequest, new DataCallback<Object>() {
				@Override
				public void processData(Object po, boolean boo) {
					try {
						JSONArray ja;
						JSONObject jos = new JSONObject(po.toString());
						// "noView" means there are no views to show. Only in the other case are
						// the view list, rows and count read.
						if (!jos.getString("resultData_for_app").equals(
								"noView")) {

							ja = (JSONArray) JsonParser.parserJsonData(po.toString(),
									"viewlist");
							// The view list is replaced on every response, so spinner_list always
							// holds the latest views.
							if (spinner_list.size() > 0) {
								spinner_list.clear();
							}

							spinner_list.addAll(JsonParser.getlistForJson(ja.toString()));

							num_l = 0;

							// A "hasDeleted" result keeps checklist_l as it was. Otherwise an
							// empty filterVal falls back to the first view's id.
							if (new JSONObject(po.toString()).getString(
									"resultData_for_app").equals("hasDeleted")) {
								num_l = -1;
							} else if ("".equals(filterVal)) {
								checklist_l = spinner_list.get(0).get("id");
							} else {
								checklist_l = filterVal;
							}
							ja = (JSONArray) JsonParser.parserJsonData(po.toString(),
									"mbllist");
							// A refresh drops the old rows, including any null placeholder, before
							// the new page is added.
							if (refresh) {
								list.clear();
								refresh = false;
							}
							list.addAll(JsonParser.getlistForJson(ja.toString()));
							// The total from the server; FillingBody compares it with the loaded
							// size.
							count = (Integer) JsonParser.parserJsonData(po.toString(),
									"count");

						} else {
							spinner_list.clear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Returning here skips defineView, so the list is left as it was. The
						// indicators are stopped first.
						onLoad();
						return;
					}
					defineView();
				}
			}, "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = showSearch(this, v);
			break;
		case R.id.list_text_right:
			// Passes the current filter to the second-column screen; its result arrives in
			// onActivityResult under SECONDCOLUMN_CODE.
			intent = new Intent(this, SecondColumnActivity.class);
			intent.putExtra("ModulName", "expenses");
			intent.putExtra("secondColumn", secondColumn.toString());
			startActivityForResult(intent, SECONDCOLUMN_CODE);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.in:
			in.setBackgroundResource(R.drawable.bottom_in_);
			// Marks the button pressed while the quick-create dialog is open and restores it when
			// the dialog is cancelled.
			fastNewDialog = showFastNew(this);
			fastNewDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.function_button:
			Intent intent = new Intent(ExpensesListActivity.this,ExpensesAddActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Makes sure resetCenterHeight runs only on the first focus gain.
	 */
	int iii = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (iii == 0) {
			iii++;
			resetCenterHeight(mainBody);
		}
	}

	OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list header, so the row for position p is list.get(p - 1).
			if (position != 0) {
				// A null entry is the empty-list placeholder
				if (list.get(position - 1) == null) {
					return;
				}

				Intent intent = new Intent(context, ExpensesViewActivity.class);
				intent.putExtra("id",
						list.get(position - 1).get("id"));
				startActivity(intent);

				hideKeyboard();
			}
		}
	};

	public void FillingBody() {
		// The spinner adapter is built once over spinner_list, which is later changed in place.
		// Later passes reattach it and set init_spinner_l again so the selection they cause is
		// ignored.
		if (sp_adapter_l == null) {
			sp_adapter_l = new SimpleAdapter(this, spinner_list,
					R.layout.layout_list_spinner_item,
					new String[] { "title" },
					new int[] { R.id.spinner_title });
			list_spinner_left.setAdapter(sp_adapter_l);

			// A missing or deleted view (-1) falls back to the first entry.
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

		// The adapter is null on the first pass and after a search or search cancel. It is then
		// rebuilt with the current search text and list height.
		if (expensesBodyAdapter == null) {
			expensesBodyAdapter = new ListBodyAdapter(this, list, paramstr,
					"myName", mListView.getHeight());
			mListView.setAdapter(expensesBodyAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(itemClick);
			OnScrollListener loadListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Loads the next page when scrolling stops on the last item, the server has
					// more rows and at least one page is loaded. count is zeroed so repeated
					// scrolls cannot fire again before the response resets it.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& count > hasLoadNum && hasLoadNum > 0) {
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
			expensesBodyAdapter.notifyDataSetChanged();
		}

		// Example: count 45 with 20 rows loaded turns pull-to-load on; once all 45 are loaded it
		// is turned off.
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
			// An empty result gets a single null row as a placeholder. hasLoadNum was set before
			// this, so it stays 0; itemClick ignores the row and the next refresh removes it.
			list.add(null);
			expensesBodyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops the XListView refresh and load-more indicators.
	 */
	private void onLoad() {
		// Safe to call before the list view exists, which the JSON error path in dealProcessLogic
		// can hit.
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("\u521a\u521a");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		hasLoadNum = 0;
		refresh = true;
		
		// A progress dialog is shown only when the list currently holds the empty placeholder.
		if(list.size() > 0){
			if(list.get(0) == null){
				showProgressDialog(getString(R.string.dialog_text));
			}
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current hasLoadNum offset and leaves refresh false, so the response is
		// appended.
		dealProcessLogic();
	}

	/** Hides the soft keyboard of the search field. */
	public void hideKeyboard() {
		InputMethodManager imm = ((InputMethodManager) getSystemService("input_method"));
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		// Leaves the search field non-focusable after hiding the keyboard.
		searchEditText.setFocusable(false);
	}

	@Override
	public void onSearChancel() {
		// Clears the search and drops the adapter, so the reload builds an adapter with no search
		// text.
		paramstr = "";
		list.clear();
		if (expensesBodyAdapter != null) {
			expensesBodyAdapter.notifyDataSetChanged();
		}
		expensesBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SECONDCOLUMN_CODE:
				showProgressDialog(getString(R.string.dialog_text));
				// The returned type extra decides whether the new filter is sent with later
				// requests.
				secondType = data.getBooleanExtra("type", false);
				secondList = JsonParser.getlistForJson(data.getStringExtra("secondData"));

				// Each returned row becomes {"column": {"columnName", "columnType"}, "value":
				// [...]}. A value that is not a JSON array is logged, and an empty array is used
				// in its place.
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
				// Reloads from the first page with the new filter.
				onRefresh();
				break;
			}
		}
	}

}
