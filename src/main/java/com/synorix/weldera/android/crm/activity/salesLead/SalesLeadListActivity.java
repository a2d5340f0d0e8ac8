/*
 * Shows a paged list of sales leads fetched from the server, with a spinner of server-defined
 * views as a filter, a keyword search, and extra column conditions chosen in SecondColumnActivity.
 * dealProcessLogic builds the request from paramstr or secondColumn, the offset hasLoadNum and
 * filterVal. Its callback refills spinner_list, appends rows to list and stores count, then calls
 * defineView, which formats row titles and calls FillingBody to bind both adapters. Refresh,
 * search, spinner change and column conditions all reset hasLoadNum to 0 before requesting, while
 * load-more keeps it so rows are appended.
 */
package com.synorix.weldera.android.crm.activity.salesLead;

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

/**
 * 销售线索列表的activity
 *
 */
public class SalesLeadListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, SearchBarWidget.SearListener_ {
    private EditText searchEditText;//头部搜索文本框
    private TextView list_text_right;
    private ListBodyAdapter salesleadBodyAdapter;
    /**
     * True when the screen is opened with the "type" extra; dealProcessLogic then hides the
     * spinner and skips the request, and defineView flips it back to false once.
     */
    private Boolean type;//列表是否存在标记
    private Handler mHandler;
    private List<Map<String, String>> list;//list列表
    private List<Map<String, String>> spinner_list;//列表上下拉框
    /**
     * Total rows reported by the server; FillingBody enables load-more only while it exceeds
     * hasLoadNum.
     */
    private int count;
    private int hasLoadNum = 0;//已加载条数
    private String paramstr = "";//list搜索条件参数
    private Spinner list_spinner_left;
    private SimpleAdapter sp_adapter_l;
    /**
     * Swallows the selection callback fired when the adapter or selection is set from code, so
     * only a real user pick reloads the list.
     */
    private Boolean init_spinner_l = true;
    private Map<String, String> checklist;
    private String checklist_l;
    private String filterVal = "";//spinner筛选值
    boolean refresh = false;//用来记录用了下拉刷新
    /**
     * Spinner index of the current filter; -1 makes FillingBody fall back to index 0.
     */
    private int num_l = 0;
    private XListView mListView;//list 布局
    /**
     * Conditions returned by SecondColumnActivity, each entry shaped
     * {"column":{"columnName","columnType"},"value":[...]}.
     */
    private JSONArray secondColumn;
    private List<Map<String, String>> secondList;
    /**
     * When true, the request sends secondColumn with an empty paramstr instead of the search text.
     */
    private boolean secondType = false;
    private final int SECONDCOLUMN_CODE = 100;
    int iii = 0;//只在第一次获得焦点时重设中间区域高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // searchEditText and function_button are used right after this call, so they must already
        // be assigned by findViewById when it returns.
        super.onCreate(savedInstanceState);
        ((ImageView) function_button.getChildAt(0))
                .setImageResource(R.drawable.newsearch);
        list = new ArrayList<Map<String, String>>();
        spinner_list = new ArrayList<Map<String, String>>();
        mHandler = new Handler();//实例化Handler
        searchEditText.setHint(getString(R.string.search) + in_map.get("salesLead"));
    }

    @Override
    protected Context getContext() {
        // context is set here because findViewById passes it to SharedPrefUtil when restoring the
        // saved filter.
        context = this;
        return this;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list_c);
    }

    @Override
    protected void findViewById() {
        type = getIntent().getBooleanExtra("type", false);
        // The dialog opened for the first load is closed in FillingBody once rows are bound.
        if (type == false) {
            showProgressDialog(getString(R.string.dialog_text));
        }
        in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);//底部新建搜索等按钮的布局
        bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
                R.id.bottom_right);
        bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
                R.id.bottom_left);
        list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);//下拉列表框
        list_text_right = (TextView) findViewById(R.id.list_text_right);
        // The column-condition button is hidden when the second_column resource is "f".
        if (getString(R.string.second_column).equals("f")) {
            list_text_right.setVisibility(View.GONE);
        }
        mainBody = (RelativeLayout) findViewById(R.id.main_body);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
                R.id.back);//头部返回按钮
        function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(
                R.id.function_button);//头部功能按钮
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
                R.id.title_name);//头部模块名称
        tv.setText(in_map.get("salesLead"));
        SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
        sbw.setSearListener_(this);
        searchEditText = (EditText) sbw.findViewById(R.id.search_text);//搜索文本框

        // Restores the filter value that the spinner listener saved under this key, so the last
        // chosen view is requested again.
        checklist_l = SharedPrefUtil.getShareMsgByName(
                context, "checklist_info", "SalesLeadListActivity_l");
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
        // The "type" launch path shows nothing here; the flag is only cleared so later loads take
        // the normal path.
        if (type == true) {
            type = false;//更换type的值，以便其他判定
        } else {
            // An empty spinner_list means the server answered noView, so an error image replaces
            // the list.
            if (spinner_list.size() > 0) {
                for (Map<String, String> mp : list) {
                    // Builds the row title from company and name, with two spaces only when both
                    // are present: company "Acme", name "Li" gives "Acme  Li"; company only gives
                    // "Acme". Rows loaded earlier are formatted again with the same result.
                    mp.put("myName", (JsonParser.getMapStr(mp, "company")
                            + (JsonParser.getMapStr(mp, "company").equals("")
                            || JsonParser.getMapStr(mp, "name").equals("") ? "" : "  ")
                            + JsonParser.getMapStr(mp, "name")));
                }
                // num_l comes from JsonParser.toNum for checklist_l against spinner_list; on -1
                // filterVal is left as it was.
                num_l = JsonParser.toNum(checklist_l, spinner_list);
                if (num_l != -1) {
                    filterVal = checklist_l;
                }
                FillingBody();
            } else {
                super.addImage(mainBody, R.drawable.check_errer, true);
            }
        }
    }

    @Override
    protected void setListener() {
        in.setOnClickListener(this);//底部新建按钮监听
        bottom_right.setOnClickListener(this);//底部搜索按钮监听
        bottom_left.setOnClickListener(this);//底部主页按钮监听
        back.setOnClickListener(this);//头部返回按钮监听
        function_button.setOnClickListener(this);//头部功能按钮监听
        list_text_right.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(mETCommentContent);

        //spinner点击监听
        list_spinner_left.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Styles the shown selection as a single ellipsized line with 5dp left padding.
                TextView tv = (TextView) view;
                tv.setSingleLine(true);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setPadding(
                        AboutPhone.dip2px(context, 5), 0, 0, 0);
                // The first callback comes from setting the adapter, not from the user, so it is
                // only consumed.
                if (init_spinner_l == true) {
                    init_spinner_l = false;
                } else {
                    showProgressDialog(getString(R.string.dialog_text));//开启加载等待动画
                    // Paging restarts at offset 0 and old rows are cleared before the new view is
                    // requested; load-more is disabled so an empty list cannot trigger paging.
                    hasLoadNum = 0;
                    list.clear();
                    if (null != salesleadBodyAdapter)
                        salesleadBodyAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(false);//标志不允许进入下拉刷新及上拉加载更多
                    filterVal = spinner_list.get(position).get("id");  //保存选择的value值
                    checklist = new HashMap<String, String>();
                    checklist.put("SalesLeadListActivity_l", filterVal);
                    // Saved so findViewById restores this filter the next time the screen opens.
                    SharedPrefUtil.saveShareMsg(context,
                            "checklist_info", checklist);//向SharedPreferences中保存spinner的value值
                    // Changing the view drops the column conditions from the request, though
                    // secondColumn itself is kept.
                    secondType = false;
                    dealProcessLogic();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //获取网络数据数据，解析处理
    @Override
    protected void dealProcessLogic() {
        // In the "type" path no request is sent; defineView runs at once.
        if (type == true) {
            list_spinner_left.setVisibility(View.INVISIBLE);
            defineView();
        } else {
            list_spinner_left.setVisibility(View.VISIBLE);
            ykRequest.setContext(context);
            // Column conditions and keyword search are exclusive: with conditions the keyword is
            // sent empty, otherwise the conditions are sent as an empty array.
            if (secondType == true) {
                params.put("paramstr", "");
                params.put("secondColumn", secondColumn.toString());
            } else {
                params.put("paramstr", paramstr);
                params.put("secondColumn", "[]");
            }
            // Offset of the next page: 0 on a fresh load, or the number of rows already shown,
            // e.g. 20 after a first page of 20.
            params.put("hasLoadNum", hasLoadNum);//已加载条数
            params.put("filterVal", filterVal);//筛选器筛选的值
            checklist_l = filterVal;
            ykRequest.setParams(params);
            ykRequest.setUrl(R.string.salesLead_applist);
            getDataFromServer(ykRequest, new DataCallback<Object>() {
                @Override
                public void processData(Object resultObject, boolean resultBoolean) {//网络回调的方法
                    try {
                        String model_auth = new JSONObject(resultObject.toString()).getString("resultData_for_app");
                        // noView clears spinner_list, which makes defineView show the error image;
                        // list and count are left unchanged.
                        if (model_auth.equals("noView")) {//返回标志为noview，说明没有可用数据
                            spinner_list.clear();
                        } else {
                            JSONArray ja = new JSONArray();//创建jsonarray对象
                            ja = (JSONArray) JsonParser.parserJsonData(resultObject.toString(),
                                    "viewlist");//获取viewlist
                            if (spinner_list.size() > 0) {
                                spinner_list.clear();
                            }
                            spinner_list.addAll(JsonParser.getlistForJson(ja.toString()));//转换为list

                            num_l = 0;
                            if (new JSONObject(resultObject.toString()).getString("resultData_for_app").equals("hasDeleted")) {
                                num_l = -1;
                            } else {
                                // With no saved filter, the first view returned by the server
                                // becomes the current one.
                                if ("".equals(filterVal)) {
                                    checklist_l = spinner_list.get(0).get("id");
                                } else {
                                    checklist_l = filterVal;
                                }
                            }

                            JSONArray ja1 = new JSONArray();//创建jsonarray对象
                            ja1 = (JSONArray) JsonParser.parserJsonData(resultObject.toString(),
                                    "mbllist");//获取mbllist
                            // On pull-to-refresh the old rows are cleared only once the response
                            // arrives, so they stay visible while it loads.
                            if (refresh) {//下拉刷新的处理方式
                                list.clear();
                                refresh = false;
                            }
                            //然后将转换后的list添加到list中
                            list.addAll(JsonParser.getlistForJson(ja1.toString()));
                            // count must arrive as an integer, or the cast fails.
                            count = (Integer) JsonParser.parserJsonData(resultObject.toString(), "count");
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the refresh and load-more indicators are stopped and
                        // defineView is skipped, so the list keeps its old rows.
                        e.printStackTrace();
                        onLoad();
                        return;
                    }
                    defineView();//走最后一步 defineview
                }
            }, "");
        }
    }

    //点击监听相关事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_left:// 底部返回首页按钮
                toHomeActivity();// 返回首页
                break;
            case R.id.bottom_right:
                popupSearch = super.showSearch(this, v);
                break;
            case R.id.list_text_right:// 列表管理按钮
                intent = new Intent(this, SecondColumnActivity.class);
                intent.putExtra("ModulName", "salesLead");
                intent.putExtra("secondColumn", secondColumn.toString());
                // The chosen conditions come back in onActivityResult under SECONDCOLUMN_CODE.
                startActivityForResult(intent, SECONDCOLUMN_CODE);
                break;
            case R.id.back:// 头部返回按钮
                finish();
                break;
            case R.id.in:// 底部新建按钮
                // Shows the button as pressed while the quick-new dialog is open; the cancel
                // listener restores it.
                in.setBackgroundResource(R.drawable.bottom_in_);
                fastNewDialog = super.showFastNew(this);
                fastNewDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                in.setBackgroundResource(R.drawable.bottom_in);
                            }
                        });
                break;
            case R.id.function_button:
                startActivity(new Intent(this, SalesLeadAddActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // resetCenterHeight runs only on the first focus change, when the layout has been
        // measured.
        if (iii == 0) {
            iii++;
            super.resetCenterHeight(mainBody);
        }

    }

    public void FillingBody() {
        // The spinner adapter is created once over spinner_list; later loads refill that list in
        // place and reattach the same adapter.
        if (sp_adapter_l == null) {
            sp_adapter_l = new SimpleAdapter(this, spinner_list,
                    R.layout.layout_list_spinner_item,
                    new String[]{"title"},
                    new int[]{R.id.spinner_title});
            list_spinner_left.setAdapter(sp_adapter_l);
            list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
        } else {
            // Reattaching the adapter fires a selection callback, so the flag is set again to keep
            // it from starting another load.
            init_spinner_l = true;
            list_spinner_left.setAdapter(sp_adapter_l);
            if (num_l == -1) {
                list_spinner_left.setSelection(0);
            } else {
                list_spinner_left.setSelection(num_l);
            }
        }
        // The adapter is null on the first load and after a search or search cancel, so it is
        // rebuilt with the current paramstr.
        if (null == salesleadBodyAdapter) {
            salesleadBodyAdapter = new ListBodyAdapter(this, list,
                    paramstr, "myName", mListView.getHeight());
            mListView.setAdapter(salesleadBodyAdapter);
            mListView.smoothScrollToPosition(0);
            mListView.setXListViewListener(this);
            mListView.setOnItemClickListener(itemClick);
            AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Loads more only when scrolling stops on the last row, the server has more
                    // rows, and at least one page is already shown.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == (view.getCount() - 1)
                            && count > hasLoadNum
                            && hasLoadNum > 0) {//未全部加载
                        // Zeroing count stops further idle events from requesting the same page
                        // again; the response sets it again.
                        count = 0;
                        onLoadMore();
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            };
            mListView.setOnScrollListener(loadListener);
        } else {
            salesleadBodyAdapter.notifyDataSetChanged();
        }
        // The row count becomes the offset for the next page; it is taken before any empty-state
        // placeholder is added.
        hasLoadNum = list.size();//记录已加载的条数
        if (this.count > hasLoadNum) {
            mListView.setPullLoadEnable(true);//标志进入下拉刷新及上拉加载更多
        } else {
            mListView.setPullLoadEnable(false);
        }
        closeProgressDialog();
        onLoad();
        if (list != null && list.size() > 0) {
            mListView.setBackgroundResource(R.color.main_bgc);
        } else {
            // A null entry marks the empty state; onRefresh and the item click listener both check
            // for it.
            list.add(null);
            salesleadBodyAdapter.notifyDataSetChanged();
        }
    }

    private void onLoad() {
        if (null != mListView) {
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
        // A null first row means nothing is on screen, so the loading dialog is shown.
        if (list.size() > 0 && list.get(0) == null) {
            showProgressDialog(getString(R.string.dialog_text));//开启加载等待动画
        }
        dealProcessLogic();
    }

    @Override
    public void onLoadMore() {
        // Keeps hasLoadNum and leaves refresh false, so the response is appended after the current
        // rows.
        dealProcessLogic();
    }

    /**
     * 搜索事件
     */
    private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                showProgressDialog(getString(R.string.dialog_text));//开启加载等待动画
                // The keyword is sent by the next request and passed to the rebuilt adapter.
                paramstr = v.getText().toString();
                salesleadBodyAdapter = null;//保证搜索的时候一定会重新绘制Listview
                hideKeyboard();
                secondType = false;
                onRefresh();
            }

            return false; //返回false是不会关闭软键盘的,反之则会关闭
        }
    };

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.clearFocus();
        searchEditText.setFocusable(false);
    }

    @Override
    public void onSearChancel() {
        paramstr = "";
        // The rows are cleared and the old adapter notified before it is dropped, so the screen
        // empties at once.
        list.clear();
        if (null != salesleadBodyAdapter) {
            salesleadBodyAdapter.notifyDataSetChanged();
        }
        salesleadBodyAdapter = null;
        searchEditText.setText("");
        hideKeyboard();
        onRefresh();
        super.showProgressDialog(getString(R.string.dialog_text));
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are offset by one: position 0 is skipped, position n maps to list entry
            // n-1, and the null empty-state row is ignored.
            if (position != 0 && list.get(position - 1) != null) {
                Intent intent = new Intent(SalesLeadListActivity.this, SalesLeadViewActivity.class);
                intent.putExtra("id", list.get(position - 1).get("id"));//线索的id
                SalesLeadListActivity.this.startActivity(intent);
                hideKeyboard();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SECONDCOLUMN_CODE) {
                showProgressDialog(getString(R.string.dialog_text));
                // The returned flag decides whether the next request uses these conditions.
                secondType = data.getBooleanExtra("type", false);
                secondList = JsonParser.getlistForJson(data.getStringExtra("secondData"));
                secondColumn = new JSONArray();
                // Each returned entry is rebuilt, e.g. columnName, columnType and value "[\"a\"]"
                // become {"column":{"columnName":..,"columnType":..},"value":["a"]}.
                for (int i = 0; i < secondList.size(); i++) {
                    JSONObject mapColumn = new JSONObject();
                    JSONObject mapValue = new JSONObject();
                    JSONArray listValue = new JSONArray();
                    try {
                        mapColumn.put("columnName", secondList.get(i).get("columnName"));
                        mapColumn.put("columnType", secondList.get(i).get("columnType"));
                        // value must be a JSON array string; if parsing fails, the empty array
                        // created above is sent for that column.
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
                // Reloads from offset 0 so the list shows only rows matching the new conditions.
                onRefresh();
            }
        }
    }
}
