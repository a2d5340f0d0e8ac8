/*
 * Lets the user fill in filter values for a module's columns and returns them to the caller.
 * findViewById reads the "secondColumn" extra into mapValue, which maps each column name to its
 * earlier value, and reads the "ModulName" extra. dealProcessLogic asks the server for that
 * module's column list. defineView then adds one input view per column to mainBody, seeded from
 * mapValue. Confirm and back both pack the non-empty values into a JSON array under "secondData",
 * and clear resets every view in place.
 */
package com.synorix.weldera.android.crm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.ListSelectCheckInfoView;
import com.synorix.weldera.android.crm.view.ListSelectDateInfoView;
import com.synorix.weldera.android.crm.view.ListSelectNumInfoView;
import com.synorix.weldera.android.crm.view.ListSelectTextInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondColumnActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Chooses the server URL through selectUrl in dealProcessLogic; it comes from the intent, so
	 * it is null if the caller leaves the extra out.
	 */
	private String ModulName = "";
	private LinearLayout mainBody;
	private LinearLayout linearLayout;
	private List<Map<String, String>> list;
	private LinearLayout confirm,clear;
	private Map<String, String> map;
	private Map<String, String> maps;
	/**
	 * Scratch references that saveData and clearData reuse for the child being cast at the current
	 * index; they carry nothing between calls. The two fields below share their type's simple
	 * name, so the casts use the fully qualified class name.
	 */
	private ListSelectDateInfoView ListSelectDateInfoView;
	private ListSelectCheckInfoView ListSelectCheckInfoView;
	private ListSelectTextInfoView listSelectTextInfoView;
	private ListSelectNumInfoView listSelectNumInfoView;
	private JSONArray secondColumn;
	private List<Map<String, String>> secondData;
	Map<String, String> mapValue;
	JSONArray saveArray;
	JSONObject saveObject;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_second_choose);
	}

	@Override
	protected void findViewById() {
		mainBody = (LinearLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.back);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		clear = (LinearLayout) findViewById(R.id.clear);
		try {
			secondColumn = new JSONArray(getIntent().getStringExtra("secondColumn"));
			mapValue = new HashMap<String, String>();
			// Previously chosen values, keyed by column name
			for(int i = 0 ; i < secondColumn.length() ;i++){
				// Each element is itself a JSON string, and its "column" field is a further JSON
				// string holding "columnName". For example, an element whose column has columnName
				// "amount" and value "100" maps "amount" to "100". A JSONException stops the loop
				// and keeps the entries parsed so far.
				JSONObject jsonObject = new JSONObject(secondColumn.getString(i));
				JSONObject object = new JSONObject(jsonObject.getString("column"));
				mapValue.put(object.getString("columnName"), jsonObject.getString("value"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This sits outside the try, so the module name is still read when the earlier values fail
		// to parse.
		ModulName = getIntent().getStringExtra("ModulName");
	}

	@Override
	protected void defineView() {
		secondData = new ArrayList<Map<String,String>>();
		// Child i of mainBody belongs to list entry i. saveData and clearData cast children by
		// this index, so views must be added in list order.
		for (int i = 0; i < list.size(); i++) {
			// Column type codes are compared as strings. A type "2" column named transactionCount
			// gets the number view with the flag false, as types 6, 9 and 12 do. Every other type
			// "2" column gets the number view with true.
			map = JsonParser.getMapForJson(list.get(i).get("value"));
			if (map.get("columnType").equals("3")) {
				linearLayout = new ListSelectDateInfoView(this, map.get("columnText"),mapValue.get(map.get("columnName")));
			} else if (map.get("columnType").equals("4") || map.get("columnType").equals("5")) {
				linearLayout = new ListSelectCheckInfoView(this,map.get("columnText"), mapValue.get(map.get("columnName")),
					 JsonParser.getlistForJson(list.get(i).get("columnvalue")));
			}else if(map.get("columnType").equals("19")){
				linearLayout = new ListSelectTextInfoView(this,map.get("columnText"),mapValue.get(map.get("columnName")));
			}else if(map.get("columnType").equals("2") && !map.get("columnName").equals("transactionCount")){
				linearLayout = new ListSelectNumInfoView(this,map.get("columnText"),mapValue.get(map.get("columnName")),true);
			}else if(map.get("columnName").equals("transactionCount") || map.get("columnType").equals("6") || map.get("columnType").equals("9") || map.get("columnType").equals("12")){
				linearLayout = new ListSelectNumInfoView(this,map.get("columnText"),mapValue.get(map.get("columnName")),false);
			}else{
				// An empty layout stands in for unsupported types so that later children keep
				// their indices; saveData and clearData skip these columns.
				linearLayout = new LinearLayout(this);
			}
			mainBody.addView(linearLayout);
		}
		// Closes the dialog opened in dealProcessLogic.
		closeProgressDialog();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		clear.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		showProgressDialog(getString(R.string.dialog_text));
		// The reply's "columnlist" array becomes list, with one map per column that holds its
		// definition JSON under "value".
		ykRequest.setParams(params);
		ykRequest.setUrl(selectUrl(ModulName));
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					JSONArray colmnArray = (JSONArray) JsonParser.parserJsonData(paramObject.toString(), "columnlist");
					list = JsonParser.getlistForJson(colmnArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure no views are built and list keeps its previous value.
					return;
				}
				defineView();
			}
		}, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				myFinsh(false);
				break;
			case R.id.clear:
				clearData();
				break;
			case R.id.confirm:
				myFinsh(true);
				break;
		}
	}
	/**
	 * Both confirm and back send a result; the receiver tells them apart by "type". If saveData
	 * throws, saveArray holds what was collected before the failure.
	 */
	private void myFinsh(boolean bl){
		try {
			saveData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent = new Intent();
		intent.putExtra("type", bl);
		intent.putExtra("secondData", saveArray.toString());
		setResult(RESULT_OK,intent);
		finish();
	}
	/**
	 * Collects an object with columnName, columnType and value for each column whose view returns
	 * non-null data. A null from getData means nothing was entered, so that column is left out.
	 * With three columns where only the date view holds a value, saveArray ends with one object.
	 * The branch conditions must match defineView's so that each cast meets the view type built at
	 * that index.
	 */
	private void saveData() throws JSONException{
		saveArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			saveObject = new JSONObject();
			maps = new HashMap<String, String>();
			map = JsonParser.getMapForJson(list.get(i).get("value"));
			if (map.get("columnType").equals("3")) {
				ListSelectDateInfoView = (com.synorix.weldera.android.crm.view.ListSelectDateInfoView) mainBody.getChildAt(i);
				if (ListSelectDateInfoView.getData() == null) {
					continue;
				}else{
					saveObject.put("columnName", map.get("columnName"));
		        	saveObject.put("columnType", map.get("columnType"));
		        	saveObject.put("value", ListSelectDateInfoView.getData());
				}
				
			} else if (map.get("columnType").equals("4") || map.get("columnType").equals("5")) {
				ListSelectCheckInfoView = (com.synorix.weldera.android.crm.view.ListSelectCheckInfoView) mainBody.getChildAt(i);
				if (ListSelectCheckInfoView.getData() == null) {
					continue;
				}else{
					saveObject.put("columnName", map.get("columnName"));
		        	saveObject.put("columnType", map.get("columnType"));
		        	saveObject.put("value", ListSelectCheckInfoView.getData());
				}
			}else if(map.get("columnType").equals("19")){
				listSelectTextInfoView = (com.synorix.weldera.android.crm.view.ListSelectTextInfoView) mainBody.getChildAt(i);
				if (listSelectTextInfoView.getData() == null) {
					continue;
				}else{
					saveObject.put("columnName", map.get("columnName"));
		        	saveObject.put("columnType", map.get("columnType"));
		        	saveObject.put("value", listSelectTextInfoView.getData());
				}
			}else if(map.get("columnType").equals("2") || map.get("columnType").equals("6") || map.get("columnType").equals("9") || map.get("columnType").equals("12")){
				listSelectNumInfoView = (ListSelectNumInfoView) mainBody.getChildAt(i);
				if (listSelectNumInfoView.getData() == null) {
					continue;
				}else{
					saveObject.put("columnName", map.get("columnName"));
		        	saveObject.put("columnType", map.get("columnType"));
		        	saveObject.put("value", listSelectNumInfoView.getData());
				}
			}else{
				continue;
			}
			// Reached only when a value was stored, because every skipped column jumps past this
			// line through continue.
			saveArray.put(saveObject);
		}
		System.out.println(saveArray);
	}
	/**
	 * Resets each view in place without leaving the screen. Views are matched to columns by child
	 * index, as in saveData.
	 */
	private void clearData(){
		for (int i = 0; i < list.size(); i++) {
			map = JsonParser.getMapForJson(list.get(i).get("value"));
			// Placeholder children for other types are left alone.
			if (map.get("columnType").equals("3")) {
				ListSelectDateInfoView = (com.synorix.weldera.android.crm.view.ListSelectDateInfoView) mainBody.getChildAt(i);
				ListSelectDateInfoView.clearData();
			} else if (map.get("columnType").equals("4") || map.get("columnType").equals("5")) {
				ListSelectCheckInfoView = (com.synorix.weldera.android.crm.view.ListSelectCheckInfoView) mainBody.getChildAt(i);
				ListSelectCheckInfoView.clearData();
			}else if(map.get("columnType").equals("19")){
				listSelectTextInfoView = (com.synorix.weldera.android.crm.view.ListSelectTextInfoView) mainBody.getChildAt(i);
				listSelectTextInfoView.clearData();
			}else if(map.get("columnType").equals("2") || map.get("columnType").equals("6") || map.get("columnType").equals("9") || map.get("columnType").equals("12")){
				listSelectNumInfoView = (ListSelectNumInfoView) mainBody.getChildAt(i);
				listSelectNumInfoView.clearData();
			}
		}
	}

}
