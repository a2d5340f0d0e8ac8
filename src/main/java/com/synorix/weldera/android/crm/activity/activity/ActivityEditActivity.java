/*
 * Shows an edit form for a schedule activity record and saves it back to the server.
 * dealProcessLogic fetches the record by the "id" intent extra, and its callback builds field
 * widgets into nextLayout and warnLayout with addUI. After that it locks the linked-entity fields
 * and fills in default reminder values. The header save button calls commonSave, and
 * onActivityResult applies picker choices to the foreign-key widgets, looking them up by string
 * tags such as "entityType_5". postlist serves paged lookup lists through a blocking post on a
 * worker thread.
 */
package com.synorix.weldera.android.crm.activity.activity;

import android.app.Activity;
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
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.weldera.android.JsonDictionary;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditActivity extends BaseActivity implements View.OnClickListener,
		YikeForeignchoose.Foreignchoose {

	private LinearLayout contentLayout;
	private ScrollView contentScrollView;
	private LinearLayout warnLayout;
	private LinearLayout nextLayout;

	/**
	 * Request code for the record picker; onActivityResult acts only on results that carry this
	 * code.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;

	@Override
	protected Context getContext() {
		return ActivityEditActivity.this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activity_edit);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		warnLayout = (LinearLayout) findViewById(R.id.warnlayout);
		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
	}

	@Override
	protected void defineView() {
		String activityName = SharedPrefUtil.getShareMsgByName(this,
				"modul_name", "activity");
		SharedPrefUtil.getShareMsgByName(this,
				"modul_name", "activitytask");
		SharedPrefUtil.getShareMsgByName(this,
				"modul_name", "activityevent");
		
		// Falls back to the default title when the stored module name is empty.
		if (!"".equals(activityName)) {
			titleName.setText(activityName + "编辑");
		} else {
			titleName.setText("日程活动编辑");
		}
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0,
				AboutPhone.dip2px(this, 10), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, so the save label fills the
		// header button vertically.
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
		ykRequest.setUrl(R.string.activity_edit);
		// params is a shared map, and postlist later adds its own paging keys to the same map.
		params.put("id", getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					JSONArray firstColumns = JsonParser.columnArray(
							paramObject.toString(), "firstColumn");
					JSONArray requiredColumns = JsonParser.columnArray(
							paramObject.toString(), "requiredColumns");
					JSONArray NrequiredColumns = JsonParser.columnArray(
							paramObject.toString(), "NrequiredColumns");
					JSONArray warnColumns = JsonParser.columnArray(
							paramObject.toString(), "warnColumns");
					JSONObject jsondata = (JSONObject) JsonParser
							.parserJsonData(paramObject.toString(), "jsonvalue");
					// First, required and optional columns are added to nextLayout in that order,
					// and warn columns go to warnLayout. disableEntity and initWarn must run after
					// this because they look up the widgets created here by tag.
					addUI(nextLayout, firstColumns, jsondata, true, null, null);
					addUI(nextLayout, requiredColumns, jsondata, true, null,
							null);
					addUI(nextLayout, NrequiredColumns, jsondata, true, null,
							null);
					addUI(warnLayout, warnColumns, jsondata, true, null, null);
					disableEntity(jsondata);
					initWarn(jsondata,paramObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error shows the server-error toast, but a ParseException from the
					// "today" value is only logged.
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:// 返回
			finish();
			break;
		case R.id.function_button: {// 保存
			try {
				// Saves the form to the activity_update URL; any failure is only logged.
				commonSave(R.string.activity_update, 0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public Map<String, Object> postlist(int url, int currentPage, String query) {
		Map<String, Object> map = new HashMap<String, Object>();
		params.put("postpage", currentPage);
		params.put("paramstr", query);
		try {
			String serverStr = ThreadPost(getString(url), params);
			int totalpage = (Integer) JsonParser.parserJsonData(
					serverStr.toString(), "totalpage");
			JSONArray mbllist = (JSONArray) JsonParser.parserJsonData(
					serverStr.toString(), "resultlist");
			map.put("totalpage", totalpage);
			map.put("mbllist", mbllist);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Runs Client.post on a new thread, but task.get blocks the caller until the post finishes, so
	 * the call is in effect synchronous. Exceptions from the post come out as ExecutionException.
	 */
	private String ThreadPost(final String url, final Map<String, Object> map)
			throws InterruptedException, ExecutionException {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return Client.post(url, map);
			}
		});

		new Thread(task).start();

		return task.get();
	}

	/**
	 * 禁用关联实体字段
	 * 
	 * @param jsondata
	 *            实体json
	 * @exception JSONException
	 *                json解析异常
	 */
	private void disableEntity(JSONObject jsondata) throws JSONException {
		// The entity type spinner and entity picker are locked and greyed out only when both
		// linkType and linkID are present and linkType is "2".
		if (!jsondata.isNull("linkType") && !jsondata.isNull("linkID")
				&& "2".equals(jsondata.getString("linkType"))) {
			YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView
					.findViewWithTag("entityType_5");
			YikeForeign entityIDUi = (YikeForeign) contentScrollView
					.findViewWithTag("entityID_4");
			entityTypeUi.itemSpinner.setEnabled(false);
			entityTypeUi.columnTextTv.setTextColor(Color.rgb(179, 179, 179));
			entityIDUi.setDisabled(true);
			entityIDUi.initView(context);
		}
	}

	private void initWarn(JSONObject jsondata,String resultstr) throws JSONException, ParseException {
		// Sets default reminder values. "today" from the server is parsed with a date-only
		// pattern, which reads just the leading date, and formatting it again gives the date part
		// used below.
		String type = jsondata.getString("type");
		String todayStr = (String) JsonParser.parserJsonData(
				resultstr, "today");
		SimpleDateFormat sdd = new SimpleDateFormat("yyyy-MM-dd");
		Date todayDay = sdd.parse(todayStr);
		String todayDayStr = sdd.format(todayDay);
		
		YikeEditText warnDateYt = (YikeEditText) warnLayout
				.findViewWithTag("warnDate_3");
		YikeSpinner warnTimeYs = (YikeSpinner) warnLayout
				.findViewWithTag("warnTime_14");
		// A missing reminder date defaults to the server's today.
		if(jsondata.isNull("warnDate")){
			warnDateYt.setValueText(todayDayStr);
			warnDateYt.initView(context);
		}
		// A reminder time that is null or empty gets a default based on the record type.
		if(jsondata.isNull("warnTime") || "".equals(jsondata.getString("warnTime"))){
			int selectIndex;
			if("1".equals(type)){//计划任务,预警时间默认为8:00
				// 480 minutes after midnight is 8:00. The spinner position is one more than the
				// dictionary index.
				selectIndex = getpositionByTime("480");
				warnTimeYs.setSelection(selectIndex+1);
				warnTimeYs.initView(context);
			}else{//其他类型,预警时间默认为当前时间向上取整到30分钟
				// Removing the date part leaves "HH:mm", which is split into hour and minute.
				String todayTimeStr = todayStr.replace(todayDayStr, "").trim();
				int hour = Integer.parseInt(todayTimeStr.split(":")[0]);
				int minute = Integer.parseInt(todayTimeStr.split(":")[1]);
				int totalMinute;
				// Rounds up to the next half hour, counted in minutes of the day. For example 9:10
				// becomes 570, 9:45 becomes 600 and 9:30 stays 570. 23:45 becomes 1440, and if no
				// entry has that key, getpositionByTime returns 0.
				if(minute%30==0){
					totalMinute = hour*60+minute;
				}else{
					if(minute<=30){
						totalMinute = hour*60+30;
					}else{
						totalMinute = hour*60+60;
					}
				}
				selectIndex = getpositionByTime(Integer.toString(totalMinute));
				warnTimeYs.setSelection(selectIndex+1);
				warnTimeYs.initView(context);
			}
		}
	}

	/**
	 * Scans the "complaintTime" dictionary, whose entries are objects keyed by minute-of-day
	 * strings. It returns the index of the first entry that has timeStr as a key, or 0 when none
	 * matches, which looks the same as a match at index 0.
	 */
	private int getpositionByTime(String timeStr) throws JSONException{
		JSONArray timeArra = JsonDictionary.getJobject().getJSONArray(
				"complaintTime");
		int selectIndex=0;
		l1: for (int i = 0; i < timeArra.length(); i++) {
			JSONObject js = timeArra.getJSONObject(i);
			Iterator<String> ite = js.keys();
			while (ite.hasNext()) {
				String keyStr = ite.next();
				if (timeStr.equals(keyStr)) {
					selectIndex = i;
					break l1;
				}
			}
		}
		return selectIndex;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SHOW_CHOOSEACTIVITY:
				// The picker returns the target widget's tag plus the chosen id, display name and
				// module.
				String uitag = data.getStringExtra("uitag");
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				String modul = data.getStringExtra("modul");
				YikeForeign ykfr = (YikeForeign) contentScrollView
						.findViewWithTag(uitag);
				ykfr.setEntityID(id);
				ykfr.setValueText(name);
				ykfr.initView(context);
				YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView
						.findViewWithTag("entityType_5");
				YikeForeign entityIDUi = (YikeForeign) contentScrollView
						.findViewWithTag("entityID_4");
				if(entityTypeUi!=null && entityIDUi!=null){
					// Choosing a salesLead locks and clears the entity fields. Choosing a user
					// leaves them as they are. Any other module unlocks them and restores the dark
					// text colour.
					if("salesLead".equals(modul)){
						entityTypeUi.itemSpinner.setEnabled(false);
						entityTypeUi.columnTextTv.setTextColor(Color.rgb(179, 179, 179));
						entityIDUi.setDisabled(true);
						entityIDUi.setEntityID("");
						entityIDUi.setValueText("");
						entityIDUi.inputEt.setText("");
					}else{
						if(!"user".equals(modul)){
							entityTypeUi.itemSpinner.setEnabled(true);
							entityTypeUi.columnTextTv.setTextColor(Color.rgb(74, 74, 86));
							entityIDUi.setDisabled(false);
						}
					}
					// Redraws the entity picker so its new disabled state and cleared values are
					// shown.
					entityIDUi.initView(context);
				}
				break;
			default:
				break;
			}
		}
	}
	
}
