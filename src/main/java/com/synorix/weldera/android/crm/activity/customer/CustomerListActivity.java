/*
 * Shows a paged, pull-to-refresh list of customers, filtered by a view picked in a spinner, by
 * free-text search, or by column conditions returned from SecondColumnActivity. Spinner changes,
 * refresh and load-more all reload through dealProcessLogic. It posts hasLoadNum as the offset
 * with the active filter to customer_applist, and its callback refills spinner_list and appends
 * rows to list. defineView and FillingBody then bind both adapters and decide whether more pages
 * remain. The chosen view id is saved in shared preferences and read back in findViewById on the
 * next launch, and each filter change resets the offset to zero before reloading.
 */
package com.synorix.weldera.android.crm.activity.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

/**
 *         <p>类型： 列表</p>
 */
public class CustomerListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, SearchBarWidget.SearListener_{
    
    /**
     * Rows parsed from the response's "mbllist", in load order; when nothing was loaded
     * FillingBody appends a single null entry, which itemClick and onRefresh both check for.
     */
    private ArrayList<Map<String, String>> list;
    private JSONArray secondColumn;
    private Spinner list_spinner_left;
    private TextView list_text_right;
    private Map<String, String> checklist;
    private EditText searchEditText;
    private XListView mListView;
    /**
     * Number of rows already held, sent as the paging offset; zero means the next response starts
     * a fresh list.
     */
    private int hasLoadNum = 0;
    /**
     * Total row count reported by the server; the scroll listener zeroes it while a load-more
     * request is pending.
     */
    private int count;
    private String paramstr = "";
    private ArrayList<Map<String, String>> spinner_list;
    /**
     * init_spinner_l swallows the selection callback fired when the spinner adapter or selection
     * is set by code; type comes from the launching intent and suppresses the first request.
     */
    private Boolean init_spinner_l = true, type;
    /**
     * checklist_l is the view id remembered from preferences or from the last request, filterVal
     * the view id sent to the server.
     */
    private String checklist_l, filterVal = "";
    boolean refresh = false;
    /**
     * Index of checklist_l in spinner_list, with -1 taken as no match.
     */
    private int num_l = 0;
    /**
     * When true, requests send the second-column conditions instead of the search text.
     */
    private boolean secondType = false;
    private List<Map<String, String>> secondList;
    private final int SECONDCOLUMN_CODE = 100;
    private Handler mHandler;
    private ListBodyAdapter customerBodyAdapter;
    private SimpleAdapter sp_adapter_l;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ImageView)function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
        list = new ArrayList<Map<String, String>>();
        spinner_list = new ArrayList<Map<String, String>>();
        mHandler = new Handler();
        searchEditText.setHint(getString(R.string.search) + in_map.get("customer"));
        
    }
    
    @Override
    protected Context getContext() {
        // Also stores this activity in the shared context field, which findViewById passes to
        // SharedPrefUtil.
        context = CustomerListActivity.this;
        return CustomerListActivity.this;
    }
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list_c);
    }
    
    @Override
    protected void findViewById() {
        type = getIntent().getBooleanExtra("type", false);
        // When the intent asks for type, no request is made at first, so no progress dialog is
        // shown either.
        if (!type) {
            showProgressDialog(getString(R.string.dialog_text));
        }
        
        
        in = (Button)findViewById(R.id.to_bottom).findViewById(R.id.in);
        bottom_right = (Button)findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
        bottom_left = (Button)findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
        list_spinner_left = (Spinner)findViewById(R.id.list_spinner_left);
        list_text_right = (TextView)findViewById(R.id.list_text_right);
        // A second_column string resource of "f" turns the second-column filter entry off.
        if (getString(R.string.second_column).equals("f")) {
            list_text_right.setVisibility(View.GONE);
        }
        mainBody = (RelativeLayout)findViewById(R.id.main_body);
        back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
        
        TextView tv = (TextView)findViewById(R.id.to_hand).findViewById(R.id.title_name);
        tv.setText(in_map.get("customer"));
        
        SearchBarWidget sbw = (SearchBarWidget)findViewById(R.id.list_a_search);
        sbw.setSearListener_(this);
        
        searchEditText = (EditText)sbw.findViewById(R.id.search_text);
        
        
        // Restores the view id chosen in an earlier session so the first request is filtered the
        // same way.
        checklist_l = SharedPrefUtil.getShareMsgByName(context, "checklist_info", "CustomerListActivity_l");
        if (checklist_l != null && !"".equals(checklist_l)) {
            filterVal = checklist_l;
        }
        secondColumn = new JSONArray();
    }
    
    @Override
    protected void defineView() {
        if (mListView == null) {
            mListView = (XListView)findViewById(R.id.list_b_xListView);
        }
        // The type case only clears the flag, so the first call binds nothing and a later refresh
        // makes the first real request.
        if (type) {
            type = false;
        } else if (spinner_list.size() <= 0) {
            // No views came back (or the response said "noView"), so an error image is shown
            // instead of the list.
            addImage(mainBody, R.drawable.check_errer, true);
        } else {
            // The selected view is looked up again in the fresh spinner_list; filterVal only takes
            // checklist_l when that id is still present.
            num_l = JsonParser.toNum(checklist_l, spinner_list);
            if (num_l != -1) {
                filterVal = checklist_l;
            }
            FillingBody();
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
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)view).setSingleLine(true);
                ((TextView)view).setGravity(android.view.Gravity.CENTER_VERTICAL);
                ((TextView)view).setLines(1);
                ((TextView)view).setEllipsize(TextUtils.TruncateAt.END);
                ((TextView)view).setPadding(AboutPhone.dip2px(context, 5.0F), 0, 0, 0);
                // Selections made by FillingBody are ignored once; only a user choice resets
                // paging, clears the rows and reloads.
                if (init_spinner_l) {
                    init_spinner_l = false;
                } else {
                    showProgressDialog(getString(R.string.dialog_text));
                    hasLoadNum = 0;
                    list.clear();
                    if (customerBodyAdapter != null) {
                        customerBodyAdapter.notifyDataSetChanged();
                    }
                    // Load-more stays off until FillingBody knows whether the new view has more
                    // rows than were returned.
                    mListView.setPullLoadEnable(false);
                    filterVal = spinner_list.get(position).get("id");
                    
                    // Persisted under "checklist_info"/"CustomerListActivity_l", the same key
                    // findViewById reads on start.
                    checklist = new HashMap<String, String>();
                    checklist.put("CustomerListActivity_l", filterVal);
                    SharedPrefUtil.saveShareMsg(context, "checklist_info", checklist);
                    // Picking a view drops any second-column conditions in favour of the search
                    // text.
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
        // With type set, the spinner is hidden and defineView only clears the flag, so no request
        // is sent.
        if (type) {
            list_spinner_left.setVisibility(View.INVISIBLE);
            defineView();
        } else {
            list_spinner_left.setVisibility(View.VISIBLE);
            ykRequest.setContext(context);
            // Search text and second-column conditions are never sent together: whichever is
            // inactive goes out as an empty string or "[]".
            if (secondType) {
                params.put("paramstr", "");
                params.put("secondColumn", secondColumn.toString());
            } else {
                params.put("paramstr", paramstr);
                params.put("secondColumn", "[]");
            }
            params.put("hasLoadNum", hasLoadNum);
            params.put("filterVal", filterVal);
            // Remembers the filter actually sent so defineView can locate it in the returned
            // views.
            checklist_l = filterVal;
            ykRequest.setParams(params);
            ykRequest.setUrl(R.string.customer_applist);
            getDataFromServer(ykRequest, new DataCallback<Object>() {
                
                @Override
                public void processData(Object paramObject, boolean paramBoolean) {
                    try {
                        // "noView" means no views exist; any other result carries "viewlist",
                        // "mbllist" and "count".
                        if (!new JSONObject(paramObject.toString()).getString("resultData_for_app").equals("noView")) {
                            
                            JSONArray ja = (JSONArray)JsonParser.parserJsonData(paramObject.toString(), "viewlist");
                            if (spinner_list.size() > 0) {
                                spinner_list.clear();
                            }
                            spinner_list.addAll(JsonParser.getlistForJson(ja.toString()));
                            
                            // num_l is set here for "hasDeleted", but defineView recomputes it
                            // from checklist_l before it is used.
                            num_l = 0;
                            if (new JSONObject(paramObject.toString()).getString("resultData_for_app")
                                    .equals("hasDeleted")) {
                                num_l = -1;
                            } else if ("".equals(filterVal)) {
                                // With no stored filter, the first returned view becomes the one
                                // to select.
                                checklist_l = spinner_list.get(0).get("id");
                            } else {
                                checklist_l = filterVal;
                            }
                            
                            JSONArray ja1 = (JSONArray)JsonParser.parserJsonData(paramObject.toString(), "mbllist");
                            // A refresh keeps the old rows on screen until the new page arrives,
                            // then replaces them; a load-more just appends.
                            if (refresh) {
                                list.clear();
                                refresh = false;
                            }
                            list.addAll(JsonParser.getlistForJson(ja1.toString()));
                            count = (Integer)JsonParser.parserJsonData(paramObject.toString(), "count");
                        } else
                        // 无视图
                        {
                            spinner_list.clear();
                        }
                    } catch (JSONException e) {
                        // On a malformed response, only the list's refresh and load-more
                        // indicators are stopped and nothing is bound.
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
            case R.id.bottom_left:
                toHomeActivity();
                break;
            case R.id.bottom_right:
                popupSearch = super.showSearch(this, v);
                break;
            case R.id.list_text_right:
                intent = new Intent(this, SecondColumnActivity.class);
                intent.putExtra("ModulName", "customer");
                intent.putExtra("secondColumn", secondColumn.toString());
                startActivityForResult(intent, SECONDCOLUMN_CODE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.in:
                // Shows the pressed background while the quick-new dialog is open; the cancel
                // listener restores it.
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
                startActivity(new Intent(this, CustomerAddActivity.class));
            default:
                break;
        }
        
    }
    
    int iii = 0;
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain resizes the body, when the window has been laid out.
        if (iii == 0) {
            iii++;
            super.resetCenterHeight(mainBody);
        }
        
    }
    
    // 绑定数据
    public void FillingBody() {
        
        // The spinner adapter wraps spinner_list itself, so later responses refill that list in
        // place and reuse the adapter.
        if (sp_adapter_l == null) {
            sp_adapter_l =
                    new SimpleAdapter(this, spinner_list, R.layout.layout_list_spinner_item, new String[] {"title"},
                            new int[] {R.id.spinner_title});
            list_spinner_left.setAdapter(sp_adapter_l);
            list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
        } else {
            // Setting the adapter again fires onItemSelected, and this flag keeps that call from
            // starting another request.
            init_spinner_l = true;
            list_spinner_left.setAdapter(sp_adapter_l);
            if (num_l == -1) {
                list_spinner_left.setSelection(0);
            } else {
                list_spinner_left.setSelection(num_l);
            }
        }
        // The list adapter is built once per search, since search and cancel null it so the new
        // paramstr reaches it.
        if (customerBodyAdapter == null) {
            customerBodyAdapter = new ListBodyAdapter(this, list, paramstr, "name", mListView.getHeight());
            mListView.setAdapter(customerBodyAdapter);
            
            mListView.smoothScrollToPosition(0);
            mListView.setXListViewListener(this);
            mListView.setOnItemClickListener(itemClick);
            AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
                
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Loads the next page only when idle at the last row, some rows exist
                            // and the server reported more; for example count 45 with hasLoadNum
                            // 20 triggers one request and count becomes 0, so further scrolling
                            // does nothing until the response restores count.
                            if (count > hasLoadNum && hasLoadNum > 0) {
                                // 刷新一次 防止多次加载数据
                                count = 0;
                                onLoadMore();
                            }
                        }
                    }
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
                }
            };
            mListView.setOnScrollListener(loadListener);
        } else {
            customerBodyAdapter.notifyDataSetChanged();
        }
        // The next request's offset equals the rows now held, e.g. 20 after the first page of 20.
        hasLoadNum = list.size();
        
        // Pull-to-load is offered only while the server total exceeds what is held, e.g. 20 of 45.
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
            // An empty result gets one null placeholder row so the adapter still has an entry to
            // show.
            list.add(null);
            customerBodyAdapter.notifyDataSetChanged();
        }
    }
    
    // 单击
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is not a data row, so position p maps to list index p-1; the null
            // placeholder row is also ignored.
            if (position != 0 && list.get(position - 1) != null) {
                Intent intent = new Intent(context, CustomerViewActivity.class);
                intent.putExtra("id", list.get(position - 1).get("id"));
                startActivity(intent);
                hideKeyboard();
            }
        }
    };
    
    /**
     * Ends any running refresh or load-more animation, whether the load succeeded or failed.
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
        // A lone null placeholder means nothing is visible, so a dialog shows progress instead of
        // the empty list.
        if (list.size() > 0 && list.get(0) == null) {
            showProgressDialog(getString(R.string.dialog_text));
        }
        dealProcessLogic();
    }
    
    @Override
    public void onLoadMore() {
        // Uses the offset set by the last FillingBody, so consecutive pages are appended.
        dealProcessLogic();
    }
    
    private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action triggers a new search; returning false leaves the
            // key for the editor's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                showProgressDialog(getString(R.string.dialog_text));
                paramstr = v.getText().toString();
                // Dropping the adapter makes FillingBody build a new one with the new search text.
                customerBodyAdapter = null;
                hideKeyboard();
                secondType = false;
                onRefresh();
            }
            return false;
        }
        
    };
    
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.clearFocus();
        // Making the field unfocusable keeps the keyboard from reopening when the list is touched
        // or reloaded.
        searchEditText.setFocusable(false);
    }
    
    
    @Override
    public void onSearChancel() {
        paramstr = "";
        // Clears the rows and adapter so the unfiltered reload starts from an empty list and a new
        // adapter.
        list.clear();
        if (customerBodyAdapter != null) {
            customerBodyAdapter.notifyDataSetChanged();
        }
        customerBodyAdapter = null;
        searchEditText.setText("");
        hideKeyboard();
        onRefresh();
        super.showProgressDialog(getString(R.string.dialog_text));
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns from the second-column screen leave the current filter
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SECONDCOLUMN_CODE) {
            showProgressDialog(getString(R.string.dialog_text));
            // The returned "type" flag decides whether the next request sends these conditions or
            // the search text.
            secondType = data.getBooleanExtra("type", false);
            secondList = JsonParser.getlistForJson(data.getStringExtra("secondData"));
            secondColumn = new JSONArray();
            // Each entry becomes {"column":{"columnName","columnType"},"value":[...]}; e.g.
            // columnName "a", columnType "t", value "[\"x\"]" gives
            // {"column":{"columnName":"a","columnType":"t"},"value":["x"]}.
            for (int i = 0; i < secondList.size(); i++) {
                JSONObject mapColumn = new JSONObject();
                JSONObject mapValue = new JSONObject();
                JSONArray listValue = new JSONArray();
                try {
                    
                    mapColumn.put("columnName", secondList.get(i).get("columnName"));
                    mapColumn.put("columnType", secondList.get(i).get("columnType"));
                    // If the value string is not a JSON array, the entry is still added with an
                    // empty value array.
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
            // Reloads from offset zero, so the conditions replace the current rows rather than
            // adding to them.
            onRefresh();
        }
        
    }
    
}
