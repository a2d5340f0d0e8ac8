/*
 * Shows stored profile fields read-only: onCreate loads every entry of the "user_info" shared
 * preferences into list and fills ten rows of mainBody, each with a label from title and the value
 * stored under the key at the same index in text. Only the back button acts; it closes the screen.
 */
package com.synorix.weldera.android.crm.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.view.UserInfoTextView;
import com.weldera.android.SharedPrefUtil;

import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Hides the base class's mainBody with a LinearLayout; it is set in findViewById and read in
	 * onCreate.
	 */
	private LinearLayout mainBody;
	private Map<String,String> list;
	/**
	 * text and title are parallel arrays, so index i pairs a preference key with its label; both
	 * hold ten entries, matching the loop bound below.
	 */
	private String[] text = new String[]{"name","alias","userName","email","position","company","phone","postCode","address","postName"};
	private String[] title = new String[]{"姓名","别名","注册邮箱","收信邮箱","职务","公司","手机","邮编","地址","职位"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/*隐藏不需要的按钮*/
		ImageView im = (ImageView)function_button.getChildAt(0);
		im.setVisibility(View.GONE);
		
		this.list = SharedPrefUtil.getShareMsgAll(UserInfoActivity.this, "user_info");
		
		UserInfoTextView tv;
		// Child 0 of mainBody is skipped, so children 1 to 10 must be UserInfoTextView rows in the
		// same order as the arrays; a key missing from user_info passes null as the value.
		for(int i= 0;i< 10 ;i++){
			tv = (UserInfoTextView) this.mainBody.getChildAt(i+1);
			tv.setDesc(title[i], this.list.get(text[i]));
		}
		
	}
	
	
	@Override
	protected Context getContext() {
		this.context = this;
		return this;
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userinfo);
	}

	@Override
	protected void findViewById() {
		
		this.mainBody = (LinearLayout) findViewById(R.id.main_body);
		this.back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back); // 返回按钮
		this.function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
		
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(getString(R.string.userinfo));
		
		
		
	}

	
	@Override
	protected void defineView() {
		
	}

	@Override
	protected void setListener() {
		
		this.back.setOnClickListener(this);
		this.function_button.setOnClickListener(this);
		
	}

	@Override
	protected void dealProcessLogic() {
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	

}
