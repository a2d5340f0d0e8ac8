/*
 * Shows one parent record's child list for the sub-module selected by "position", loading rows
 * from the server in pages and opening detail or add screens for them. dealProcessLogic builds the
 * request in initUrl, appends the parsed rows to list and calls defineView, which redraws and sets
 * paging from count and hasLoadNum. The sub-modules parsed from the "sonmodu" extra drive a
 * fade-in navigation overlay and left/right swipes; choosing a sibling finishes this screen and
 * starts that sibling's ChildViewActivity, looked up by a class name built from its key. For the
 * customer module a spinner switches choose_type and reloads from the first page.
 */
package com.synorix.weldera.android.crm.activity.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListFunctionAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.XListView_function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductChildViewActivity extends BaseActivity implements View.OnClickListener,
        XListView_function.IXListViewListener_ {
    private String TAG = "ProductChildViewActivity";

    private LinearLayout mainBody;
    private XListView_function mListView;
    /**
     * Total row count reported by the server's "count" field. It is compared with hasLoadNum to
     * decide whether more pages exist.
     */
    private int count;

    /**
     * Sent as the "hasLoadNum" request parameter. It is reset to 0 on refresh and on a spinner
     * change, so the next response starts the list over.
     */
    private int hasLoadNum = 0; // 已经请求出来多少条

    /**
     * Server rows. When a load leaves it empty, one null placeholder is added. List positions are
     * one higher than indices here, because position 0 is never opened.
     */
    private List<Map<String, String>> list;
    private List<Map<String, String>> functionList;
    private ListFunctionAdapter listFunctionAdapter;

    private Handler mHandler;
    /**
     * id, mainName and mainModul are taken from the intent only while still null, so they keep
     * their values if findViewById runs again.
     */
    private String id;
    private String mainName;
    private String mainModul;

    private Spinner list_spinner_left;
    private SimpleAdapter sp_adapter_l;
    private List<Map<String, String>> spinner_list_a;
    /**
     * Keys for ListFunctionAdapter. initUrl sets them before the first request, and the adapter is
     * only created after a response arrives.
     */
    private String[] valueName;
    /**
     * Sibling sub-modules parsed from the "sonmodu" extra. Each map holds a "key" that builds
     * class names and a "value" shown as a title; num indexes into it.
     */
    private List<Map<String, String>> sonmodullist;
    private ListView navigation_list;
    private SimpleAdapter sa;
    private Intent intent;

    private ImageView navigation_button;
    /**
     * -1 means "position" has not been read from the intent yet.
     */
    private int num = -1;
    /**
     * The spinner position plus one ("1" or "2"). It is sent only when mainModul is "customer".
     */
    private String choose_type = "1";
    /**
     * Swallows the spinner's first selection callback, so setting up the spinner does not trigger
     * a reload.
     */
    private Boolean init_spinner_l = true;
    private String sonmodu;

    private String class_name = "";

    /**
     * Shared fade-out and fade-in used by toShow and toDismiss. Each of those methods sets its own
     * duration (300 or 200 ms) before starting.
     */
    Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
    Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1);

    /**
     * Set by onRefresh so that the next successful response replaces list instead of appending to
     * it.
     */
    boolean refresh = false;
    /**
     * Counts window-focus events so that resetCenterHeight runs only on the first one.
     */
    int iii = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        function_button.removeAllViews();

        list = new ArrayList<Map<String, String>>();

        mHandler = new Handler();

        // Needs sonmodullist, navigation_button and mainModul to be set by findViewById already.
        // The navigation button is hidden when there are no siblings to switch to.
        if (sonmodullist.size() > 0) {
            initNavigation(sonmodullist, "value");
        } else {
            navigation_button.setVisibility(View.GONE);
        }

        // In the business module the header button is replaced by a green "选择产品" label. A click on
        // it opens ProductCheckActivity in onClick.
        if (mainModul.equals("business")) {
            function_button.removeAllViews();
            function_button.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);

            TextView lineTv = new TextView(context);
            lineTv.setText("选择产品");
            lineTv.setTextColor(Color.rgb(0, 208, 47));
            lineTv.setGravity(Gravity.CENTER);
            function_button.addView(lineTv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        super.showProgressDialog(getString(R.string.dialog_text));
    }

    @Override
    protected Context getContext() {
        // Stores this activity in the shared context field as well as returning it.
        context = this;
        return context;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_function);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void findViewById() {

        intent = getIntent();

        if (id == null) {
            id = intent.getStringExtra("id");
        }

        if (mainName == null) {
            mainName = intent.getStringExtra("name");
        }

        if (mainModul == null) {
            mainModul = intent.getStringExtra("mainModul");
        }

        // num keeps its value once set; "position" falls back to 0 when the extra is absent.
        if (num == -1) {
            num = intent.getIntExtra("position", 0);
        }

        if (functionList == null) {
            functionList = super.initfunction(mainModul);
        }

        if (sonmodullist == null) {
            // The raw sonmodu string is kept so toIn and itemClickMain can forward it unchanged to
            // the next screen.
            try {
                sonmodu = intent.getStringExtra("sonmodu");
                sonmodullist = JsonParser.toFunction(context, JsonParser.getJsonForArraylist(sonmodu), in_map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        in = (Button) this.findViewById(R.id.to_bottom).findViewById(R.id.in);
        bottom_right = (Button) this.findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
        bottom_left = (Button) this.findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);

        mainBody = (LinearLayout) findViewById(R.id.main_body);
        back = (LinearLayout) this.findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout) this.findViewById(R.id.to_hand).findViewById(R.id.function_button);

        list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
        TextView tv = (TextView) this.findViewById(R.id.to_hand).findViewById(R.id.title_name);
        // The title is set only when num is a valid index into sonmodullist. "position" defaults to 0.
        if (num < sonmodullist.size()) {
            tv.setText(sonmodullist.get(num).get("value"));
        }

        mListView = (XListView_function) findViewById(R.id.list_function);

        navigation_list = (ListView) findViewById(R.id.navigation_list);

        navigation_button = (ImageView) findViewById(R.id.navigation_button);

    }

    @Override
    protected void defineView() {

        // The first call creates the adapter and wires the list. Later calls, made after each
        // response, only tell the adapter that list changed.
        if (listFunctionAdapter == null) {
            listFunctionAdapter = new ListFunctionAdapter(context, list, mListView.getHeight(), valueName);
            mListView.setXListViewListener(this);

            mListView.setAdapter(listFunctionAdapter);

            mListView.setOnItemClickListener(itemClick);

            AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                        // Loads more only when idle at the last row, the server reports more rows
                        // than are loaded, and at least one page has already been loaded.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滚动到最底部

                            // 加载更多
                            if (count > hasLoadNum && hasLoadNum > 0) {
                                // Zeroing count blocks another idle scroll from firing a second
                                // request before the response sets count again. For example, with
                                // count 45 and hasLoadNum 20 one load starts; then 0 > 20 fails
                                // until new data arrives.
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
            listFunctionAdapter.notifyDataSetChanged();
        }

        // Read after the new rows are appended, so it becomes the offset for the next page.
        hasLoadNum = list.size();// 已经加载出来多少条
        // With count 45 and 20 rows, pull-to-load stays enabled. With count 20 and 20 rows, it is
        // disabled.
        if (count > hasLoadNum) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
        // Stops the refresh and load-more indicators that started this request.
        onLoad();

        if (list != null && list.size() > 0) {
            mListView.setBackgroundResource(R.color.main_bgc);
        } else {
            // The null placeholder gives the empty list one row. itemClick ignores null rows, so
            // it cannot be opened.
            list.add(null);
            listFunctionAdapter.notifyDataSetChanged();
        }

    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Position 0 is skipped and position - 1 indexes list; position 1 opens list.get(0).
            if (position != 0 && list.get(position - 1) != null) {
                itemClickMain(position);
            }
        }
    };

    @Override
    protected void setListener() {
        in.setOnClickListener(this);
        bottom_right.setOnClickListener(this);
        bottom_left.setOnClickListener(this);
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
        navigation_button.setOnClickListener(this);

        // Selections are handled by onItemSelectedListener, which ignores the first callback.
        list_spinner_left.setOnItemSelectedListener(onItemSelectedListener);

    }

    @Override
    protected void dealProcessLogic() {

        mListView.setOnTouchListener(null);

        // initUrl must run first, because it puts the current hasLoadNum and choose_type into
        // params before the request is sent.
        initUrl();
        super.getDataFromServer(ykRequest, new BaseActivity.DataCallback<Object>() {

            @Override
            public void processData(Object resultObject, boolean resultBoolean) {
                try {
                    JSONArray jsonobj = new JSONArray();

                    // "count" and "mbllist" are read from the same response text. count drives
                    // paging and mbllist holds the rows.
                    count = (Integer) JsonParser.parserJsonData(resultObject.toString(), "count");
                    jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mbllist");

                    // The old rows are cleared only after both fields parse, so a malformed
                    // response leaves the current list on screen.
                    if (refresh) {
                        list.clear();
                        refresh = false;
                    }

                    list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoad();
                    return;
                }

                defineView();
            }
        }, "");

    }

    private void initUrl() {

        ykRequest.setContext(context);

        // params is shared, so each call overwrites id and hasLoadNum with the current values.
        params.put("id", id);
        params.put("hasLoadNum", hasLoadNum);
        ((View) list_spinner_left.getParent()).setVisibility(View.GONE);

        valueName = new String[]{"name"};

        // The two spinner entries are built once. Their labels combine "跟进中的" or "已成交的" with
        // in_map's "product" label.
        if (spinner_list_a == null) {
            spinner_list_a = new ArrayList<Map<String, String>>();

            Map<String, String> map = new HashMap<String, String>();
            map.put("value", "跟进中的" + in_map.get("product"));
            spinner_list_a.add(map);

            map = new HashMap<String, String>();
            map.put("value", "已成交的" + in_map.get("product"));
            spinner_list_a.add(map);

            sp_adapter_l = new SimpleAdapter(this, spinner_list_a, R.layout.layout_list_spinner_item,
                    new String[]{"value"}, new int[]{R.id.spinner_title});
            list_spinner_left.setAdapter(sp_adapter_l);

        }

        if ("customer".equals(mainModul)) {
            params.put("choose_type", choose_type);
            ((View) list_spinner_left.getParent()).setVisibility(View.VISIBLE);
        }

        ykRequest.setUrl(R.string.product_appsonlist);
        ykRequest.setParams(params);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the navigation button first closes the navigation overlay, if it is
        // open.
        if (v.getId() != R.id.navigation_button) {
            toDismiss();
        }
        switch (v.getId()) {
            case R.id.in:
                in.setBackgroundResource(R.drawable.bottom_in_);
                // 底部弹出新建窗口
                fastNewDialog = super.showFastNew(this);
                fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        in.setBackgroundResource(R.drawable.bottom_in);
                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            case R.id.bottom_left:
                toHomeActivity();
                break;

            case R.id.bottom_right:
                // 底部弹出搜索栏
                popupSearch = super.showSearch(this, v);
                break;

            case R.id.function_button:
                if (mainModul.equals("business")) {
                    intent = new Intent(context, ProductCheckActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", mainName);
                    startActivity(intent);
                } else {
                    // Opens the add screen of the current sub-module. The class name is
                    // activity.<key>.<toUpperCaseFirstOne(key)>AddActivity, but both activity keys
                    // share ActivityAddActivity.
                    String str = sonmodullist.get(num).get("key");

                    if (str.equals("undoneActivity") || str.equals("doneActivity")) {
                        class_name = "com.synorix.weldera.android.crm.activity.activity.ActivityAddActivity";
                    } else {
                        class_name = "com.synorix.weldera.android.crm.activity." + str + "."
                                + toUpperCaseFirstOne(str) + "AddActivity";
                    }

                    Class cls = null;
                    try {
                        cls = Class.forName(class_name);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        // If the built class name does not exist, nothing is started.
                        break;
                    }
                    context.startActivity(new Intent(context, cls));
                }
                break;

            case R.id.appview_text_1:
                intent = new Intent(context, CustomerViewActivity.class);
                // The clicked view's tag holds the customer id passed to CustomerViewActivity.
                intent.putExtra("id", v.getTag().toString());
                startActivity(intent);
                break;

            case R.id.navigation_button:
                if (sonmodullist != null && sonmodullist.size() > 0) {
                    toShow();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window gains focus again after dialogs and returning screens; iii limits the height
        // reset to the first time.
        if (iii == 0) {
            iii++;
            super.resetCenterHeight(mainBody);
        }
    }

    private void initNavigation(List<Map<String, String>> lists, String titleName) {
        // The adapter is bound only once. The overlay uses a translucent black background (alpha
        // 150).
        if (sa == null) {
            sa = new SimpleAdapter(this, lists, R.layout.layout_navigation_item, new String[]{titleName},
                    new int[]{R.id.navigation_title});
            navigation_list.setAdapter(sa);
            navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
            navigation_list.setOnItemClickListener(function_itemClick);
        }
    }

    // 功能界面移动
    AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long ids) {
            toDismiss();

            // toDismiss runs first, so the overlay fades out before toIn replaces this screen.
            toIn(position);
        }
    };

    private void toDismiss() {
        // navigation_button is GONE only while the overlay is open, which toShow sets; otherwise
        // this does nothing.
        if (navigation_button.getVisibility() == View.GONE) {
            alphaAnimation.setDuration(200);
            alphaAnimation_.setDuration(200);
            // Removing the click listener stops taps during the fade-out from opening another
            // sibling. toShow sets the listener back.
            navigation_list.setOnItemClickListener(null);
            navigation_list.setVisibility(View.GONE);
            navigation_list.startAnimation(alphaAnimation);

            // alphaAnimation is shared with toShow, so this listener replaces toShow's; when the
            // list finishes fading out, the button fades back in.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navigation_button.setVisibility(View.VISIBLE);
                    navigation_button.startAnimation(alphaAnimation_);
                }
            });
        }
    }

    private void toShow() {
        alphaAnimation.setDuration(300);
        alphaAnimation_.setDuration(300);
        // Hides the button first; the overlay list appears and regains its click listener only
        // when that fade-out ends.
        navigation_button.setVisibility(View.GONE);
        navigation_button.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navigation_list.setOnItemClickListener(function_itemClick);
                navigation_list.setVisibility(View.VISIBLE);
                navigation_list.startAnimation(alphaAnimation_);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open overlay and otherwise finishes. false is returned for every key,
            // including back after it has been handled.
            if (navigation_list.getVisibility() == View.VISIBLE) {
                toDismiss();
            } else {
                finish();
            }
        }
        return false;
    }


    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Styles the selected spinner text as one left-padded line, cut off with an ellipsis
            // at the end.
            TextView tv = (TextView) view;
            tv.setSingleLine(true);

            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
            if (init_spinner_l) {
                init_spinner_l = false;
            } else {
                toDismiss();
                showProgressDialog(getString(R.string.dialog_text));
                // Position 0 gives "1" and position 1 gives "2". Paging restarts from 0 and the
                // rows are cleared here, so refresh is not needed.
                choose_type = String.valueOf(position + 1);
                hasLoadNum = 0;
                list.clear();
                if (listFunctionAdapter != null) {
                    listFunctionAdapter.notifyDataSetChanged();
                }
                // Pull-to-load stays off until defineView sees the new count.
                mListView.setPullLoadEnable(false);
                dealProcessLogic();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void onLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            // Shows "刚刚" as the last refresh time.
            mListView.setRefreshTime("刚刚");
            mListView.setToT();
        }
    }

    @Override
    public void onRefresh() {
        hasLoadNum = 0;

        // The current rows stay visible until a successful response clears them.
        refresh = true;

        // The progress dialog appears only in the empty state, where list holds just the null
        // placeholder.
        if (list.size() > 0 && list.get(0) == null) {
            super.showProgressDialog(getString(R.string.dialog_text));
        }
        dealProcessLogic();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page, using the current hasLoadNum as the offset.
        dealProcessLogic();
    }

    /**
     * Transition used by toIn. The swipe handlers set it, so an overlay pick reuses whichever
     * direction was set last.
     */
    int push_in = R.anim.push_left_in;
    int push_out = R.anim.push_left_out;

    private void toIn(int num) {

        // The sibling's class is activity.<key>.<toUpperCaseFirstOne(key)>ChildViewActivity. Both
        // activity keys live in the shared "activity" package.
        String str = sonmodullist.get(num).get("key");

        if (str.equals("undoneActivity") || str.equals("doneActivity")) {
            class_name = "com.synorix.weldera.android.crm.activity.activity."
                    + toUpperCaseFirstOne(str) + "ChildViewActivity";
        } else {
            class_name = "com.synorix.weldera.android.crm.activity." + str + "."
                    + toUpperCaseFirstOne(str) + "ChildViewActivity";
        }
        Class cls = null;
        try {
            cls = Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // num is updated only after the class is found, so a missing class leaves this screen
        // unchanged.
        this.num = num;
        Intent intent = new Intent(context, cls);

        intent.putExtra("id", id);
        intent.putExtra("sonmodu", sonmodu);
        intent.putExtra("name", mainName);
        intent.putExtra("mainModul", mainModul);
        intent.putExtra("position", num);

        // This screen finishes before the sibling starts, so only one child view remains on the
        // stack. The same extras are forwarded, with the new position.
        finish();
        context.startActivity(intent);

        overridePendingTransition(push_in, push_out);
    }

    /**
     * i is a list position, so row i - 1 is opened. The current sub-module's key chooses the
     * detail screen.
     */
    private void itemClickMain(int i) {
        String str = sonmodullist.get(num).get("key");

        if (str.equals("undoneActivity") || str.equals("doneActivity")) {
            class_name = "com.synorix.weldera.android.crm.activity.activity.ActivityViewActivity";
        } else {
            // "stage" rows have no detail screen and are not opened.
            if (str.equals("stage")) {
                return;
            }

            // In the business module the row id is passed as "pid", along with the parent context.
            // This lets ProductChildCheckViewActivity return to the same sub-module.
            if (mainModul.equals("business")) {

                class_name = "com.synorix.weldera.android.crm.activity."
                        + str + ".ProductChildCheckViewActivity";


            } else {
                class_name = "com.synorix.weldera.android.crm.activity."
                        + str + "." + toUpperCaseFirstOne(str) + "ViewActivity";
            }

        }

        Class cls = null;
        try {
            cls = Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(context, cls);

        if (mainModul.equals("business")) {
            intent.putExtra("pid", list.get(i - 1).get("id"));
            intent.putExtra("id", id);
            intent.putExtra("sonmodu", sonmodu);
            intent.putExtra("name", mainName);
            intent.putExtra("mainModul", mainModul);
            intent.putExtra("position", num);
        } else {
            intent.putExtra("id", list.get(i - 1).get("id"));
        }

        context.startActivity(intent);

    }

    @Override
    public void onPushRight() {
        // Swiping right moves to the previous sibling, except at index 0.
        if (num != 0) {

            push_in = R.anim.push_right_in;
            push_out = R.anim.push_right_out;

            toIn(num - 1);
        }

    }

    @Override
    public void onPushLeft() {
        // Swiping left moves to the next sibling. With three sub-modules and num 2, nothing
        // happens.
        if (num + 1 < sonmodullist.size()) {

            push_in = R.anim.push_left_in;
            push_out = R.anim.push_left_out;

            toIn(num + 1);
        }
    }

    @Override
    public void onDismiss() {
        // Closes the navigation overlay, if it is open.
        toDismiss();
    }
}
