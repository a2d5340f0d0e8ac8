/*
 * Shows a paged list of approval-process records for one parent record, and lets the user jump
 * between sibling child modules. Intent extras fill the identifiers, and the sonmodu JSON becomes
 * sonmodullist, which drives the title, the request column keys, the navigation overlay and the
 * swipe targets. dealProcessLogic builds the request parameters and fetches a page; its callback
 * appends the rows to list, or replaces them after a refresh, then calls defineView to bind them
 * and decide whether more can be loaded. Pull-down, pull-up, scrolling to the last row and spinner
 * selection all re-enter dealProcessLogic, while switching module finishes this activity and
 * starts one found by class name.
 */
package com.synorix.weldera.android.crm.activity.approval;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ApprovalProcessChildViewActivity extends BaseActivity implements View.OnClickListener,XListView_function.IXListViewListener_{
    /**
     * Number of rows loaded so far; it is sent as the paging offset and reset to 0 by a refresh or
     * a spinner change.
     */
    private int hasLoadNum = 0;
    /**
     * Index of the current module in sonmodullist; -1 means it has not yet been read from the
     * intent.
     */
    private int num = -1;
    /**
     * Lets the first selection callback of the spinner pass without reloading.
     */
    private Boolean init_spinner_l = true;
    private Intent intent;
    /**
     * Total row count reported by the server, compared with hasLoadNum to decide whether another
     * page exists.
     */
    private int count;
    private Handler mHandler;
    private List<Map<String, String>> list;

    private LinearLayout mainBody;
    private ListView navigation_list;
    private ImageView navigation_button;
    private ListFunctionAdapter listFunctionAdapter;
    private SimpleAdapter sa;
    private Spinner list_spinner_left;
    private XListView_function mListView;
    private List<Map<String, String>> sonmodullist;
    /**
     * Each of these is read from the intent only while still null, so values already held by the
     * instance are kept.
     */
    private String mainModul,cid,oid, id, mainName,cname,sonmodu;
    private String class_name = "";
    /**
     * Keys handed to the adapter, rebuilt in initUrl with the current module's key first.
     */
    private String[] valueName ;
    private List<Map<String, String>> functionList;

    /**
     * Fade-out and fade-in shared by toShow and toDismiss; each call sets new durations and
     * replaces the fade-out listener.
     */
    Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
    Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1.0f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        function_button.setVisibility(View.GONE);
        list = new ArrayList<Map<String, String>>();
        mHandler = new Handler();
        // sonmodullist and navigation_button are only assigned in findViewById; with no sibling
        // modules the overlay is never built and its button is hidden.
        if (sonmodullist.size() > 0) {
            initNavigation(sonmodullist, "value");
        } else {
            navigation_button.setVisibility(View.GONE);
        }
        showProgressDialog(getString(R.string.dialog_text));
    }

    @Override
    protected Context getContext() {
        context = this;
        return this;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_function);
    }

    @Override
    protected void findViewById() {
        intent = this.getIntent();
        if (cid==null){
            cid = intent.getStringExtra("cid");
            oid = intent.getStringExtra("oid");
        }
        if (id==null){
            id = intent.getStringExtra("id");
        }

        if (mainModul == null) {
            mainModul = intent.getStringExtra("mainModul");
        }
        if (mainName==null){
            mainName = intent.getStringExtra("name");
            cname = intent.getStringExtra("cname");
        }
        // A missing position extra defaults to module 0.
        if (num==-1){
            num =intent.getIntExtra("position",0);
        }
        if (functionList==null){
            functionList = super.initfunction(mainModul);
        }
        if(sonmodullist == null){
            try {
                sonmodu = intent.getStringExtra("sonmodu");
                // If parsing throws, the trace is printed and sonmodullist stays null.
                sonmodullist = JsonParser.toFunction(context, JsonParser.getJsonForArraylist(sonmodu), in_map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
        bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
        bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
        mainBody = (LinearLayout) findViewById(R.id.main_body);

        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);

        list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
        // The title is set only when num is a valid index into sonmodullist.
        if (num < sonmodullist.size()) {
            tv.setText(sonmodullist.get(num).get("value"));
        }

        mListView = (XListView_function) findViewById(R.id.list_function);
        navigation_list = (ListView) findViewById(R.id.navigation_list);
        navigation_button = (ImageView) findViewById(R.id.navigation_button);
    }

    @Override
    protected void defineView() {
        // The adapter and listeners are created on the first call; later calls only notify it of
        // the changed list.
        if (listFunctionAdapter == null) {
            listFunctionAdapter = new ListFunctionAdapter(context, list, mListView.getHeight(), valueName);
            mListView.setXListViewListener(this);
            mListView.setAdapter(listFunctionAdapter);
            mListView.setOnItemClickListener(itemClick);
            AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, int scrollState) {
                    // Loads the next page when scrolling stops with the last row visible and the
                    // server reports more rows than are loaded. hasLoadNum>0 excludes the empty
                    // state. count is zeroed first so another idle event cannot start a second
                    // request; the response sets it again. Example: count 45 and hasLoadNum 20
                    // load more, leaving count 0 until the reply.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (count > hasLoadNum && hasLoadNum>0) {
                                count = 0;
                                onLoadMore();
                            }
                        }
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            };
            mListView.setOnScrollListener(loadListener);
        } else {
            listFunctionAdapter.notifyDataSetChanged();
        }

        // Pull-to-load stays enabled while rows remain, e.g. count 45 with 40 loaded enables it,
        // 45 with 45 disables it.
        hasLoadNum = list.size();
        if (count > hasLoadNum) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
        onLoad();

        // An empty result gets one null placeholder row, added after hasLoadNum was taken so the
        // offset stays 0. itemClick skips null rows and onRefresh looks for this placeholder.
        if (list != null && list.size() > 0) {
            mListView.setBackgroundResource(R.color.main_bgc);
        } else {
            list.add(null);
            listFunctionAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void setListener() {
        in.setOnClickListener(this);
        bottom_right.setOnClickListener(this);
        bottom_left.setOnClickListener(this);
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
        navigation_button.setOnClickListener(this);

        list_spinner_left.setOnItemSelectedListener(onItemSelectedListener);
    }

    @Override
    protected void dealProcessLogic() {
        mListView.setOnTouchListener(null);
        initUrl();
        getDataFromServer(ykRequest, new DataCallback<Object>() {
            @Override
            public void processData(Object resultObject, boolean resultBoolean) {
                try {

                    JSONArray jsonobj = new JSONArray();
                    // The reply carries count and resultList. After a refresh the old rows are
                    // cleared only here, when new data has arrived, which also drops the
                    // placeholder row.
                    count = (Integer) JsonParser.parserJsonData(resultObject.toString(), "count");
                    jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "resultList");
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
        // The request carries the parent id, the offset hasLoadNum and mainModul.
        params.put("id", id);
        params.put("hasLoadNum", hasLoadNum);

        ((View) list_spinner_left.getParent()).setVisibility(View.GONE);

        valueName = new String[]{sonmodullist.get(num).get("key"), "serialNo", "approvalStatus"};
        params.put("mainModul", mainModul);

        ykRequest.setUrl(R.string.approvalProcess_appsonlist);
        ykRequest.setParams(params);
    }
    @Override
    public void onClick(View v) {
        // Any click except the navigation button first closes the overlay if it is open.
        if (v.getId() != R.id.navigation_button) {
            toDismiss();
        }

        switch (v.getId()) {
            case R.id.bottom_left:
                toHomeActivity();
                break;
            case R.id.bottom_right:
                popupSearch =super.showSearch(this, v);
                break;
            case R.id.appview_text_1:
                // The clicked view's tag is sent as the customer id.
                Intent intent = new Intent(context, CustomerViewActivity.class);
                intent.putExtra("id", v.getTag().toString());
                startActivity(intent);
                break;
            case R.id.navigation_button:
                if (sonmodullist != null && sonmodullist.size() > 0) {
                    toShow();
                }
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.in:
                // The button keeps its pressed background until the quick-create dialog is
                // cancelled.
                in.setBackgroundResource(R.drawable.bottom_in_);
                fastNewDialog =super.showFastNew(this);
                fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        in.setBackgroundResource(R.drawable.bottom_in);
                    }
                });
                break;
        }
    }
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Positions run one higher than list indices and position 0 is ignored, so row
            // position-1 is checked; placeholder rows do nothing.
            if (position == 0)
                return;
            if (list.get(position - 1) != null) {
                itemClickMain(position);
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // resetCenterHeight runs only on the first focus change, tracked by iii.
        if (iii == 0) {
            iii++;
            super.resetCenterHeight(mainBody);
        }
    }

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            // The first selection event after the listener is set is skipped.
            if (init_spinner_l) {
                init_spinner_l = false;
                return;
            }
            // The selected text is kept to one ellipsised line, then the list is reloaded from
            // offset 0 with its rows cleared.
            TextView tv = (TextView) view;
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setPadding(AboutPhone.dip2px(context, 5f), 0, 0, 0);
            showProgressDialog(getString(R.string.dialog_text));
            hasLoadNum = 0;
            list.clear();
            dealProcessLogic();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Built once; each overlay row shows the titleName value of one module.
     */
    private void initNavigation(List<Map<String, String>> lists, String titleName) {
        if (sa == null) {
            sa = new SimpleAdapter(this, lists, com.synorix.weldera.R.layout.layout_navigation_item, new String[]{titleName}, new int[]{R.id.navigation_title});
            navigation_list.setAdapter(sa);
            navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
            navigation_list.setOnItemClickListener(function_itemClick);
        }

    }

    AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
            toDismiss();
            toIn(position);
        }
    };

    private void toDismiss() {
        // The button is hidden only while the overlay is open, so this acts only then. Item clicks
        // are removed before the fade, and the button fades back in after the list's fade-out
        // ends.
        if (navigation_button.getVisibility() == View.GONE) {
            alphaAnimation.setDuration(200);
            alphaAnimation_.setDuration(200);
            navigation_list.setOnItemClickListener(null);
            navigation_list.setVisibility(View.GONE);
            navigation_list.startAnimation(alphaAnimation);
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

    /**
     * Reverse of toDismiss: the button fades out, then the list's click listener is restored and
     * the list fades in.
     */
    private void toShow() {
        alphaAnimation.setDuration(300);
        alphaAnimation_.setDuration(300);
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
                navigation_list
                        .setOnItemClickListener(function_itemClick);
                navigation_list.setVisibility(View.VISIBLE);
                navigation_list.startAnimation(alphaAnimation_);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the overlay open only closes it; otherwise the activity finishes. false is
            // returned in every case.
            if (navigation_list.getVisibility() == View.VISIBLE) {
                toDismiss();
            } else {
                this.finish();
            }
        }
        return false;
    }

    /**
     * 停止刷新,复原状态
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
        // Offset 0 plus the refresh flag makes the reply replace the rows. The progress dialog
        // appears only when the list holds the empty placeholder.
        hasLoadNum = 0;
        refresh = true;
        if (list.size() > 0 && list.get(0) == null) {
            showProgressDialog(getString(R.string.dialog_text));
        }
        dealProcessLogic();
    }
    @Override
    public void onLoadMore() {
        // Uses hasLoadNum from the last defineView as the offset, so the reply is appended.
        dealProcessLogic();
    }

    private void toIn(int num) {
        // The target class name comes from the module key passed through toUpperCaseFirstOne. The
        // two activity keys go to the activity.activity package, approvalProcess to the approval
        // package, and any other key to a package named after the key.
        String str = sonmodullist.get(num).get("key");
        if (str.equals("undoneActivity")||str.equals("doneActivity")){
            class_name = "com.synorix.weldera.android.crm.activity.activity."+ toUpperCaseFirstOne(str) + "ChildViewActivity";
        }else if(str.equals("approvalProcess")){
            class_name = "com.synorix.weldera.android.crm.activity.approval."+ toUpperCaseFirstOne(str) + "ChildViewActivity";
        }else {
            class_name = "com.synorix.weldera.android.crm.activity."+ str + "." + toUpperCaseFirstOne(str) + "ChildViewActivity";
        }
        Class cls = null;
        try {
            cls = Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The same extras are passed on with the new position. This activity finishes before the
        // next starts, so modules replace each other rather than stacking.
        this.num = num;
        Intent intent = new Intent(this.context, cls);
        intent.putExtra("id", id);
        intent.putExtra("cid", cid);
        intent.putExtra("oid", oid);
        intent.putExtra("sonmodu", sonmodu);
        intent.putExtra("mainModul", mainModul);

        intent.putExtra("name", mainName);
        intent.putExtra("cname", cname);

        intent.putExtra("position", num);
        finish();
        this.context.startActivity(intent);
        overridePendingTransition(push_in, push_out);
    }

    /**
     * Set by onRefresh and cleared once the reply has replaced the rows.
     */
    boolean refresh = false;
    int iii = 0;
    private void itemClickMain(int i) {
        // i is the list-view position, so row i-1 supplies the record id; process is always 1
        // here.
        Intent inte = new Intent(this.context, ApprovalViewActivity.class);
        inte.putExtra("id", list.get(i-1).get("id"));
        inte.putExtra("process", 1);
        inte.putExtra("modulName", mainModul);
        this.context.startActivity(inte);
        overridePendingTransition(push_in, push_out);
    }

    /**
     * Transition pair used by toIn and itemClickMain; swipes change it and it keeps whichever pair
     * was last set.
     */
    int push_in = R.anim.push_left_in;
    int push_out = R.anim.push_left_out;

    @Override
    public void onPushRight() {
        // Module 0 has no previous module.
        if (num != 0){
            push_in = R.anim.push_right_in;
            push_out = R.anim.push_right_out;
            toIn(num - 1);
        }
    }

    @Override
    public void onPushLeft() {
        // Moves on only while num+1 is still a valid index.
        if (num+1 < sonmodullist.size()){
            push_in = R.anim.push_left_in;
            push_out = R.anim.push_left_out;
            toIn(num + 1);
        }
    }

    @Override
    public void onDismiss() {
        // Closes the navigation overlay when it is open.
        toDismiss();
    }
}
