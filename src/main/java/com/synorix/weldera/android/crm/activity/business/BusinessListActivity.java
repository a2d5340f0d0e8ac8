/*
 * Shows a paged, filterable list of business records loaded from the server, with a view filter
 * spinner, a phase filter spinner, a search box and an optional extra-column filter screen. Each
 * request is built in dealProcessLogic; its callback refills both spinner lists and the shared row
 * list, then calls defineView, which builds display names and hands off to FillingBody to bind
 * adapters and enable or disable load-more. The two spinner choices are saved under checklist_info
 * in shared preferences and restored in findViewById. hasLoadNum, refresh and secondType decide
 * what the next request sends and whether rows replace or extend the list.
 */
package com.synorix.weldera.android.crm.activity.business;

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
import com.synorix.weldera.android.crm.Adapter.ListBusinessAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.SecondColumnActivity;
import com.synorix.weldera.android.crm.activity.product.ProductChildCheckViewActivity;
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

public class BusinessListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		SearchBarWidget.SearListener_ {
	/**
	 * Extra-column filter rebuilt from the SecondColumnActivity result as objects of the form
	 * {column:{columnName,columnType}, value:[...]}; it is sent only while secondType is true.
	 */
	private JSONArray secondColumn;
	private List<Map<String, String>> secondList;
	private XListView mListView;
	private EditText searchEditText;
	private Spinner list_spinner_left;
	private Spinner list_spinner_right;
	private ImageView list_text_right;
	private ListBusinessAdapter businessBodyAdapter;
	/**
	 * Offset sent to the server; reset to 0 before a fresh load and set to list.size() after each
	 * fill.
	 */
	private int hasLoadNum = 0;
	/**
	 * Rows backing the list adapter; when a load returns nothing it holds a single null
	 * placeholder, which onRefresh and itemClick check for.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> spinner_list_a;
	private List<Map<String, String>> spinner_list_b;
	private SimpleAdapter sp_adapter_l;
	private SimpleAdapter sp_adapter_r;
	/**
	 * Total row count from the last response; FillingBody compares it with hasLoadNum to decide
	 * whether load-more is possible.
	 */
	private int count;
	private Handler mHandler;
	private String paramstr = "";
	/**
	 * While true, the next left-spinner selection callback is ignored, so the callback fired by
	 * setAdapter/setSelection does not start a new request.
	 */
	private Boolean init_spinner_l = true;
	private Boolean init_spinner_r = true;
	private String filterVal = "";
	private String phaseSelect = "";
	/**
	 * Replaced in findViewById by the stored page layout value, then passed to both the request
	 * and the adapter.
	 */
	private String pattern = "1";
	/**
	 * When true, the next response replaces list instead of being appended to it.
	 */
	boolean refresh = false;
	private Map<String, String> checklist;
	/**
	 * Remembered spinner values; defineView looks them up in the spinner lists to get the index to
	 * select.
	 */
	private String checklist_l, checklist_r;
	/**
	 * Spinner index to select; -1 makes FillingBody fall back to position 0.
	 */
	private int num_l = 0;
	private int num_r = 0;
	/**
	 * Intent flag; while true, dealProcessLogic hides the spinners and sends no request, and
	 * defineView then clears it.
	 */
	private Boolean type;
	private boolean secondType = false;
	/**
	 * Request codes that onActivityResult uses to tell the two child screens apart.
	 */
	private final int SECONDCOLUMN_CODE = 100;
	private final int PRODUCT_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		spinner_list_a = new ArrayList<Map<String, String>>();
		spinner_list_b = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		searchEditText.setHint(new StringBuilder().append(getString(R.string.search)).append(in_map.get("business")).toString());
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
		// The progress dialog is shown only when a request will actually be made, which is not the
		// case for the type flag.
		type = getIntent().getBooleanExtra("type", false);
		if (!type) {
			super.showProgressDialog(getString(R.string.dialog_text));
		}
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("business"));
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		list_spinner_right = (Spinner) findViewById(R.id.list_spinner_right);
		list_text_right = (ImageView) findViewById(R.id.list_text_right);
		// The extra-column filter entry is hidden when the second_column resource is "f".
		if (getString(R.string.second_column).equals("f")) {
			((RelativeLayout) list_text_right.getParent()).setVisibility(View.GONE);
		}

		SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText = (EditText) sbw.findViewById(R.id.search_text);

		// Restores the last chosen filters; an empty stored value leaves the server default in
		// place.
		checklist_l = SharedPrefUtil.getShareMsgByName(context, "checklist_info", "BusinessListActivity_l");
		if (checklist_l != null && !"".equals(checklist_l)) {
			filterVal = checklist_l;
		}
		checklist_r = SharedPrefUtil.getShareMsgByName(context, "checklist_info", "BusinessListActivity_r");
		if (checklist_r != null && !"".equals(checklist_r)) {
			phaseSelect = checklist_r;
		}
		secondColumn = new JSONArray();
		pattern = SharedPrefUtil.getShareMsgByName(context, "pagelayout_info", "businessInfo");
	}

	@Override
	protected void defineView() {
		if (mListView == null)
			mListView = (XListView) findViewById(R.id.list_b_xListView);
		// With the type flag set, the first pass only clears it and shows nothing; the next
		// dealProcessLogic call, for example a pull refresh, makes the real request.
		if (type) {
			type = false;
		} else {
			// An empty view list means the response was "noView" or had no views, so an error
			// image is shown instead of rows.
			if (spinner_list_a.size() > 0) {
				// Joins name and customerName with two spaces only when both are non-empty, e.g.
				// "Deal A" and "Acme" give "Deal A  Acme", while "" and "Acme" give "Acme".
				for (Map<String, String> mp : list) {
					mp.put("myName", new StringBuilder().append(JsonParser.getMapStr(mp, "name"))
							.append(!JsonParser.getMapStr(mp, "name").equals("") && !JsonParser.getMapStr(mp, "customerName").equals("") ? "  " : "")
							.append(JsonParser.getMapStr(mp, "customerName")).toString());
				}
				// The lookup result becomes the spinner index; -1 is treated as no match, and
				// filterVal then keeps its earlier value.
				num_l = JsonParser.toNum(checklist_l, spinner_list_a);
				if (num_l != -1) {
					filterVal = checklist_l;
				}
				num_r = JsonParser.toNum(checklist_r, spinner_list_b, "columnID");
				if (num_r != -1) {
					phaseSelect = checklist_r;
				}
				FillingBody();
			} else {
				addImage(mainBody, R.drawable.check_errer, true);
			}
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
		searchEditText.setOnEditorActionListener(mETCommentContent);
		list_spinner_left.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view;
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setPadding(AboutPhone.dip2px(context, 5.0F), 0, 0, 0);
				// Skips the callback caused by binding the adapter; only later user choices reset
				// paging, persist the choice and reload.
				if (init_spinner_l) {
					init_spinner_l = false;
				} else {
					showProgressDialog(getString(R.string.dialog_text));
					hasLoadNum = 0;
					list.clear();
					if (businessBodyAdapter != null) {
						businessBodyAdapter.notifyDataSetChanged();
					}
					mListView.setPullLoadEnable(false);
					filterVal = spinner_list_a.get(position).get("id");
					checklist = new HashMap<String, String>();
					checklist.put("BusinessListActivity_l", filterVal);
					SharedPrefUtil.saveShareMsg(context, "checklist_info", checklist);
					// Changing a filter drops the extra-column filter, so the request goes back to
					// sending the search text and an empty array.
					secondType = false;
					dealProcessLogic();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		list_spinner_right.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view;
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setPadding(AboutPhone.dip2px(context, 5.0F), 0, 0, 0);
				if (init_spinner_r) {
					init_spinner_r = false;
				} else {
					showProgressDialog(getString(R.string.dialog_text));
					hasLoadNum = 0;
					list.clear();
					if (businessBodyAdapter != null) {
						businessBodyAdapter.notifyDataSetChanged();
					}
					mListView.setPullLoadEnable(false);
					phaseSelect = spinner_list_b.get(position).get("columnID");
					checklist = new HashMap<String, String>();
					checklist.put("BusinessListActivity_r", phaseSelect);
					SharedPrefUtil.saveShareMsg(context, "checklist_info", checklist);
					secondType = false;
					dealProcessLogic();
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void dealProcessLogic() {
		if (type) {
			list_spinner_left.setVisibility(View.INVISIBLE);
			list_spinner_right.setVisibility(View.INVISIBLE);
			defineView();
		} else {
			list_spinner_left.setVisibility(View.VISIBLE);
			list_spinner_right.setVisibility(View.VISIBLE);
			ykRequest.setContext(context);
			// With the extra-column filter active, the search text is replaced by an empty string
			// and the filter JSON is sent; otherwise the search text is sent with "[]".
			if (secondType) {
				params.put("paramstr", "");
				params.put("secondColumn", secondColumn.toString());
			} else {
				params.put("paramstr", paramstr);
				params.put("secondColumn", "[]");
			}
			params.put("hasLoadNum", hasLoadNum);
			params.put("filterVal", filterVal);
			// Keeps checklist_l in step with the value just sent, so defineView reselects it after
			// the response arrives.
			checklist_l = filterVal;
			params.put("pattern", pattern);
			params.put("phaseSelect", phaseSelect);
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.business_applist);

			getDataFromServer(ykRequest, new DataCallback<Object>() {
				@Override
				public void processData(Object resultObject, boolean resultBoolean) {
					try {
						if (!new JSONObject(resultObject.toString()).getString("resultData_for_app").equals("noView")) {
							JSONArray jsonobj = new JSONArray();
							/******* ComboBox filterVal Start 销售看板 *******/
							jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "viewlist");
							if (spinner_list_a.size() > 0) {
								spinner_list_a.clear();
							}
							spinner_list_a.addAll(JsonParser.getlistForJson(jsonobj.toString()));
							num_l = 0;
							// "hasDeleted" sets num_l to -1 and leaves checklist_l as the current
							// filterVal; defineView later recomputes num_l from checklist_l.
							if (new JSONObject(resultObject.toString()).getString("resultData_for_app").equals("hasDeleted")) {
								num_l = -1;
							} else if ("".equals(filterVal)) {
								checklist_l = spinner_list_a.get(0).get("id");
							} else {
								checklist_l = filterVal;
							}
							/******* ComboBox filterVal End *******/
							/******* ComboBox phaseSelect Start 销售过程 *******/
							jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "phaselist");
							if (spinner_list_b.size() >= 0) {
								spinner_list_b.clear();
							}
							spinner_list_b.addAll(JsonParser.getlistForJson(jsonobj.toString()));
							num_r = 0;
							if ("".equals(phaseSelect)) {
								checklist_r = spinner_list_b.get(0).get("columnID");
							} else {
								checklist_r = phaseSelect;
							}
							/******* ComboBox phaseSelect End *******/
							jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mbllist");
							// A refresh replaces the rows; a load-more appends the next page after
							// the rows already shown.
							if (refresh) {
								list.clear();
								refresh = false;
							}
							list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
							count = (Integer) JsonParser.parserJsonData(resultObject.toString(), "count");
						} else {
							spinner_list_a.clear();
						}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.in:
			in.setBackgroundResource(R.drawable.bottom_in_);
			// The pressed background stays until the quick-new dialog is cancelled.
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
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			startActivity(new Intent(this, BusinessAddActivity.class));
			break;
		case R.id.list_text_right:
			// The current filter JSON is passed along, and the edited filter comes back through
			// onActivityResult under SECONDCOLUMN_CODE.
			intent = new Intent(this, SecondColumnActivity.class);
			intent.putExtra("ModulName", "business");
			intent.putExtra("secondColumn", secondColumn.toString());
			startActivityForResult(intent, SECONDCOLUMN_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Counter that makes resetCenterHeight run only on the first focus change, once the layout has
	 * been measured.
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

	public void FillingBody() {
		// Later fills reuse the spinner adapters but re-arm the init flags, because setAdapter
		// fires a selection callback again.
		if (sp_adapter_l == null) {
			sp_adapter_l = new SimpleAdapter(this, spinner_list_a, R.layout.layout_list_spinner_item, new String[] { "title" }, new int[] { R.id.spinner_title });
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
		if (sp_adapter_r == null) {
			sp_adapter_r = new SimpleAdapter(this, spinner_list_b, R.layout.layout_list_spinner_item, new String[] { "columnName" }, new int[] { R.id.spinner_title });
			list_spinner_right.setAdapter(sp_adapter_r);
			list_spinner_right.setSelection(num_r == -1 ? 0 : num_r);
		} else {
			init_spinner_r = true;
			list_spinner_right.setAdapter(sp_adapter_r);
			if (num_r == -1) {
				list_spinner_right.setSelection(0);
			} else {
				list_spinner_right.setSelection(num_r);
			}
		}
		// The row adapter is null on the first fill and after a search or search cancel, so it is
		// rebuilt with the current paramstr.
		if (businessBodyAdapter == null) {
			businessBodyAdapter = new ListBusinessAdapter(this, list, paramstr, "myName", mListView.getHeight(), pattern, BusinessToProuct);
			mListView.setAdapter(businessBodyAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Loads more only when the last row is visible, the server has more rows
						// and at least one page is loaded; count is zeroed so repeated idle events
						// cannot queue another load before the response sets count again.
						if (view.getLastVisiblePosition() == (view.getCount() - 1) && count > hasLoadNum && hasLoadNum > 0) {
							count = 0;
							onLoadMore();
						}
					}
				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			businessBodyAdapter.notifyDataSetChanged();
		}
		// e.g. count 45 with 20 rows loaded enables pull-up loading; once 45 rows are loaded it is
		// disabled.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		super.closeProgressDialog();
		onLoad();
		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// The null placeholder gives the adapter one item to show for an empty result.
			list.add(null);
			businessBodyAdapter.notifyDataSetChanged();
		}
	}

	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Refresh label text.
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// Starts again from offset 0, and the refresh flag makes the response replace the current
		// rows.
		hasLoadNum = 0;
		refresh = true;
		// The progress dialog is shown only when the list holds just the empty placeholder.
		if (list.size() > 0 && list.get(0) == null) {
			super.showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		// Reuses the current hasLoadNum as the offset, so the response is appended.
		dealProcessLogic();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		searchEditText.setFocusable(false);
	}

	private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The search action stores the text and drops the adapter so FillingBody rebuilds it
			// with the new paramstr; returning false lets the default action handling run too.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();
				businessBodyAdapter = null;
				hideKeyboard();
				secondType = false;
				onRefresh();
			}
			return false;
		}
	};

	@Override
	public void onSearChancel() {
		// Clears the search text and rows, then reloads without a search term.
		paramstr = "";
		list.clear();
		if (businessBodyAdapter != null) {
			businessBodyAdapter.notifyDataSetChanged();
		}
		businessBodyAdapter = null;
		searchEditText.setText("");
		hideKeyboard();
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped and later positions are shifted by one to index list; the null
			// placeholder cannot be opened.
			if (position != 0 && list.get(position - 1) != null) {
				Intent inten = new Intent(context, BusinessViewActivity.class);
				inten.putExtra("id", list.get(position - 1).get("id"));
				startActivity(inten);
				hideKeyboard();
			}
		}
	};
	View.OnClickListener BusinessToProuct = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ProductChildCheckViewActivity.class);
			// The clicked view's tag supplies the pid, and a RESULT_OK return refreshes the list.
			intent.putExtra("pid", v.getTag().toString());
			intent.putExtra("business_type", 1);
			startActivityForResult(intent, PRODUCT_CODE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == PRODUCT_CODE) {
				super.showProgressDialog(getString(R.string.dialog_text));
				onRefresh();
			}
			if (requestCode == SECONDCOLUMN_CODE) {
				super.showProgressDialog(getString(R.string.dialog_text));
				// The returned "type" flag decides whether the rebuilt filter is sent on the next
				// request.
				secondType = data.getBooleanExtra("type", false);
				secondList = JsonParser.getlistForJson(data.getStringExtra("secondData"));
				secondColumn = new JSONArray();
				// Each returned entry becomes {column:{columnName,columnType}, value:[...]}, e.g.
				// a value of ["a","b"] gives value:["a","b"].
				for (int i = 0; i < secondList.size(); i++) {
					JSONObject mapColumn = new JSONObject();
					JSONObject mapValue = new JSONObject();
					JSONArray listValue = new JSONArray();
					try {
						mapColumn.put("columnName", secondList.get(i).get("columnName"));
						mapColumn.put("columnType", secondList.get(i).get("columnType"));
						// If value does not parse as a JSON array, listValue stays empty and the
						// entry is still added.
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
				// Reloads from offset 0 using the new extra-column filter.
				onRefresh();
			}
		}
	}
}
