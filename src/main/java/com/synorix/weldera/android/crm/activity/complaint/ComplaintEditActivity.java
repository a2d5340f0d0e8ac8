/*
 * Builds the edit form for an existing complaint: dealProcessLogic sends the record id from the
 * launching intent to the complaint_edit endpoint and lays out the returned columns, filled with
 * the saved "jsonvalue" data. It then sets the lock state of the business and contact fields,
 * first from the spinner and entity value through changeBusi, and then from the stored type code.
 * Picker results arrive in onActivityResult, which writes the chosen record into its tagged field
 * and runs it through the same changeBusi routine. Saving goes through commonSave with the
 * complaint_update endpoint.
 */
package com.synorix.weldera.android.crm.activity.complaint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.weldera.android.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintEditActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contentLayout;

    private ScrollView contentScrollView;

    private LinearLayout nextLayout;

    /**
     * Request code that onActivityResult requires before it treats a result as a picker selection.
     */
    private final int SHOW_CHOOSEACTIVITY = 1;

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.headBc:
            finish();
            break;
        case R.id.function_button:
            try {
                // Submits the edited form to the update endpoint; exceptions are only logged.
                commonSave(R.string.complaint_update, 0, null, null);   //修改
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void loadViewLayout() {
        // Reuses the add screen's layout, so both screens look up the same view ids and field
        // tags.
        setContentView(R.layout.activity_complaint_add);
    }

    @Override
    protected void findViewById() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
        nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
        titleName = (TextView) findViewById(R.id.title_name);
        headBc = (ImageView) findViewById(R.id.headBc);
        headFunction = (LinearLayout) findViewById(R.id.function_button);
    }

    @Override
    protected void defineView() {
        // The configured module name replaces the default title when one is stored; an empty
        // stored value falls back to the fixed title.
        String complaintName = SharedPrefUtil.getShareMsgByName(this, "modul_name", "complaint");
        if (!"".equals(complaintName)) {
            titleName.setText(complaintName + "编辑");
        } else {
            titleName.setText("投诉编辑");
        }
        // Replaces the header's default content with a green 保存 label; -2 and -1 are WRAP_CONTENT
        // width and MATCH_PARENT height.
        headFunction.removeAllViews();
        headFunction.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
        TextView lineTv = new TextView(context);
        lineTv.setText("保存");
        lineTv.setTextColor(Color.rgb(0, 208, 47));
        lineTv.setGravity(Gravity.CENTER);
        headFunction.addView(lineTv, -2, -1);
    }

    @Override
    protected void setListener() {
        headBc.setOnClickListener(this);
        headFunction.setOnClickListener(this);

    }

    @Override
    protected void dealProcessLogic() {
        defineView();
        ykRequest.setUrl(R.string.complaint_edit);

        // The id extra selects which complaint the server returns; it is added to params before
        // params are attached to the request.
        params.put("id", getIntent().getStringExtra("id"));
        ykRequest.setParams(params);

        getDataFromServer(ykRequest, new DataCallback<Object>() {

            @Override
            public void processData(Object resultObject, boolean resultBoolean) {
                try {
                    // Unlike the add screen, field values come from the record's saved jsonvalue
                    // rather than from the current user.
                    JSONArray allColumns = JsonParser.columnArray(resultObject.toString(), "allColumns");
                    JSONObject jsondata = (JSONObject) JsonParser.parserJsonData(resultObject.toString(),
                            "jsonvalue");
                    addUI(nextLayout, allColumns, jsondata, true, null, null);
                    // changeBusi is called with null data, so only its entityID_4 branch can
                    // apply, and the spinner state that addUI set decides the lock.
                    if (contentLayout.findViewWithTag("entityID_4") != null) {
                        changeBusi("entityID_4", null);
                    }

                    // 客户投诉   业务机会不可选
                    if (jsondata.get("entityType") != null && !"".equals(jsondata.get("entityType"))
                            && jsondata.get("entityID") != null && !"".equals(jsondata.get("entityID"))) {
                        changebusiBydata(jsondata.get("entityType").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, "加载中");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; uitag names the field the picker filled, and the tagged view is assumed
        // to be a YikeForeign.
        if (resultCode == -1 && requestCode == SHOW_CHOOSEACTIVITY) {

            // 返回的 标志位
            String uitag = data.getStringExtra("uitag");
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");

            YikeForeign ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
            ykfr.setEntityID(id);
            ykfr.setValueText(name);
            ykfr.initView(context);

            // Applies the same dependent-field rules as after loading, now with the picker's
            // intent so that the contact branch can read defaultPhone.
            changeBusi(uitag, data);
        }
    }

    /**
     * 更改 客户投诉 和单据
     */
    private void changeBusi(String uitag, Intent data) {
        // Locks only when the spinner is at position 1 and the entity field already shows a value.
        // With no entity chosen, the business field stays enabled.
        if ("entityID_4".equals(uitag)) {
            YikeForeign entityIDUi = (YikeForeign) contentScrollView.findViewWithTag(uitag);
            YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView.findViewWithTag("entityType_5");
            int selection = entityTypeUi.itemSpinner.getSelectedItemPosition();
            YikeForeign busi = (YikeForeign) contentScrollView.findViewWithTag("businessID_4");
            YikeForeign column21 = (YikeForeign) contentScrollView.findViewWithTag("column21_1");
            // 客户投诉
            if (selection == 1 && entityIDUi.getValueText() != null && !"".equals(entityIDUi.getValueText())) {
                if (busi != null) {
                    busi.setDisabled(true);
                    busi.setEntityID("");
                    busi.setValueText("");
                    busi.inputEt.setText("");
                    busi.initView(context);
                }
                if (column21 != null) {
                    column21.setClickLi(false);
                    column21.initView(context);
                }
            } else {
                if (busi != null) {
                    busi.setDisabled(false);
                    busi.initView(context);
                }
                if (column21 != null) {
                    column21.setClickLi(true);
                    column21.initView(context);
                }
            }
        } else if ("column21_1".equals(uitag)) { // 联系人
            // data is null on the load-time call, so this branch does nothing during loading.
            if (data != null && data.getStringExtra("defaultPhone") != null) { // 默认联系方式
                String defaultPhone = data.getStringExtra("defaultPhone");
                YikeEditText column22 = (YikeEditText) contentScrollView.findViewWithTag("column22_1");
                if (column22 != null && !"".equals(defaultPhone)) {
                    column22.setValueText(defaultPhone);
                    column22.initView(context);
                }
            }
        }
    }

    /**
     * Sets the lock from the saved type code: "1" disables and clears the business field and calls
     * setClickLi(false) on the contact field, "2" re-enables both, and any other code leaves them
     * unchanged.
     */
    private void changebusiBydata(String entityType) {
        YikeForeign busi = (YikeForeign) contentScrollView.findViewWithTag("businessID_4");
        YikeForeign column21 = (YikeForeign) contentScrollView.findViewWithTag("column21_1");
        
        if ("1".equals(entityType)) {
            if (busi != null) {
                busi.setDisabled(true);
                busi.setEntityID("");
                busi.setValueText("");
                busi.inputEt.setText("");
                busi.initView(context);
            }
            if (column21 != null) {
                column21.setClickLi(false);
                column21.initView(context);
            }
        } else if ("2".equals(entityType)) {
            if (busi != null) {
                busi.setDisabled(false);
                busi.initView(context);
            }
            if (column21 != null) {
                column21.setClickLi(true);
                column21.initView(context);
            }
        }
    }
}
