/*
 * Shows one solution record read-only. onCreate registers a "solution" permission entry and builds
 * the function menu list. findViewById labels eight rows and keeps each row's value TextView.
 * dealProcessLogic fetches the record by the intent's "id" extra, and its callback stores the
 * parsed object in jo before calling defineView to fill the rows. The function button opens a
 * FastNewDialog built from functionList.
 */
package com.synorix.weldera.android.crm.activity.solution;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.linkman.LinkmanViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.FastNewDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SolutionViewActivity extends BaseActivity implements OnClickListener {
	private TextView solution_id;	
	private TextView solution_type;
	private TextView solution_title;
	private TextView solution_description;
	private TextView solution_userName;
	private TextView solution_createDate;
	private TextView solution_modifyName;
	private TextView solution_modifyDate;
	/**
	 * Record id from the intent; dealProcessLogic finishes the activity when it is null or empty.
	 */
	private String id;
	
	/**
	 * Parsed "mblview" object; defineView reads every field from it, so it must be assigned by the
	 * load callback first.
	 */
	private JSONObject jo;
	private List<Map<String, String>> functionList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entry is appended to the inherited permissionsList before initfunction builds
		// functionList for the same "solution" key.
		Map<String, String> map = new HashMap<String, String>();
		//把所有的权限key和value储存到这个列表里面
		map.put("key", "solution");
		map.put("value", "解决方案");
		permissionsList.add(map);
		functionList=super.initfunction("solution");
	}
	@Override
	protected Context getContext() {
		// Besides returning this, the method stores it in the inherited context field that
		// dealProcessLogic passes to ykRequest.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_solution_view);
	}

	@Override
	protected void findViewById() {
		back = (LinearLayout) this.findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) this.findViewById(R.id.to_hand).findViewById(R.id.function_button);
		((TextView) this.findViewById(R.id.to_hand).findViewById(R.id.title_name)).setText("解决方案详情");
		
		// str and ids are parallel arrays: label i goes into row ids[i]. Both must keep the same
		// length and order because the loop indexes ids with the bound taken from str.
		String[] str = {"解决方案标号","状态","标题","详细信息","创建人","创建时间","最近修改人","最近修改时间"};
		int[] ids = {R.id.solution_id,R.id.solution_type,R.id.solution_title,R.id.solution_description
				,R.id.solution_userName,R.id.solution_createDate,R.id.solution_modifyName,R.id.solution_modifyDate};
		
		for(int i=0;i<str.length;i++){
			TextView tv_lable = (TextView) this.findViewById(ids[i]).findViewById(R.id.textView1);
			tv_lable.setText(str[i]);
			// The lorr string resource sets the label alignment: "l" means left, and any other
			// value means right.
			if("l".equals(getString(R.string.lorr))){
				tv_lable.setGravity(Gravity.LEFT);
			}
			else{
				tv_lable.setGravity(Gravity.RIGHT);
			}
		}
		
		// Each row layout holds its value in the child appview_text_1, next to the textView1 label
		// set above.
		solution_id = (TextView) this.findViewById(R.id.solution_id).findViewById(R.id.appview_text_1);
		solution_type = (TextView) this.findViewById(R.id.solution_type).findViewById(R.id.appview_text_1);
		solution_title = (TextView) this.findViewById(R.id.solution_title).findViewById(R.id.appview_text_1);
		solution_description = (TextView) this.findViewById(R.id.solution_description).findViewById(R.id.appview_text_1);
		solution_userName = (TextView) this.findViewById(R.id.solution_userName).findViewById(R.id.appview_text_1);
		solution_createDate = (TextView) this.findViewById(R.id.solution_createDate).findViewById(R.id.appview_text_1);
		solution_modifyName = (TextView) this.findViewById(R.id.solution_modifyName).findViewById(R.id.appview_text_1);
		solution_modifyDate = (TextView) this.findViewById(R.id.solution_modifyDate).findViewById(R.id.appview_text_1);
	}

	@Override
	protected void defineView() {
		try {
			solution_id.setText(jo.getString("solutionNo"));
			// The raw type code is converted to display text by JsonParser.toSolutionType.
			solution_type.setText(JsonParser.toSolutionType(jo.getString("type"))); 
			solution_title.setText(jo.getString("title"));
			solution_description.setText(jo.getString("description"));
			solution_userName.setText(jo.getString("userName"));
			solution_createDate.setText(jo.getString("createDate"));
			solution_modifyName.setText(jo.getString("modifyName"));
			solution_modifyDate.setText(jo.getString("modifyDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		id = this.getIntent().getStringExtra("id");
		if (id==null || "".equals(id)) {
			this.finish();
			return;
		}
		this.showProgressDialog(this.getString(R.string.dialog_text));
		ykRequest.setContext(context);
		params.put("id", id);
		// 默认加载参数
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.solution_appview);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				
				try {
					// If parsing throws, jo keeps this empty object and the return skips
					// defineView, leaving the rows unfilled.
					jo = new JSONObject();
					jo = (JSONObject) JsonParser.parserJsonData(resultObject.toString(), "mblview");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				defineView();
			}
		}, "");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.text_name:
			intent = new Intent(this, LinkmanViewActivity.class);
			// The view's tag carries the linked contact's id, which is passed on as the "id"
			// extra.
			intent.putExtra("id", v.getTag().toString());
			this.startActivity(intent);
			break;
		case R.id.function_button:
			// viewMenu supplies the item listener, and the dialog is kept in the inherited
			// fastNewDialog field.
			OnItemClickListener onItemClickListener=viewMenu();
			fastNewDialog = FastNewDialog
			.showFunctionUp(this,functionList,onItemClickListener);
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}
}
