/*
 * Builds the new-complaint form: dealProcessLogic requests the column layout from the
 * complaint_add endpoint, lays out the fields in nextLayout with the current user prefilled as
 * receiver, and then presets the complaint-time spinner from the server's "today" value. Picker
 * screens report back through onActivityResult, which writes the chosen record into its tagged
 * foreign-key field and then locks, clears or fills the fields that depend on it. The header's
 * save label hands the form to commonSave, and the back arrow closes the screen. resultstr carries
 * the response from the load callback to initWarn, so it must be set before initWarn runs.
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
import com.weldera.android.JsonDictionary;
import com.weldera.android.SharedPrefUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 投诉新建界面
 *
 */
public class ComplaintAddActivity extends BaseActivity implements View.OnClickListener {
    
    private LinearLayout contentLayout;
    
    private ScrollView contentScrollView;
    
    /**
     * Container that addUI fills with the generated form fields; initWarn searches it for the
     * complaint-time spinner.
     */
    private LinearLayout nextLayout ;
    
    /**
     * Raw server response, kept so that initWarn can read its "today" value after the callback has
     * built the form.
     */
    private String resultstr;
    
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
                // Submits the form through commonSave with the complaint_save endpoint; any
                // exception is only logged, and no message is shown here.
                commonSave(R.string.complaint_save,0,null,null); //新建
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
            titleName.setText(complaintName + "新建");
        } else {
            titleName.setText("投诉新建");
        }
        // Replaces the header's default content with a single green 保存 label; -2 and -1 are
        // WRAP_CONTENT width and MATCH_PARENT height.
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
        // The add endpoint takes no record id, so params are attached as they stand, unlike the
        // edit screen.
        ykRequest.setUrl(R.string.complaint_add);
        ykRequest.setParams(params);
        getDataFromServer(ykRequest, new DataCallback<Object>() {

            @Override
            public void processData(Object resultObject, boolean resultBoolean) {
                try {
                    // Stored before the form is built because initWarn parses it again; any
                    // failure in parsing, building or presetting the time is reported with the
                    // same server-error toast.
                    resultstr = resultObject.toString();
                    JSONArray allColumns = JsonParser.columnArray(resultObject.toString(), "allColumns");
                    JSONObject jsondata = initJsondata();
                    addUI(nextLayout, allColumns, jsondata, true, null, null);
                    initWarn();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

            }
        }, "加载中");

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; the picker returns uitag, which names the field it filled, plus the
        // chosen id and display name.
        if (resultCode == -1 && requestCode == SHOW_CHOOSEACTIVITY) {
            
            //返回的 标志位
            String uitag = data.getStringExtra("uitag");
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            
            // Assumes that uitag names a YikeForeign inside the scroll view.
            YikeForeign ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
            ykfr.setEntityID(id);
            ykfr.setValueText(name);
            ykfr.initView(context);
            // Picking the related entity re-evaluates the business field (businessID_4) and the
            // contact field (column21_1) against the entity-type spinner.
            if ("entityID_4".equals(uitag)) {
                YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView.findViewWithTag("entityType_5");
                int selection = entityTypeUi.itemSpinner.getSelectedItemPosition();
                YikeForeign busi = (YikeForeign) contentScrollView.findViewWithTag("businessID_4");
                YikeForeign column21 = (YikeForeign) contentScrollView.findViewWithTag("column21_1");
                // 客户投诉
                if (selection == 1) {
                    if (busi != null) {
                        busi.setDisabled(true);
                        busi.initView(context);
                        busi.setEntityID("");
                        busi.setValueText("");
                        busi.inputEt.setText("");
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
            } else if ("column21_1".equals(uitag)) {     // 联系人
                // Choosing a contact copies its default phone into column22_1 only when the extra
                // is present and non-empty; otherwise the existing value is kept.
                if (data.getStringExtra("defaultPhone") != null) {       //默认联系方式
                    String defaultPhone = data.getStringExtra("defaultPhone");
                    YikeEditText column22 = (YikeEditText) contentScrollView.findViewWithTag("column22_1");
                    if (column22 != null && !"".equals(defaultPhone)) {
                        column22.setValueText(defaultPhone);
                        column22.initView(context);
                    }
                }
            }
        }
    }
    
    /**
     * 
     * 初始化receiverID，receiverName
     */
    private JSONObject initJsondata() throws Exception {
        // Prefills the receiver with the logged-in user's uid and name, read from shared
        // preferences.
        JSONObject jsondata = new JSONObject();
        jsondata.put("receiverID", SharedPrefUtil.getShareMsgByName(context, "user_info", "uid"));
        jsondata.put("receiverName", SharedPrefUtil.getShareMsgByName(context, "modul_name", "userName"));
        return jsondata;
    }
    
    /**
     * 
     * 初始化投诉时间
     */
    private void initWarn() throws JSONException, ParseException {
        // The date part is parsed and formatted again so that it can be cut from the string, which
        // leaves only the time; DateFormat.parse ignores any text after the date.
        String todayStr =(String)JsonParser.parserJsonData(resultstr, "today");
        SimpleDateFormat sdd = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDay = sdd.parse(todayStr);
        String todayDayStr = sdd.format(todayDay);
        YikeSpinner complaintTimeUi = (YikeSpinner) nextLayout.findViewWithTag("complaintTime_14");
        //目前时间  转成分钟
        String todayTimeStr = todayStr.replace(todayDayStr, "").trim();
        int hour = Integer.parseInt(todayTimeStr.split(":")[0]);
        int minute = Integer.parseInt(todayTimeStr.split(":")[1]);
        //目前时间向下取到整点或半点
        int totalMinute;
        // Rounds down to the half hour, in minutes: 14:47 gives 14*60+30 = 870, 14:15 gives 840,
        // and 14:30 stays at 870.
        if (minute % 30 == 0) {
            totalMinute = hour * 60 + minute ;
        } else {
            if (minute <= 30) {
                totalMinute = hour * 60;
            } else {
                totalMinute = hour * 60 + 30;
            }
        }
        //找到对应的位置
        int selectIndex = getpositionByTime(Integer.toString(totalMinute));
        // The spinner position is one past the dictionary index. When no entry matches, index 0 is
        // used, so the first slot is selected.
        complaintTimeUi.setSelection(selectIndex+1);
        complaintTimeUi.initView(context);
    }
    
    /**
     * Returns the index of the first complaintTime dictionary entry that has a key equal to
     * timeStr, such as "870". The labelled break ends both loops at the first match, and 0 is
     * returned when nothing matches.
     */
    private int getpositionByTime(String timeStr) throws JSONException {
        JSONArray timeArra = JsonDictionary.getJobject().getJSONArray("complaintTime");
        int selectIndex = 0;
        outer:
        for (int i=0;i<timeArra.length();i++) {
            JSONObject js = timeArra.getJSONObject(i);
            Iterator<String> ite = js.keys();
            String keyStr ;
            while (ite.hasNext()) {
                keyStr = ite.next();
                if (timeStr.equals(keyStr)) {
                    selectIndex = i;
                    break outer;
                }
            }
        }
        return selectIndex;
    }

}
