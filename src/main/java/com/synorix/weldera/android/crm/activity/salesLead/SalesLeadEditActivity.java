/*
 * Builds the edit form for an existing sales lead, reusing the new-lead layout. It requests the
 * lead named by the launching intent's id extra, then renders the name, phone and remaining
 * columns, passing the returned jsonvalue record to each addUI call. Unlike the create screen, the
 * phone fields are always rendered at once with their top separator hidden, whatever their
 * isRequired flags. 保存 submits through commonSave to the salesLead_update URL, and the back image
 * closes the screen.
 */
package com.synorix.weldera.android.crm.activity.salesLead;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.weldera.android.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesLeadEditActivity extends BaseActivity implements View.OnClickListener {

    // 内容面板
    private LinearLayout contentLayout = null;
    private ScrollView contentScrollView = null;
    private LinearLayout nameLayout = null;//姓名
    private LinearLayout phoneaddLayout = null;//添加电话按钮
    private LinearLayout phoneLayout = null;//电话
    private LinearLayout nextLayout = null;//其他字段
    private ImageView addphoneImg = null;//添加电话按钮
    private TextView phoneLayoutTopLine = null;//phoneLayout上面的线

    //电话字段
    private JSONArray phoneColumns = null;

    @Override
    protected Context getContext() {
        return SalesLeadEditActivity.this;
    }

    @Override
    protected void loadViewLayout() {
        // Sharing activity_saleslead_add means every id looked up in findViewById must exist in
        // that layout.
        setContentView(R.layout.activity_saleslead_add);
    }

    @Override
    protected void findViewById() {
        // These lookups must run before defineView and setListener, which use titleName,
        // headFunction, headBc and addphoneImg without null checks.
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
        titleName = (TextView) findViewById(R.id.title_name);
        headBc = (ImageView) findViewById(R.id.headBc);
        headFunction = (LinearLayout) findViewById(R.id.function_button);
        nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
        phoneaddLayout = (LinearLayout) findViewById(R.id.phoneAddLayout);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
        addphoneImg = (ImageView) findViewById(R.id.addPhomeImg);
        phoneLayoutTopLine = (TextView) findViewById(R.id.phoneLayoutTopLine);
    }

    /**
     * 默认初始化控件
     */
    @Override
    protected void defineView() {
        // An empty stored module name falls back to 潜在客户编辑; otherwise 编辑 is appended, so 线索
        // becomes 线索编辑.
        String title = SharedPrefUtil.getShareMsgByName(SalesLeadEditActivity.this, "modul_name", "salesLead");
        if (!"".equals(title))
            titleName.setText(title + "编辑");
        else
            titleName.setText("潜在客户编辑");
        // Clearing first keeps one 保存 label even though dealProcessLogic calls defineView again.
        headFunction.removeAllViews();
        headFunction.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
        TextView lineTv = new TextView(context);
        lineTv.setText("保存");
        lineTv.setTextColor(Color.rgb(0, 208, 47));
        lineTv.setGravity(Gravity.CENTER);
        // The label has no listener; taps are handled by headFunction's listener through the
        // function_button case.
        headFunction.addView(lineTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * 设置监听
     */
    @Override
    protected void setListener() {
        //返回
        headBc.setOnClickListener(this);
        //功能
        headFunction.setOnClickListener(this);
        //添加电话
        addphoneImg.setOnClickListener(this);
    }

    /**
     * 数据初始化，联网等耗时操作，或渲染页面等
     */
    @Override
    protected void dealProcessLogic() {
        defineView();
        ykRequest.setUrl(R.string.salesLead_edit);
        // getStringExtra returns null when the intent has no id extra, and that value is put into
        // the inherited params map as it is.
        params.put("id", getIntent().getStringExtra("id"));
        ykRequest.setParams(params);
        getDataFromServer(ykRequest, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {

                try {
                    String resultValue = paramObject.toString();

                    // The cast expects parserJsonData to yield a JSONObject for jsonvalue; a
                    // JSONException from any read or addUI call below skips rendering and shows
                    // the server_error toast.
                    JSONObject jsondata = (JSONObject) JsonParser.parserJsonData(resultValue, "jsonvalue");

                    JSONArray firstColumns = JsonParser.columnArray(resultValue, "firstColumn");

                    phoneColumns = JsonParser.columnArray(resultValue, "phoneColumns");

                    JSONArray requiredColumns = JsonParser.columnArray(resultValue,
                            "requiredColumns");
                    JSONArray NrequiredColumns = JsonParser.columnArray(resultValue,
                            "NrequiredColumns");


                    // jsondata goes where the create screen passes null, so addUI receives the
                    // stored lead.
                    addUI(nameLayout, firstColumns, jsondata, true, null, null);
                    // Phone fields are rendered whatever their flags, so the required/optional
                    // split of the create screen does not apply; phoneColumns is still stored for
                    // the add-phone click.
                    phoneLayoutTopLine.setVisibility(View.GONE);
                    addUI(phoneLayout, phoneColumns, jsondata, true, null, null);
                    // requiredColumns are passed to addUI for nextLayout before NrequiredColumns,
                    // so they come first if addUI appends.
                    addUI(nextLayout, requiredColumns, jsondata, true, null, null);
                    addUI(nextLayout, NrequiredColumns, jsondata, true, null, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, "加载中");
    }

    /**
     * 监听到点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headBc:// 返回按钮
                this.finish();
                break;
            case R.id.function_button:// 头部功能按钮
                try {
                    // Any exception from commonSave is only printed, and the screen stays open.
                    commonSave(R.string.salesLead_update, 0, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.addPhomeImg://添加电话
                try {
                    phoneLayoutTopLine.setVisibility(View.GONE);
                    phoneaddLayout.setVisibility(View.GONE);
                    // This click renders the stored phone columns with null data, not jsondata,
                    // into phoneLayout.
                    addUI(phoneLayout, phoneColumns, null, true, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
