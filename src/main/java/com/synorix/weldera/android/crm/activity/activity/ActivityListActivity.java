/*
 * Shows a paged, searchable list of activity records fetched from the server, filtered by two
 * spinners. The spinner choices come from JSON string resources and the last choices are restored
 * from shared preferences. Spinner changes, search, pull-to-refresh and scrolling to the end all
 * go through dealProcessLogic. It posts the offset, search text and both filter ids, appends the
 * returned rows to the shared list, and then calls defineView. FillingBody builds the adapter and
 * scroll listener once, then updates hasLoadNum and the load-more state from the total count the
 * server returns.
 */
package com.synorix.weldera.android.crm.activity.activity;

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

/**
 * Serves as the click handler, the pull-to-refresh and load-more listener, and the search-bar
 * cancel listener, so every reload path meets in the methods below.
 */
public class ActivityListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, SearchBarWidget.SearListener_{

	private List<Map<String, String>> list;
	private ListBodyAdapter activityBodyAdapter;
	private Spinner list_spinner_left;
	private Spinner list_spinner_right;
	private EditText searchEditText;
	private Handler mHandler;
	/**
	 * Set from the "type" intent extra. While it is true, the first dealProcessLogic skips the
	 * server and FillingBody only clears it, so the first real fetch happens on the next refresh
	 * or filter change.
	 */
	private Boolean type;
	private XListView mListView;
	/**
	 * Total row count reported by the server. It is compared with hasLoadNum to decide whether
	 * another page exists, and the scroll listener zeroes it while a page request is in flight.
	 */
	private int count;
	/**
	 * Number of rows already in list. It is sent as the paging offset, so 0 asks for the first
	 * page.
	 */
	private int hasLoadNum = 0;
	private String filterVal;//左边列表绑定id
	private String chooseDate;//右边列表绑定id	
	/**
	 * Current search text. It is sent with each request and passed to a newly built adapter.
	 */
	private String paramstr = "";
	private List<Map<String, String>> list_l, list_r;
	private Map<String, String> checklist;
	/**
	 * Makes the next successful response replace list instead of appending to it.
	 */
	boolean refresh = false;
	private String pattern="1";
	/**
	 * Spinners report a selection as soon as they are populated. These flags swallow that first
	 * callback so it neither reloads the list nor overwrites the saved choice.
	 */
	private Boolean init_spinner_l = true;
	private Boolean init_spinner_r = true;
	private int num_l = 0;// 暂存最后一次查询左边下拉框的位置
	private int num_r = 0;// 暂存最后一次查询右边下拉框的位置
	/**
	 * Makes resetCenterHeight run only on the first window focus change.
	 */
	int iii=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView)function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
		// Created after super.onCreate but before any row is added; every later reload clears and
		// refills this same instance, which the adapter holds.
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		
		searchEditText.setHint(getString(R.string.search) + in_map.get("activity"));

		SimpleAdapter sp_adapter_l = new SimpleAdapter(this, list_l,
				R.layout.layout_list_spinner_item, new String[] { "title" },
				new int[] { R.id.spinner_title });

		SimpleAdapter sp_adapter_r = new SimpleAdapter(this, list_r,
				R.layout.layout_list_spinner_item, new String[] { "title" },
				new int[] { R.id.spinner_title });

		list_spinner_left.setAdapter(sp_adapter_l);
		// num_l and num_r hold the positions restored in findViewById, so the spinners reopen on
		// the last saved filters.
		list_spinner_left.setSelection(num_l);
		list_spinner_right.setAdapter(sp_adapter_r);
		list_spinner_right.setSelection(num_r);
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_b);
	}

	@Override
	protected void findViewById() {
		// Each spinner entry is a map with at least "id" and "title"; the titles contain
		// placeholder letters that are replaced with labels from in_map below.
		list_l = JsonParser.getlistForJson(getString(R.string.activity_spinner_l));
		list_r = JsonParser.getlistForJson(getString(R.string.activity_spinner_r));
		for (Map<String, String> map : list_l) {
			// replaceAll swaps every "A" in the title for the label, and it treats the label as a
			// regex replacement string, so a "$" or "\" in the label has special meaning.
			map.put("title", map.get("title").replaceAll("A", in_map.get("activity")));
		}
		for (Map<String, String> map : list_r) {
			StringBuilder title = new StringBuilder();
			// R and S are replaced in one pass over the original title, so an inserted label is
			// not replaced again.
			for (char c : map.get("title").toCharArray()) {
				title.append(c == 'R' ? in_map.get("activitytask") : c == 'S' ? in_map.get("activityevent") : String.valueOf(c));
			}
			map.put("title", title.toString());
		}
		
		// Filters default to the first entry of each spinner, and the saved preference below
		// overrides them only when it matches an entry.
		filterVal = list_l.get(0).get("id");
		chooseDate = list_r.get(0).get("id");
		type = getIntent().getBooleanExtra("type", false);
		if (!type)
			super.showProgressDialog(getString(R.string.dialog_text));
		/** 底部按钮显示 **/
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);

		mainBody = (RelativeLayout) findViewById(R.id.main_body);		
		back=(LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button=(LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv=(TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("activity"));
		
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		list_spinner_right = (Spinner) findViewById(R.id.list_spinner_right);
		
		RelativeLayout rl=(RelativeLayout)((ImageView)findViewById(R.id.list_text_right)).getParent();
		rl.setVisibility(View.GONE);
		
		SearchBarWidget sbw=(SearchBarWidget)findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText = (EditText)sbw.findViewById(R.id.search_text);

		String checklist_l = SharedPrefUtil.getShareMsgByName(context,
				"checklist_info", "ActivityListActivity_l");

		// An empty saved value, which is what choosing the id "0" entry stores, is skipped, so
		// that choice comes back as the first entry's id.
		if (checklist_l != null && !"".equals(checklist_l)) {
			num_l = JsonParser.toNum(checklist_l, list_l);
			// toNum returning -1 means the saved id is no longer among the spinner entries, so
			// filterVal keeps its default.
			if (num_l != -1) {
				filterVal = checklist_l;
			}
		}

		String checklist_r = SharedPrefUtil.getShareMsgByName(context,
				"checklist_info", "ActivityListActivity_r");

		if (checklist_r != null && !"".equals(checklist_r)) {
			num_r = JsonParser.toNum(checklist_r, list_r);
			if (num_r != -1) {
				chooseDate = checklist_r;
			}
		}

		// Read from preferences on every start; it is sent as "pattern" and passed to the adapter.
		pattern = SharedPrefUtil.getShareMsgByName(context, "pagelayout_info",
				"activityInfo");
	}

	@Override
	protected void defineView() {

		// The list view is looked up once; defineView runs after every response, so later calls
		// only go on to FillingBody.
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
		
		searchEditText.setOnEditorActionListener(mETCommentContent);
		

		list_spinner_left
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						TextView tv = (TextView) view;
						tv.setSingleLine(true);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setLines(1);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
						// The first callback comes from populating the spinner, so only later ones
						// are treated as user choices.
						if (init_spinner_l) {
							init_spinner_l = false;
						} else {
							showProgressDialog(getString(R.string.dialog_text));
							hasLoadNum = 0;
							list.clear();
							if (activityBodyAdapter != null)
								activityBodyAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(false);
							// A choice whose id is "0" is sent as an empty filter, which is also
							// the value saved to preferences. The list is already cleared here, so
							// refresh is not needed.
							filterVal = (list_l.get(position).get("id")
									.equals("0")) ? "" : list_l.get(position)
									.get("id");

							// Only this key is written, so the right spinner's saved value is left
							// as it was.
							checklist = new HashMap<String, String>();
							checklist.put("ActivityListActivity_l", filterVal);
							SharedPrefUtil.saveShareMsg(context,"checklist_info", checklist);
							dealProcessLogic();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		list_spinner_right
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						TextView tv = (TextView) view;
						tv.setSingleLine(true);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setLines(1);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
						if (init_spinner_r) {
							init_spinner_r = false;
						} else {
							showProgressDialog(getString(R.string.dialog_text));
							hasLoadNum = 0;
							list.clear();
							if (activityBodyAdapter != null)
								activityBodyAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(false);
							chooseDate = (list_r.get(position).get("id")
									.equals("0")) ? "" : list_r.get(position)
									.get("id");

							checklist = new HashMap<String, String>();
							checklist.put("ActivityListActivity_r", chooseDate);
							SharedPrefUtil.saveShareMsg(context,"checklist_info", checklist);
							dealProcessLogic();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();
				// Dropping the adapter makes FillingBody build a new one that receives the new
				// search text.
				activityBodyAdapter=null;
				hideKeyboard();
				onRefresh();

			}
			// Returning false lets the editor's default handling of the action continue.
			return false;
		}
	};

	@Override
	protected void dealProcessLogic() {
		// While type is still true, no request is sent; defineView just clears the flag through
		// FillingBody.
		if (type) {
			defineView();
		} else {
			ykRequest.setContext(context);
			// The same inherited params map is reused, so each call overwrites these five keys
			// with the current state. hasLoadNum acts as the page offset.
			params.put("hasLoadNum", hasLoadNum);
			params.put("paramstr", paramstr);
			params.put("filterVal", filterVal);// 左边列表绑定id
			params.put("chooseDate", chooseDate);// 右边列表绑定id
			params.put("pattern", pattern);
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.activity_applist);
			getDataFromServer(ykRequest, new DataCallback<Object>() {

				@Override
				public void processData(Object resultObject, boolean resultBoolean) {

					try {
						JSONArray ja = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mbllist");

						// List clearing waits for a successful parse, so a failed refresh leaves
						// the old rows visible.
						if (refresh) {
							list.clear();
							refresh = false;
						}
						list.addAll(JsonParser.getlistForJson(ja.toString()));
						// If parsing fails before this line, count keeps its earlier value,
						// possibly the 0 set by the scroll listener.
						count = (Integer) JsonParser.parserJsonData(resultObject.toString(), "count");

					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
						if (count == 0) {
							// Lets the scroll listener ask for the next page again.
							count = hasLoadNum + 1;
						}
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
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.in: //新增按钮
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			
			break;
		case R.id.function_button:
			// Inside this case, in is a local Intent that hides the bottom button field of the
			// same name.
			Intent in = new Intent();
			in.setClass(ActivityListActivity.this, ActivityAddActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change comes after layout, when mainBody has a measured size to work
		// from.
		if (iii==0) {
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}

	public void FillingBody() {

		// This is the first pass started with type true: no data has been loaded, so nothing is
		// drawn.
		if (type) {
			type = false;
		} else {

			// The adapter and the listeners are attached only once per adapter. Search and cancel
			// null the adapter so it is rebuilt with the new paramstr.
			if (activityBodyAdapter == null) {
				activityBodyAdapter = new ListBodyAdapter(this, list,
						paramstr, "title", mListView.getHeight() ,pattern);
				mListView.setAdapter(activityBodyAdapter);
				mListView.setXListViewListener(this);

				mListView.setOnItemClickListener(itemClick);
				AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// The listener loads more only when the list is idle on its last row,
							// more rows exist and a first page is loaded. For example, with
							// hasLoadNum 20 and count 45, it zeroes count so further idle events
							// do nothing until the response sets count again.
							if (view.getLastVisiblePosition() == (view.getCount() - 1)
									&& count >hasLoadNum&& hasLoadNum > 0) {
								count = 0;
								onLoadMore();
							}

						}

					}
				};
				mListView.setOnScrollListener(loadListener);
			} else {
				activityBodyAdapter.notifyDataSetChanged();
			}
			// The new offset is the row count; with count 45 and 40 rows, pull-to-load stays
			// enabled, and at 45 rows it turns off.
			hasLoadNum = list.size();
			if (count > hasLoadNum)
				mListView.setPullLoadEnable(true);
			else
				mListView.setPullLoadEnable(false);

			closeProgressDialog();
			onLoad();
			if (list != null && list.size() > 0)
				mListView.setBackgroundResource(R.color.main_bgc);
			else {
				// An empty result gets one null row; onRefresh and the item click handler test for
				// it.
				list.add(null);
				activityBodyAdapter.notifyDataSetChanged();
			}

		}
	}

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
		// With only the null placeholder showing there is no list content to refresh, so a
		// progress dialog is shown instead.
		if (list.size() > 0 && list.get(0) == null)
			showProgressDialog(getString(R.string.dialog_text));
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		dealProcessLogic();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions are offset by one: position 0 is not a data row, and the null placeholder
			// is ignored.
			if (position != 0)
				if (list.get(position - 1) != null) {
					Intent inten = new Intent(context,ActivityViewActivity.class);

					inten.putExtra("id", list.get(position - 1).get("id"));
					startActivity(inten);
					hideKeyboard();
				}
		}
	};
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		// The field stays unfocusable after this call.
		searchEditText.setFocusable(false);
	}

	@Override
	public void onSearChancel() {
		paramstr = "";
		list.clear();
		if (activityBodyAdapter != null)
			activityBodyAdapter.notifyDataSetChanged();
		// Cleared after notifying so that FillingBody builds a new adapter without the old search
		// text.
		activityBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
	}

}
