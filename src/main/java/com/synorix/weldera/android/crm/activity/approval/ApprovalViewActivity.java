/*
 * Shows one approval record fetched by the intent's "id" and lets the user agree or reject it.
 * dealProcessLogic posts the id, stores the returned "model" object in jsonobj, then calls
 * defineView to fill the text fields. defineView also builds a coloured list of the process steps
 * and records the current approvalID. The agree and reject buttons pass status 1 or 2 to
 * toApproval, which posts the update and finishes with result code 20. Tapping the entity name
 * opens a view activity whose class is found by reflection from modulName.
 */
package com.synorix.weldera.android.crm.activity.approval;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.Request;
import com.synorix.weldera.android.crm.parser.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalViewActivity extends BaseActivity implements View.OnClickListener {

	/* UI变量声明   begin */
	private ScrollView mainBody;
	// body部分的UI变量声明
	private TextView appview_text_1; //createName
	private TextView appview_text_2; // serial
	private TextView appview_text_3; // description
	private TextView appview_text_4; // List
	private TextView appview_text_5; // entityName
	
	
	private Button appview_but_a;
	private Button appview_but_b;
	
	/* UI变量声明   end */

	/* 参数变量  begin */
	private String id;
	private String modulName;
	private JSONObject jsonobj;
	private String approvalID;
	/**
	 * Read from the intent's "process" extra, defaulting to 0; the approve buttons are shown only
	 * while this is 0.
	 */
	private int process = 0;
	/* 参数变量  end */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// function_button must already be assigned by findViewById when this line runs.
		function_button.setVisibility(View.GONE);

	}

	@Override
	protected Context getContext() {
		// Also stores this activity in the shared context field that ykRequest.setContext reads
		// later.
		return context = this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_approvalview);
	}

	@Override
	protected void findViewById() {
		mainBody = (ScrollView) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// If in_map has no "approval" key, string concatenation makes the title start with "null".
		tv.setText(in_map.get("approval") + "详情");
		
		// 找到body部分的UI变量
		appview_text_1 = (TextView) findViewById(R.id.appview_text_1);
		appview_text_2 = (TextView) findViewById(R.id.appview_text_2);
		appview_text_3 = (TextView) findViewById(R.id.appview_text_3);
		appview_text_4 = (TextView) findViewById(R.id.appview_text_4);
		appview_text_5 = (TextView) findViewById(R.id.appview_text_5);
		appview_but_a = (Button) findViewById(R.id.appview_but_a);
		appview_but_b = (Button) findViewById(R.id.appview_but_b);
		
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		appview_but_a.setOnClickListener(this);
		appview_but_b.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {

		id = getIntent().getStringExtra("id");
		modulName = getIntent().getStringExtra("modulName");
		// A missing or empty id closes the screen before any request is sent.
		if (id == null || "".equals(id)){
			finish();
			return;
		}
		process = getIntent().getIntExtra("process", 0);
		showProgressDialog(getString(R.string.dialog_text));
		

		ykRequest.setContext(context);
		// toApproval later puts its keys into this same params field, so the update request also
		// carries this id.
		params.put("id", id);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.approval_appview);

		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				try {
					// The empty object is replaced at once by the parsed "model" value.
					jsonobj = new JSONObject();
					jsonobj = (JSONObject) JsonParser.parserJsonData(
							paramObject.toString(), "model");
					

				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure defineView is skipped, so none of the fields are filled.
					return;
				}
				defineView();

			}
		}, "");
	}

	/**
	 * appupdate is 1 to agree and 2 to reject, matching the status text in defineView. approvalID
	 * is null if no process entry carried currentApprovalID.
	 */
	private void toApproval(int appupdate) {

	
		Request request = new Request();
		
		params.put("approvalID", approvalID);
		params.put("approveStatus", appupdate);
				
		request.setParams(params);
		request.setUrl(R.string.approvalProcess_appupdate);

		getDataFromServer(request, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				// The response is ignored; any reply ends the screen with result 20.
				tofinish();
			}

		}, getString(R.string.dialog_text));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appview_text_5:
			Intent intenta = null;
			
			try {
				// The class name is the activity package, then modulName, then ".", then
				// toUpperCaseFirstOne(modulName), then "ViewActivity".
				intenta = new Intent(context, Class.forName("com.synorix.weldera.android.crm.activity."+ modulName+"."
				+ toUpperCaseFirstOne(modulName)+"ViewActivity"));
				intenta.putExtra("id", jsonobj.getString("entityID"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// An unknown class stops navigation. A JSONException falls through, and the
				// activity starts without an "id" extra.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(intenta);
			break;
		case R.id.appview_but_a:
			// The listener is detached for one second to absorb repeated taps. The timer thread
			// then re-attaches it and cancels its own timer.
			appview_but_a.setOnClickListener(null);
			final Timer timera = new Timer();
			timera.schedule(new TimerTask() {
			    @Override
			    public void run() {
			    	appview_but_a.setOnClickListener(ApprovalViewActivity.this);
			    	timera.cancel();
			    }
			 }, 1000);
			
			toApproval(1);
			break;
		case R.id.appview_but_b:
			appview_but_b.setOnClickListener(null);
			final Timer timerb = new Timer();
			timerb.schedule(new TimerTask() {
			    @Override
			    public void run() {
			    	appview_but_b.setOnClickListener(ApprovalViewActivity.this);
			    	timerb.cancel();
			    }
			 }, 1000);
			toApproval(2);
			break;
		case R.id.back:
			finish();
			break;
			
		default:
			break;
		}

	}

	private void tofinish() {

		// Result code 20 tells the caller that an approval update was sent.
		setResult(20, new Intent());
		finish();
	}

	@Override
	protected void defineView() {

		try {
			appview_text_1.setText(jsonobj.getString("createName"));
			appview_text_2.setText(jsonobj.getString("serialNo"));
			appview_text_3.setText(jsonobj.getString("description"));
			appview_text_5.setText(jsonobj.getString("entityName") +
					in_map.get(modulName));
			appview_text_5.setOnClickListener(this);

			List<Map<String, String>> list = JsonParser
					.getlistForJson(jsonobj.getString("processList"));
			String str = "";
			int i = -1;
			// Builds one "approve/status" line per entry. i acts as a flag: -1 before the first
			// entry, then 0, so newlines go only between entries. The last non-null
			// currentApprovalID wins.
			for (Map<String, String> map : list) {
				if (map.get("currentApprovalID") != null){
					approvalID = map.get("currentApprovalID");
				}
				
				if (i != -1) {
					str = str + "\n";
				} else {
					i = 0;
				}
				str = str + map.get("approve") + "/";
				// approveStatus is parsed as an integer: 1 shows agreed, 2 shows rejected, and
				// anything else shows pending.
				if (Integer.valueOf(map.get("approveStatus")) == 1) {
					str += "已同意";
				} else if (Integer.valueOf(map.get("approveStatus")) == 2) {
					str += "已驳回";
				} else {
					str += "未审批";
				}
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			// Skipped when the list was empty, because i is still -1. Otherwise the loop colours
			// the three characters after each '/'. For "A/已同意\nB/未审批", the span 2..5 is green,
			// then the next '/' at 7 gives a grey span 8..11, and the next search returns -1.
			while (i != -1) {
				i = str.indexOf('/', i);
				if (i != -1) {
					i++;
					String y = "已同意";
					String d = "已驳回";
					int color;
					if (y.equals(str.substring(i, i+3))) {
						color = Color.rgb(0, 130, 0);
					}else if (d.equals(str.substring(i, i+3))) {
						color = Color.rgb(250, 0, 0);
					}else {
						color = Color.rgb(170, 170, 170);
					}
					ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
					builder.setSpan(redSpan, i, i+3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}
			}
			appview_text_4.setText(builder);
			
			// Buttons appear only when the server state is "0" and the screen was opened with
			// process 0.
			if ("0".equals(jsonobj.getString("currentApprovalState")) && process == 0) {
				appview_but_a.setVisibility(View.VISIBLE);
				appview_but_b.setVisibility(View.VISIBLE);
			}else {
				appview_but_a.setVisibility(View.GONE);
				appview_but_b.setVisibility(View.GONE);
			}
			

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
}
