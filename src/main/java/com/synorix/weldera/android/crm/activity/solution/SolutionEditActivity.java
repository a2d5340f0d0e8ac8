/*
 * Loads one existing solution record, lets the user change its status, title and description, and
 * saves it back to the server. findViewById resolves the widgets and calls defineView, which
 * builds the status list. dealProcessLogic then fetches the record by the intent's "id" extra and
 * fills the form, preselecting the status by searching that list. The header's save area triggers
 * onClick, which validates every field and posts an update. On success it opens
 * SolutionViewActivity with the id the server returns.
 */
package com.synorix.weldera.android.crm.activity.solution;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.synorix.weldera.android.crm.view.YikeTextarea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SolutionEditActivity  extends BaseActivity implements View.OnClickListener {
	/**
	 * Status spinner; its adapter is built in defineView and later searched in the load callback
	 * to preselect the record's type.
	 */
	YikeSpinner typeUi;
	YikeEditText titleUi;
	YikeTextarea descriptionUi;
	ScrollView contentScrollView;
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_solution_edit);
	}

	@Override
	protected void findViewById() {
		typeUi=(YikeSpinner) findViewById(R.id.type);
		titleUi=(YikeEditText) findViewById(R.id.title);
		descriptionUi=(YikeTextarea) findViewById(R.id.description);
		contentScrollView=(ScrollView) findViewById(R.id.contentScrollView);
		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction=(LinearLayout)findViewById(R.id.function_button);
		// defineView is invoked only after every widget above is resolved, because it dereferences
		// titleName, headFunction and the three input widgets.
		defineView();
	}

	@Override
	protected void defineView() {
		titleName.setText("解决方案编辑");
		// The header area is emptied and given a single text child. setListener attaches the click
		// listener to headFunction itself, so the whole area acts as the save button.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0,AboutPhone.dip2px(this, 10), 0);
		TextView lineTv=new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv, -2, -1);
		typeUi.setColumnText("状态");
		typeUi.setRequired(true);
		// Value "-1" marks the unselected placeholder, and onClick treats it as a missing required
		// status. Values 1 to 3 are what the server's type field is matched against.
		SpinnerItem spItem=new SpinnerItem("-1","请选择");
		SpinnerItem spItem2=new SpinnerItem("1","草稿");
		SpinnerItem spItem3=new SpinnerItem("2","已审核");
		SpinnerItem spItem4=new SpinnerItem("3","重复");
		List<SpinnerItem> itemlist=new ArrayList<SpinnerItem>();
		itemlist.add(spItem);
		itemlist.add(spItem2);

		itemlist.add(spItem3);
		itemlist.add(spItem4);
		//用自定义spinner布局初始化一个ArrayAdapter
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(context, R.layout.layout_add_spinner_item, itemlist);
		typeUi.setAdapter(adapter);
		titleUi.setColumnText("标题");
		titleUi.setRequired(true);
		titleUi.setMaxlength(50);
		descriptionUi.setColumnText("详细信息");
		descriptionUi.setMaxlength(999);
		// Each widget gets initView after its setters, and the class repeats initView after every
		// later value or error change.
		typeUi.initView(context);
		titleUi.initView(context);
		descriptionUi.initView(context,contentScrollView);
		TextView column=(TextView)findViewById(R.id.columnText1);
		column.setText("解决方案标号");

	}


	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
	}


	@Override
	protected void dealProcessLogic() {
		ykRequest.setUrl(R.string.solution_appedit);
		// params is an inherited map shared with the update request in onClick, so keys put here
		// remain when saving.
		params.put("id", getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				System.out.println(resultObject.toString());
				try {
					// getString throws JSONException for any missing key, which skips filling the
					// form and shows the server error toast.
					JSONObject jsondata=(JSONObject) JsonParser.parserJsonData(resultObject.toString(), "mblview");
					String solutionNo=jsondata.getString("solutionNo");
		    		String type=jsondata.getString("type");
		    		String title=jsondata.getString("title");
		    		String description=jsondata.getString("description");
		    		//为Spinner设默认值
					ArrayAdapter<SpinnerItem> ad = typeUi.getAdapter();
					// Linear scan for the item whose value equals type; for example, type "2"
					// matches index 2. If nothing matches, setSelection is not called.
					for(int i = 0 ; i < ad.getCount(); i++){
					    SpinnerItem sp = ad.getItem(i);
					    if(sp.getValue().equals(type)){
					    	typeUi.setSelection(i);
					        break;
					    }
					}
					typeUi.initView(context);
					titleUi.setValueText(title);
					titleUi.initView(context);
					descriptionUi.setValueText(description);
					descriptionUi.initView(context,contentScrollView);
		    		TextView contenttext=(TextView)findViewById(R.id.contenttext);
		    		contenttext.setText(solutionNo);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		}, "加载中");
	}
	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			this.finish();
			break;
		case R.id.function_button:
			try {
				// Values are read from each widget's inner view. Any exception here, such as a
				// cast failure, reaches the outer catch, which only prints the trace.
				String typevalue = ((SpinnerItem)typeUi.itemSpinner.getSelectedItem()).getValue();
				String titlevalue = titleUi.textEt.getText().toString().trim();
				String descriptionvalue=descriptionUi.textEt.getText().toString().trim();
				// Every check runs regardless of earlier failures, so all invalid fields show
				// their errors together; vali ends false if any check failed.
				boolean vali=true;
				if("-1".equals(typevalue)){
					typeUi.setErrorShow(true);
					typeUi.setErrorMsg("必选");
					typeUi.setSelection(0);
					typeUi.initView(context);
					vali=false;
				}
				if("".equals(titlevalue)){
					titleUi.setErrorShow(true);
					titleUi.setErrorMsg("必填");
					titleUi.initView(context);
					vali=false;
				}
				if(isEmoStr(titlevalue)){
					titleUi.setErrorShow(true);
					titleUi.setErrorMsg("不能输入表情");
					titleUi.initView(context);
					vali=false;
				}
				// The description is optional and only rejected for emoji content.
				if(isEmoStr(descriptionvalue)){
					descriptionUi.setErrorShow(true);
					descriptionUi.setErrorMsg("不能输入表情");
					descriptionUi.initView(context,contentScrollView);
					vali=false;
				}
				if(vali){
					// The id is put again and the other keys overwrite any earlier values in the
					// shared params map.
					params.put("id", getIntent().getStringExtra("id"));
					params.put("type", typevalue);
					params.put("title", titlevalue);
					params.put("description", descriptionUi.textEt.getText().toString().trim());
					ykRequest.setUrl(R.string.solution_appupdate);
					ykRequest.setParams(params);
					getDataFromServer(ykRequest, new DataCallback<Object>() {
						@Override
						public void processData(Object resultObject,
												boolean resultBoolean) {
							try {
								// The id returned by the server, not the intent's id, is passed
								// on. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
								// view instance before startAndFinishActivity is called.
								Intent viewintent=new Intent(SolutionEditActivity.this,SolutionViewActivity.class);
								String id = (String) JsonParser.parserJsonData(resultObject.toString(), "id");
								viewintent.putExtra("id",id);
								viewintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SolutionEditActivity.this.startAndFinishActivity(viewintent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, "加载中");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
