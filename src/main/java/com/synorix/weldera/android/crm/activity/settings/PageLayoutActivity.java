/*
 * Lets the user choose layout "1" or "2" for two screens, activity and business, and saves each
 * choice at once in the "pagelayout_info" shared preferences. onCreate loads both stored values
 * into pageInfo, checks the matching radio buttons, and only then attaches change listeners, which
 * write both keys back on each change. Separate buttons beside the options check a radio button
 * from code, so their saves also go through those listeners. Four preview images open a dialog
 * showing a sample drawable of each layout. Section labels come from the inherited in_map.
 */
package com.synorix.weldera.android.crm.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.synorix.weldera.android.crm.view.NestRadioGroup;
import com.weldera.android.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

public class PageLayoutActivity extends BaseActivity implements View.OnClickListener{

	private TextView text_activity;
	private TextView text_business;
	private NestRadioGroup activity_rg;
	private NestRadioGroup business_rg;
	
	
	private Map<String,String> pageInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// pageInfo must exist before the listeners below can fire; it only ever holds the
		// activityInfo and businessInfo keys that pageSave writes.
		this.pageInfo = new HashMap<String, String>();
		
		/*隐藏不需要的按钮*/
		ImageView im = (ImageView) this.function_button.getChildAt(0);
		im.setVisibility(View.GONE);
		
		// The keys "business" and "activity" of in_map supply the section labels.
		this.text_business.setText(in_map.get("business"));
		this.text_activity.setText(in_map.get("activity"));
		
		// Either value is null or empty when nothing has been saved yet; both cases are treated as
		// layout "1" below.
		this.pageInfo.put("activityInfo", SharedPrefUtil.getShareMsgByName(context, "pagelayout_info", "activityInfo"));
		this.pageInfo.put("businessInfo", SharedPrefUtil.getShareMsgByName(context, "pagelayout_info", "businessInfo"));
		
		
		/*未保存或为"1"时选中a，否则选中b*/
		this.activity_rg.check("".equals(this.pageInfo.get("activityInfo")) || this.pageInfo.get("activityInfo") == null || this.pageInfo.get("activityInfo").equals("1") ? R.id.activity_rg_a :R.id.activity_rg_b);
		this.business_rg.check("".equals(this.pageInfo.get("businessInfo")) || this.pageInfo.get("businessInfo") == null || this.pageInfo.get("businessInfo").equals("1") ? R.id.business_rg_a :R.id.business_rg_b);

		
		// The listeners are attached after the initial check calls, so restoring the saved state
		// does not trigger a save.
		this.activity_rg.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(NestRadioGroup group, int checkedId) {
				
				// Radio a maps to "1" and any other id to "2". The second put writes businessInfo
				// back unchanged, so the saved map carries both keys.
				PageLayoutActivity.this.pageInfo.put("activityInfo", checkedId == R.id.activity_rg_a ? "1" : "2");
				PageLayoutActivity.this.pageInfo.put("businessInfo", PageLayoutActivity.this.pageInfo.get("businessInfo"));
				PageLayoutActivity.this.pageSave();
			}
		});
		this.business_rg.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(NestRadioGroup group, int checkedId) {
				
				// Mirror of the activity listener: business a maps to "1", otherwise "2", and
				// activityInfo is carried over unchanged before saving.
				PageLayoutActivity.this.pageInfo.put("businessInfo", checkedId == R.id.business_rg_a ? "1" : "2");
				PageLayoutActivity.this.pageInfo.put("activityInfo", PageLayoutActivity.this.pageInfo.get("activityInfo"));
				PageLayoutActivity.this.pageSave();
			}
		});
		
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_pagelayout);
	}

	@Override
	protected void findViewById() {
		
		back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back); 		// 返回按钮
		function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);	
		
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(getString(R.string.pagelayout));
		
		text_activity = (TextView)this.findViewById(R.id.text_activity);
		text_business = (TextView)this.findViewById(R.id.text_business);
		activity_rg = (NestRadioGroup)this.findViewById(R.id.activity_rg);
		business_rg = (NestRadioGroup)this.findViewById(R.id.business_rg);
		
		// These buttons only call check on their group, so persistence happens through the group's
		// change listener and not here.
		this.findViewById(R.id.activity_button_a).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity_rg.check(R.id.activity_rg_a);		
			}
		});
		
		this.findViewById(R.id.activity_button_b).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity_rg.check(R.id.activity_rg_b);
			}
		});
		
		this.findViewById(R.id.business_button_a).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				business_rg.check(R.id.business_rg_a);
			}
		});
		
		this.findViewById(R.id.business_button_b).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				business_rg.check(R.id.business_rg_b);
			}
		});
		
	}

	
	@Override
	protected void defineView() {
		
	}

	@Override
	protected void setListener() {
		
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		
		// The four preview images share this activity's onClick, which picks the drawable to show
		// from the clicked view's id.
		findViewById(R.id.image_business_detailed).setOnClickListener(this);
		findViewById(R.id.image_business_simple).setOnClickListener(this);
		findViewById(R.id.image_activity_detailed).setOnClickListener(this);
		findViewById(R.id.image_activity_simple).setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		
	}
	
	/**
	 * 
	 * #Function: pageSave / (save pagelayout info by xml)
	*/
	private void pageSave(){
		
		// Saves the whole pageInfo map at once, so both choices are stored on every change, not
		// only the one that changed.
		SharedPrefUtil.saveShareMsg(context, "pagelayout_info", this.pageInfo);
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.image_business_detailed:
			FastNewDialog.showPagelayoutView(PageLayoutActivity.this, R.drawable.pagelayout_business_detailed);
			break;
			
		case R.id.image_business_simple:
			FastNewDialog.showPagelayoutView(PageLayoutActivity.this, R.drawable.pagelayout_business_simple);
			break;
			
		case R.id.image_activity_detailed:
			FastNewDialog.showPagelayoutView(PageLayoutActivity.this, R.drawable.pagelayout_activity_detailed);
			break;
			
		case R.id.image_activity_simple:
			FastNewDialog.showPagelayoutView(PageLayoutActivity.this, R.drawable.pagelayout_activity_simple);
			break;
			
		}
	}

}
