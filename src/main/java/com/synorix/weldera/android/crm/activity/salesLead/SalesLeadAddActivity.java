/*
 * Builds the form for creating a new sales lead: a header title with a 保存 label, then a server
 * request whose response supplies column lists that addUI renders into the name, phone and
 * other-field layouts. The response's phoneColumns array is kept in a field, so parsePhoneColumn
 * can classify it and the add-phone click can render it later. Phone fields are shown at once when
 * any of them is required, hidden when there are none, and otherwise kept behind the add-phone row
 * until it is tapped. 保存 submits through commonSave with the salesLead_save URL, and the back
 * image closes the screen.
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

/**
 * 潜在客户新建
 */
public class SalesLeadAddActivity extends BaseActivity implements View.OnClickListener {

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
        return SalesLeadAddActivity.this;
    }

    @Override
    protected void loadViewLayout() {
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
        // An empty stored module name falls back to the fixed 潜在客户新建 title; otherwise 新建 is
        // appended to it, so 线索 becomes 线索新建.
        String title = SharedPrefUtil.getShareMsgByName(SalesLeadAddActivity.this, "modul_name", "salesLead");
        if (!"".equals(title))
            titleName.setText(title + "新建");
        else
            titleName.setText("潜在客户新建");
        // Clearing the container first means each call to defineView, including the one in
        // dealProcessLogic, leaves one 保存 label instead of adding another.
        headFunction.removeAllViews();
        headFunction.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
        TextView lineTv = new TextView(context);
        lineTv.setText("保存");
        lineTv.setTextColor(Color.rgb(0, 208, 47));
        lineTv.setGravity(Gravity.CENTER);
        // The label has no listener of its own; saving is handled by the listener on headFunction,
        // whose id function_button is matched in onClick.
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
        addphoneImg.setOnClickListener(this);//添加电话Layout
    }

    /**
     * 数据初始化，联网等耗时操作，或渲染页面等
     */
    @Override
    protected void dealProcessLogic() {
        defineView();
        // The inherited params are sent as they stand, with no lead id added, unlike the edit
        // screen.
        ykRequest.setUrl(R.string.salesLead_add);
        ykRequest.setParams(params);
        getDataFromServer(ykRequest, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {

                try {
                    // A JSONException from any read or addUI call below skips the remaining steps
                    // and shows the server_error toast.
                    String resultValue = paramObject.toString();

                    JSONArray firstColumns = JsonParser.columnArray(resultValue, "firstColumn");

                    phoneColumns = JsonParser.columnArray(resultValue, "phoneColumns");

                    JSONArray requiredColumns = JsonParser.columnArray(resultValue,
                            "requiredColumns");
                    JSONArray NrequiredColumns = JsonParser.columnArray(resultValue,
                            "NrequiredColumns");

                    // null goes where the edit screen passes the loaded record, so the fields
                    // start without stored values.
                    addUI(nameLayout, firstColumns, null, true, null, null);


                    //电话动态设置
                    int phoneState = parsePhoneColumn();
                    // Required phone fields are rendered at once with the add row and top
                    // separator hidden; optional-only fields wait for the addPhomeImg click; with
                    // no phone columns the add row is hidden and nothing is rendered.
                    if (phoneState == 0) {//没有电话字段
                        phoneaddLayout.setVisibility(View.GONE);
                    } else if (phoneState == 1) {//有必填的，直接显示
                        phoneaddLayout.setVisibility(View.GONE);
                        phoneLayoutTopLine.setVisibility(View.GONE);
                        addUI(phoneLayout, phoneColumns, null, true, null, null);

                    } else {//全是选填的，通过添加按钮动态添加
                        phoneaddLayout.setVisibility(View.VISIBLE);
                    }

                    // requiredColumns are passed to addUI for nextLayout before NrequiredColumns,
                    // so they come first if addUI appends.
                    addUI(nextLayout, requiredColumns, null, true, null, null);
                    addUI(nextLayout, NrequiredColumns, null, true, null, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, "加载中");
    }

    /**
     * 0：没有电话字段；1：有必填的电话字段；2：电话字段全是选填的
     */
    protected int parsePhoneColumn() throws JSONException {
        // Scans in order and returns 1 at the first column whose value.isRequired is 2; otherwise
        // state becomes 2 once any column is seen. Example: flags [1, 2] give 2 at index 0, then 1
        // at index 1; [1, 1] give 2; an empty array gives 0. A missing value or isRequired key
        // throws JSONException to the caller.
        int state = 0;
        int length = phoneColumns.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                int isRequired = phoneColumns.getJSONObject(i).getJSONObject("value").getInt("isRequired");
                if (isRequired == 2) {
                    return 1;
                }
                state = 2;
            }
            return state;
        }
        return state;
    }

    /**
     * 监听到点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each listener registered in setListener needs a matching case
        // here.
        switch (v.getId()) {
            case R.id.headBc:// 返回按钮
                this.finish();
                break;
            case R.id.function_button:// 头部功能按钮
                try {
                    // Any exception from commonSave is only printed, and the screen stays open.
                    commonSave(R.string.salesLead_save, 0, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.addPhomeImg://添加电话
                try {
                    // Hides the add row and separator, then renders the stored phone columns with
                    // no data into phoneLayout.
                    phoneLayoutTopLine.setVisibility(View.GONE);
                    phoneaddLayout.setVisibility(View.GONE);
                    addUI(phoneLayout, phoneColumns, null, true, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
