/*
 * A form screen that creates a solution record for a complaint, with a status spinner, a required
 * title and an optional description. defineView builds the header's save label, loads the four
 * status choices and preselects a default. A tap on the header container runs onClick, which
 * checks every field, marks each failing one and stops if any failed. When all checks pass, it
 * posts the values to solution_appsave, reads the new record's "id" from the reply and opens
 * SolutionViewActivity for it through startAndFinishActivity.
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

public class SolutionAddActivity extends BaseActivity implements View.OnClickListener{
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
		setContentView(R.layout.activity_solution_add);
	}

	@Override
	protected void findViewById() {
		typeUi = (YikeSpinner) findViewById(R.id.type);
		titleUi = (YikeEditText) findViewById(R.id.title);
		descriptionUi = (YikeTextarea) findViewById(R.id.description);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		
		titleName = (TextView) findViewById(R.id.title_name);
		
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		defineView();
	}

	@Override
	protected void defineView() {
		titleName.setText("解决方案新建");
		headFunction.removeAllViews();
		// Ten dp on each side, converted to pixels for this screen's density by AboutPhone.dip2px.
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0 , AboutPhone.dip2px(this, 10), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		// -2 and -1 are ViewGroup.LayoutParams WRAP_CONTENT and MATCH_PARENT, so the label is as
		// wide as its text and as tall as the header.
		headFunction.addView(lineTv,-2,-1);
		
		typeUi.setColumnText("状态");
		typeUi.setRequired(true);
		
		// The "-1" value marks the prompt entry; onClick treats it as no status chosen and flags
		// the spinner.
		SpinnerItem spItem = new SpinnerItem("-1","请选择");
		SpinnerItem spItem2 = new SpinnerItem("1","草稿");
		SpinnerItem spItem3 = new SpinnerItem("2","已审核");
		SpinnerItem spItem4 = new SpinnerItem("3","重复");
		
		List<SpinnerItem> itemlist = new ArrayList<SpinnerItem>();
		itemlist.add(spItem);
		itemlist.add(spItem2);
		itemlist.add(spItem3);
		itemlist.add(spItem4);
		
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(context, R.layout.layout_add_spinner_item, itemlist);
		typeUi.setAdapter(adapter);
		// Index 1 preselects the "草稿" entry, so the status check passes unless the user goes back
		// to the prompt at index 0.
		typeUi.setSelection(1);
		
		titleUi.setColumnText("标题");
		titleUi.setRequired(true);
		titleUi.setMaxlength(50);
		
		descriptionUi.setColumnText("详细信息");
		descriptionUi.setMaxlength(999);
		
		
		// Every widget gets its label, required flag and length limit before initView; onClick
		// calls initView again after setting an error so the new error state is applied.
		typeUi.initView(context);
		titleUi.initView(context);
		descriptionUi.initView(context,contentScrollView);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		// The whole header container acts as the save button, which is why onClick switches on
		// function_button rather than on the label's own id.
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		ykRequest.setUrl(R.string.solution_appadd);
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean resultBoolean) {
				
			}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {
				// getValue gives the SpinnerItem's code ("-1", "1", "2" or "3"), not its shown
				// text.
				String typevalue = ((SpinnerItem) typeUi.itemSpinner.getSelectedItem()).getValue();
				String titlevalue = titleUi.textEt.getText().toString().trim();
				String descriptionvalue = descriptionUi.textEt.getText().toString().trim();
				// Every check below runs even after an earlier one fails, so all invalid fields
				// are flagged in a single tap.
				boolean vali = true;
				 if("-1".equals(typevalue)){
					typeUi.setErrorShow(true);
					typeUi.setErrorMsg("必选");
					typeUi.setSelection(0);
					typeUi.initView(context);
					vali = false;
				 }
				// The text is trimmed first, so a title of only spaces counts as empty.
				if("".equals(titlevalue)){
					titleUi.setErrorShow(true);
					titleUi.setErrorMsg("必填");
					titleUi.initView(context);
					vali = false;
				}
				if(isEmoStr(titlevalue)){
					titleUi.setErrorShow(true);
					titleUi.setErrorMsg("不能输入表情");
					titleUi.initView(context);
					vali = false;
				}
				if(isEmoStr(descriptionvalue)){
					descriptionUi.setErrorShow(true);
					descriptionUi.setErrorMsg("不能输入表情");
					descriptionUi.initView(context,contentScrollView);
					vali = false;
				}
				if(vali){
					// The "id" extra is the complaint id that SolutionChildViewActivity passes
					// when it opens this form; getStringExtra gives null if the extra is absent.
					params.put("complaintID", getIntent().getStringExtra("id"));
					params.put("type", typevalue);
					params.put("title", titlevalue);
					params.put("description", descriptionUi.textEt.getText().toString().trim());
					ykRequest.setUrl(R.string.solution_appsave);
					ykRequest.setParams(params);
					getDataFromServer(ykRequest, new DataCallback<Object>() {
						@Override
						public void processData(Object object, boolean resultBoolean) {
							try {
								
								Intent viewintent = new Intent(SolutionAddActivity.this, SolutionViewActivity.class);
								// The save reply is expected to carry the new solution's "id",
								// which the view screen needs in order to load it.
								String id = (String) JsonParser.parserJsonData(object.toString(),
										"id");
								viewintent.putExtra("id", id);
								startAndFinishActivity(viewintent);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, "加载中");
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
}
