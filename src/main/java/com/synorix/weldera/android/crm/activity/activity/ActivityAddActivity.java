/*
 * Builds a form for creating a task or event. It fetches the field layout from the server once,
 * keeps the raw response in resultstr, and draws the task or event column groups into nextLayout
 * and warnLayout, redrawing them whenever the radio choice changes. Extras from the launching
 * Intent prefill linked-record fields, and a sales-lead origin locks the entity type and entity
 * pickers. The reminder date and time are preset from the server's "today" value, and picker
 * results come back through onActivityResult.
 */
package com.synorix.weldera.android.crm.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ActivityAddActivity extends BaseActivity implements View.OnClickListener, YikeForeignchoose.Foreignchoose {
	/**
	 * Kind code passed to commonSave on save: 1 when the task radio is checked, 2 otherwise. It
	 * keeps its default of 2 until changeModul first runs.
	 */
	private int activitymodul = 2;
	/**
	 * Request code that onActivityResult matches for results returned by the record picker.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;
	private ScrollView contentScrollView;
	private LinearLayout contentLayout;
	private LinearLayout warnLayout;
	private LinearLayout nextLayout;
	private RadioGroup activityRadioGroup;
	private RadioButton taskradio;
	private RadioButton eventradio;
	/**
	 * Raw server response saved by the first load so changeModul can parse it again without a new
	 * request; it is null until the response arrives.
	 */
	private String resultstr;
	/**
	 * Set to true by initJsondata when the launching module is salesLead. Nothing in this class
	 * sets it back to false, so later redraws lock the entity fields again.
	 */
	private boolean initSalesLead = false;
	@Override
	protected Context getContext() {
		return ActivityAddActivity.this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activity_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		warnLayout = (LinearLayout) findViewById(R.id.warnlayout);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
		eventradio = (RadioButton) findViewById(R.id.eventradio);
		taskradio = (RadioButton) findViewById(R.id.taskradio);
		activityRadioGroup = (RadioGroup) findViewById(R.id.task_event_radiogroup);
	}

	@Override
	protected void defineView() {
		String activityName = SharedPrefUtil.getShareMsgByName(ActivityAddActivity.this, "modul_name", "activity");
		String taskName = SharedPrefUtil.getShareMsgByName(ActivityAddActivity.this, "modul_name", "activitytask");
		String eventName = SharedPrefUtil.getShareMsgByName(ActivityAddActivity.this, "modul_name", "activityevent");
		// Only activityName is tested, so when it is non-empty the task and event labels come from
		// prefs even if those two values are empty.
		if(!"".equals(activityName)){
			titleName.setText(activityName+"新建");
			taskradio.setText(taskName);
			eventradio.setText(eventName);
		}else{
			titleName.setText("日程活动新建");
			taskradio.setText("任务");
			eventradio.setText("事件");
		}
		// Replaces the header's function area with one green text label. Clicks are handled on the
		// whole function_button container, which onClick maps to saving.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(ActivityAddActivity.this,10), 0, AboutPhone.dip2px(ActivityAddActivity.this,10), 0);

		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);

		// Both cases call changeModul, which reads the checked radio itself, so checkedId only
		// filters out other ids. Exceptions are printed and swallowed, and the form is left as it
		// was.
		activityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.taskradio:
					try {
						changeModul();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.eventradio:
					try {
						changeModul();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				}
			}
		});
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
		ykRequest.setUrl(R.string.activity_add);
		ykRequest.setParams(params);
		// The callback picks the task or event list from whichever radio is checked when the
		// response arrives. The three main column groups go into nextLayout and the warn columns
		// into warnLayout, all prefilled from the same jsondata.
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					resultstr = resultObject.toString();
					String taskorevent = "";
					if (taskradio.isChecked()) {
						taskorevent = "taskList";
					} else {
						taskorevent = "eventList";
					}
					JSONArray firstColumns = JsonParser.activityArray(resultObject.toString(), "firstColumn",taskorevent);
					JSONArray requiredColumns = JsonParser.activityArray(resultObject.toString(), "requiredColumns",taskorevent);
					JSONArray NrequiredColumns = JsonParser.activityArray(resultObject.toString(), "NrequiredColumns",taskorevent);
					JSONArray warnColumns = JsonParser.activityArray(resultObject.toString(), "warnColumns",taskorevent);
					nextLayout.removeAllViews();
					JSONObject jsondata = initJsondata();
					addUI(nextLayout, firstColumns, jsondata, true,null, null);
					addUI(nextLayout, requiredColumns, jsondata, true,null, null);
					addUI(nextLayout, NrequiredColumns, jsondata, true,null, null);
					addUI(warnLayout, warnColumns, jsondata, true,null, null);
					// The fields are found by tag across the whole scroll view, and they are
					// locked only when both exist and the form was opened from a sales lead.
					YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView.findViewWithTag("entityType_5");
					YikeForeign entityIDUi = (YikeForeign) contentScrollView.findViewWithTag("entityID_4");
					if(entityTypeUi != null&& entityIDUi != null){
						if(initSalesLead){
							entityTypeUi.itemSpinner.setEnabled(false);
							entityTypeUi.columnTextTv.setTextColor(Color.rgb(179, 179,179));
							entityIDUi.setDisabled(true);
						}
					}
					initWarn();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				} catch (ParseException e) {
					e.printStackTrace();
				
				}
			}
		}, "加载中"); 
	}

	/**
	 * Builds the prefill values from Intent extras. For example, modul "business" with an id gives
	 * entityID=id, entityName=mainName and entityType "3". With no id extra, or an unlisted modul,
	 * only userID and userName are set.
	 */
	private JSONObject initJsondata() throws JSONException {
		JSONObject jsondata = new JSONObject();
		if (getIntent().getStringExtra("id") != null) {
			String modul = getIntent().getStringExtra("modul");
			String id = getIntent().getStringExtra("id");
			String mainName = getIntent().getStringExtra("mainName");
			if ("salesLead".equals(modul) || "linkman".equals(modul)) {
				jsondata.put("linkID", id);
				jsondata.put("linkName", mainName);
				if ("salesLead".equals(modul)) {
					jsondata.put("linkType", "2");
					initSalesLead = true;
				} else {
					jsondata.put("linkType", "1");//联系人
					// A linkman launch also presets the parent record from cid and cname, with the
					// same entityType code "2" that the customer branch uses.
					jsondata.put("entityType", "2");
					jsondata.put("entityID", getIntent().getStringExtra("cid"));
					jsondata.put("entityName", getIntent().getStringExtra("cname"));
				}
			} else if ("customer".equals(modul) || "business".equals(modul) || "order".equals(modul)|| "complaint".equals(modul)) {
				jsondata.put("entityID", id);
				jsondata.put("entityName", mainName);
				if ("customer".equals(modul)) {
					jsondata.put("entityType", "2");
				} else if ("business".equals(modul)) {
					jsondata.put("entityType", "3");
				} else if ("order".equals(modul)) {
					jsondata.put("entityType", "5");
				} else if ("complaint".equals(modul)) {
					jsondata.put("entityType", "6");
				}
			}
		}
		// The current user's id and name are added on every call, whatever the Intent holds.
		jsondata.put("userID",SharedPrefUtil.getShareMsgByName(context, "user_info", "uid"));
		jsondata.put("userName",SharedPrefUtil.getShareMsgByName(context, "modul_name","userName"));
		return jsondata;
	}

	/**
	 * activitymodul is updated even when resultstr is still null; in that case the form is left
	 * untouched until the first response fills it.
	 */
	private void changeModul() throws Exception {
		String taskorevent = "";
		if (taskradio.isChecked()) {
			taskorevent = "taskList";
			activitymodul = 1;
		} else {
			taskorevent = "eventList";
			activitymodul = 2;
		}
		if(resultstr != null){
			JSONArray firstColumns = JsonParser.activityArray(resultstr, "firstColumn",taskorevent);
			JSONArray requiredColumns = JsonParser.activityArray(resultstr, "requiredColumns",taskorevent);
			JSONArray NrequiredColumns = JsonParser.activityArray(resultstr, "NrequiredColumns",taskorevent);
			JSONArray warnColumns = JsonParser.activityArray(resultstr, "warnColumns",taskorevent);
			nextLayout.removeAllViews();
			// Unlike the first load, this also empties and hides warnLayout, so the previous
			// kind's reminder fields are removed before the new kind's fields are added.
			warnLayout.removeAllViews();
			warnLayout.setVisibility(View.GONE);
			JSONObject jsondata = initJsondata();
			addUI(nextLayout, firstColumns, jsondata, true,null, null);
			addUI(nextLayout, requiredColumns, jsondata, true,null, null);
			addUI(nextLayout, NrequiredColumns, jsondata, true,null, null);
			addUI(warnLayout, warnColumns, jsondata, true,null, null);
			YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView.findViewWithTag("entityType_5");
			YikeForeign entityIDUi = (YikeForeign) contentScrollView.findViewWithTag("entityID_4");
			if(entityTypeUi != null&& entityIDUi != null){
				if(initSalesLead){
					entityTypeUi.itemSpinner.setEnabled(false);
					entityTypeUi.columnTextTv.setTextColor(Color.rgb(179, 179,179));
					entityIDUi.setDisabled(true);
				}
			}
			initWarn();
		}
		
	}

	@Override
	public void onClick(View v) {
		// The back image closes the screen without saving. The function button saves through
		// commonSave with the current activitymodul, and any exception is only printed.
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {
				commonSave(R.string.activity_save, activitymodul, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}

	@Override
	public Map<String, Object> postlist(int url, int page, String param) {
		Map<String, Object> map = new HashMap<String, Object>();
		params.put("postpage", page);
		params.put("paramstr", param);
		try {
			String serverStr = ThreadPost(getString(url), params);// 服务器返回的数据
			int totalpage = (Integer) JsonParser.parserJsonData(serverStr.toString(), "totalpage"); // 总页数
			// 解析list数据
			JSONArray mbllist = (JSONArray) JsonParser.parserJsonData(serverStr.toString(), "resultlist");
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
	 * Client.post runs on a new thread, but task.get blocks the caller until it finishes. An
	 * exception thrown by the post reaches the caller wrapped in an ExecutionException.
	 */
	private String ThreadPost(final String url, final Map<String, Object> map) throws InterruptedException, ExecutionException {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return Client.post(url, map);
					}
				});
		Thread thread = new Thread(task);
		thread.start();
		return task.get();
	}

	/**
	 * Needs resultstr to be set and both tagged reminder views present in warnLayout. Otherwise
	 * the lookups or the parse fail before any value is set.
	 */
	private void initWarn() throws JSONException, ParseException{
		String todayStr = (String) JsonParser.parserJsonData(resultstr, "today");
		SimpleDateFormat sdd = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing and formatting again turns the date part into yyyy-MM-dd form. That same string
		// is later removed from todayStr to leave only the time.
		Date todayDay = sdd.parse(todayStr);
		String todayDayStr = sdd.format(todayDay);
		YikeEditText warnDateYt = (YikeEditText) warnLayout.findViewWithTag("warnDate_3");
		YikeSpinner warnTimeYs = (YikeSpinner) warnLayout.findViewWithTag("warnTime_14");
		warnDateYt.setValueText(todayDayStr);
		warnDateYt.initView(context);
		if(taskradio.isChecked()){
			// Tasks always preselect the entry whose key is "480", whatever the current time.
			int selectIndex = getpositionByTime("480");
			warnTimeYs.setSelection(selectIndex+1);
			warnTimeYs.initView(context);
		}else{
			String todayTimeStr = todayStr.replace(todayDayStr, "").trim();
			// The hour and minute come from the first two colon-separated parts, so any seconds
			// part is ignored.
			int hour = Integer.parseInt(todayTimeStr.split(":")[0]);
			int minute = Integer.parseInt(todayTimeStr.split(":")[1]);
			int totalMinute = 0;
			// Rounds up to the next half hour, counted in minutes. For example, 14:17 gives
			// 14*60+30=870, 14:45 gives 14*60+60=900, and 14:30 or 14:00 stay exact (870, 840).
			if(minute % 30 == 0){
				totalMinute = hour*60+minute;
			}else if(minute <= 30){
				totalMinute = hour *60+30;
			}else{
				totalMinute = hour*60+60;
			}
			int selectIndex = getpositionByTime(Integer.toString(totalMinute));
			// The index is shifted by one to match the spinner's positions. When no key matches,
			// getpositionByTime returns 0, so that case selects position 1, the same as a match on
			// the first entry.
			warnTimeYs.setSelection(selectIndex+1);
			warnTimeYs.initView(context);
		}
	}
	
	/**
	 * Scans the "complaintTime" dictionary array and returns the index of the first object whose
	 * keys include timeStr. It returns 0 when nothing matches.
	 */
	private int getpositionByTime(String timeStr) throws JSONException{
		int selectIndex = 0;
		JSONArray timeArra = JsonDictionary.getJobject().getJSONArray("complaintTime");
		// The labeled break leaves both the key loop and the array loop at the first match.
		outer:
		for(int i = 0 ; i < timeArra.length();i++){
			JSONObject js = timeArra.getJSONObject(i);
			Iterator<String> ite = js.keys();
			String keyStr = "";
			while(ite.hasNext()){
				keyStr = ite.next();
				if(timeStr.equals(keyStr)){
					selectIndex = i;
					break outer;
				}
			}
			
		}
		return selectIndex;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled pickers are ignored, so the fields keep their earlier values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SHOW_CHOOSEACTIVITY:
				String uitag = data.getStringExtra("uitag");
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				String modul = data.getStringExtra("modul");
				// uitag names the field that opened the picker, so the chosen id and name go back
				// into that same view.
				YikeForeign ykfr = (YikeForeign) contentScrollView.findViewWithTag(uitag);
				ykfr.setEntityID(id);
				ykfr.setValueText(name);
				ykfr.initView(context);
				YikeSpinner entityTypeUi = (YikeSpinner) contentScrollView.findViewWithTag("entityType_5");
				YikeForeign entityIDUi =  (YikeForeign) contentScrollView.findViewWithTag("entityID_4");
				if(entityTypeUi != null&& entityIDUi != null){
					// Picking a sales lead locks and clears the entity type and entity fields. Any
					// other module except "user" unlocks them, and "user" leaves their state as it
					// is. The entity field is redrawn in every one of these cases.
					if("salesLead".equals(modul)){
						entityTypeUi.itemSpinner.setEnabled(false);
						entityTypeUi.columnTextTv.setTextColor(Color.rgb(179, 179,179));
						entityIDUi.setDisabled(true);
						entityIDUi.setEntityID("");
						entityIDUi.setValueText("");
						entityIDUi.inputEt.setText("");
					}else if(!"user".equals(modul)){
						entityTypeUi.itemSpinner.setEnabled(true);
						entityTypeUi.columnTextTv.setTextColor(Color.rgb(74, 74,86));
						entityIDUi.setDisabled(false);
					}
					entityIDUi.initView(context);
				}
				break;

			default:
				break;
			}
		}
	}
}
