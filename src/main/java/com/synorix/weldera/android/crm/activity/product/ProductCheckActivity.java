/*
 * Lets the user pick up to ten products from a paged, searchable server list and passes the picks
 * to ProductCheckViewActivity. dealProcessLogic posts the current offset (hasLoadNum) and search
 * text (paramstr), appends the returned rows to list and stores the reported total in count.
 * FillingBody then builds the adapter once or refreshes it, sets the offset to the number of
 * loaded rows, and allows further loading while count is larger. Refresh, search submit and search
 * cancel clear list and checks before loading again from offset zero. Tapping a row toggles it in
 * checks, and the confirm button sends every pick on as a JSON array string extra.
 */
package com.synorix.weldera.android.crm.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ProductCheckBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.SearchBarWidget;
import com.synorix.weldera.android.crm.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCheckActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, SearchBarWidget.SearListener_ {
    private String TAG = "ProductCheckActivity";
    /**
     * list holds the loaded rows the adapter shows, with a single null entry standing for an empty
     * result; checks holds the same map objects the user selected, so a value put into a picked
     * map is seen through both lists.
     */
    private List<Map<String, String>> list, checks;
    /**
     * Offset sent to the server; FillingBody sets it to list.size(), so it equals the number of
     * rows already loaded and is zero before the first page.
     */
    private int hasLoadNum = 0;
    private Handler mHandler;
    /**
     * Total row count reported by the server; it is compared with hasLoadNum to decide whether
     * another page exists, and the scroll listener zeroes it just before asking for the next page.
     */
    private int count;
    private XListView mListView;
    private ProductCheckBodyAdapter productCheckBodyAdapter;
    private EditText searchEditText;
    private String paramstr = "";
    private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView paramAnonymousTextView, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
            switch (paramAnonymousInt) {
                // Action id 3 is EditorInfo.IME_ACTION_SEARCH: the typed text becomes the filter
                // and the list reloads from the start.
                case 3:
                    paramstr = paramAnonymousTextView.getText().toString();
                    hideKeyboard();
                    onRefresh();
                    // With the adapter dropped, the next FillingBody call builds a new one that
                    // carries the current paramstr.
                    productCheckBodyAdapter = null;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<Map<String, String>>();
        checks = new ArrayList<Map<String, String>>();
        mHandler = new Handler();
        // Hint is the localized search word followed by the product label from in_map.
        searchEditText.setHint(getString(R.string.search) + in_map.get("product"));
        function_button.removeAllViews();
        function_button.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
        // The header's function button is emptied and given a single "确定" label, which acts as the
        // confirm action in onClick.
        TextView lineTv = new TextView(context);
        lineTv.setText("确定");
        lineTv.setTextColor(Color.rgb(0, 208, 47));
        lineTv.setGravity(Gravity.CENTER);
        function_button.addView(lineTv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }


    /**
     * 返回上下文
     */
    @Override
    protected Context getContext() {
        context = ProductCheckActivity.this;
        return this;
    }

    /**
     * 页面初始化
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list_f);
    }

    /**
     * 获取控件，绑定控件,全局获取
     */

    @Override
    protected void findViewById() {
        mListView = (XListView) findViewById(R.id.list_a_xListView);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
        SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
        sbw.setSearListener_(this);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
        tv.setText(in_map.get("product"));
        searchEditText = (EditText) findViewById(R.id.search_text);
    }

    @Override
    protected void defineView() {
        FillingBody();
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(mETCommentContent);
    }

    /**
     * 逻辑处理
     */

    protected void dealProcessLogic() {
        showProgressDialog(getString(R.string.dialog_text));
        ykRequest.setContext(context);
        // Offset and filter go with every page request, so a load-more call uses the same filter
        // as the first page.
        params.put("hasLoadNum", hasLoadNum);
        params.put("paramstr", paramstr);
        ykRequest.setParams(params);
        ykRequest.setUrl(R.string.product_appchooselist);

        getDataFromServer(ykRequest, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {

                try {
                    // Expected shape: data_for_app is an array whose element 0 holds the rows
                    // under mbllist and element 1 holds count. Malformed JSON still redraws the
                    // rows read so far.
                    JSONObject jsonobj = new JSONObject(paramObject.toString());
                    JSONArray ja = new JSONArray(jsonobj.get("data_for_app").toString());

                    // Rows are appended rather than replaced, which is how later pages extend the
                    // list.
                    jsonobj = new JSONObject(ja.get(0).toString());
                    list.addAll(JsonParser.getlistForJson(jsonobj.get("mbllist").toString()));
                    jsonobj = new JSONObject(ja.get(1).toString());
                    count = Integer.valueOf(jsonobj.get("count").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (count == 0) {
                        // Lets the scroll listener ask for the next page again.
                        count = list.size() + 1;
                    }
                }

                defineView();

            }
        }, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_button:
                // At least one pick is needed; otherwise a toast names the minimum.
                if (checks.size() > 0) {
                    showProgressDialog(getString(R.string.dialog_text));
                    Intent intent = new Intent(ProductCheckActivity.this, ProductCheckViewActivity.class);
                    JSONArray checks_ja = new JSONArray();
                    for (int i = 0; i < checks.size(); i++) {
                        try {
                            // The id and name extras of the intent that opened this screen are
                            // stamped into each picked map, which are the same objects held in
                            // list.
                            checks.get(i).put("businessID", getIntent().getStringExtra("id"));
                            checks.get(i).put("businessName", getIntent().getStringExtra("name"));
                            checks_ja.put(new JSONObject(checks.get(i)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    intent.putExtra("checks", checks_ja.toString());
                    startActivity(intent);
                    // This screen closes once the picks are handed on.
                    finish();
                } else {
                    Toast.makeText(context, getString(R.string.activity_error_check_sizemin) + in_map.get("product"), Toast.LENGTH_SHORT).show();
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
     * On the first call it builds the adapter from list, paramstr, the "name" key and the list
     * view height, and attaches refresh, item click and scroll listeners; later calls only notify.
     * It then enables pull-to-load only while more rows exist: with count 45 and 20 rows loaded it
     * is enabled, and once all 45 are loaded it is disabled.
     */
    public void FillingBody() {
        closeProgressDialog();
        if (productCheckBodyAdapter == null) {
            productCheckBodyAdapter = new ProductCheckBodyAdapter(this, list, paramstr, "name", mListView.getHeight());
            mListView.setAdapter(productCheckBodyAdapter);
            mListView.setXListViewListener(this);
            mListView.setOnItemClickListener(itemClick);
            AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A next page is requested when scrolling stops on the last row, the server
                    // reports more rows than are loaded, and at least one row is loaded; count is
                    // zeroed first so a second idle event before the reply fails the count >
                    // hasLoadNum test and sends no duplicate request.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1 && (count > hasLoadNum) && (hasLoadNum > 0)) {
                        count = 0;
                        onLoadMore();

                    }
                }
            };
            mListView.setOnScrollListener(mOnScrollListener);
        } else {
            productCheckBodyAdapter.notifyDataSetChanged();
        }
        hasLoadNum = list.size();
        if (count > hasLoadNum) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }

        onLoad();

        if (list != null && list.size() > 0) {
            mListView.setBackgroundResource(R.color.main_bgc);
        } else {
            // An empty result gets one null entry for the adapter to draw; onRefresh looks for
            // this placeholder, and item clicks ignore it.
            list.add(null);
            productCheckBodyAdapter.notifyDataSetChanged();
        }

    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Click positions run one ahead of list indices, so position 1 is list entry 0.
            if (list.get(position - 1) != null) {
                // isok is true only for a row not yet picked; for a picked row it has already
                // removed it, so the limit of ten applies to adding only.
                if (isok(position - 1)) {
                    if (checks.size() >= 10) {
                        Toast.makeText(context, getString(R.string.activity_error_check_sizemax), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    checks.add(list.get(position - 1));
                    list.get(position - 1).put("check", "1");
                }
                productCheckBodyAdapter.notifyDataSetChanged();
            }


        }
    };

    /**
     * Looks for the row in checks with Map.equals, so two rows with the same content count as one
     * pick. On a match it removes the pick, marks the row unchecked and returns false; otherwise
     * it returns true.
     */
    private boolean isok(int position) {
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).equals(list.get(position))) {
                checks.remove(i);
                list.get(position).put("check", "0 ");
                return false;
            }
        }
        return true;
    }

    private void onLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            // The pull header shows "刚刚" as the last refresh time.
            mListView.setRefreshTime("刚刚");
            mListView.setToT();
        }
    }

    @Override
    public void onRefresh() {
        hasLoadNum = 0;
        if (list.size() > 0 && list.get(0) == null) {
            showProgressDialog(getString(R.string.dialog_text));
        }
        list.clear();
        if (productCheckBodyAdapter != null) {
            productCheckBodyAdapter.notifyDataSetChanged();
        }
        // A refresh also drops all picks, not only the loaded rows.
        checks.clear();
        dealProcessLogic();
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // Uses the current hasLoadNum as the offset, so the new rows are appended after the ones
        // already shown.
        dealProcessLogic();
    }


    /**
     * Hides the soft keyboard for the search field and takes focus off it.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.clearFocus();
        searchEditText.setFocusable(false);
    }

    @Override
    public void onSearChancel() {
        // Clears the filter and rows and drops the adapter, so the reload builds a new adapter
        // without a search term.
        paramstr = "";
        list.clear();
        if (productCheckBodyAdapter != null) {
            productCheckBodyAdapter.notifyDataSetChanged();
        }
        productCheckBodyAdapter = null;
        searchEditText.setText("");
        hideKeyboard();
        onRefresh();
        super.showProgressDialog(getString(R.string.dialog_text));
    }
}
