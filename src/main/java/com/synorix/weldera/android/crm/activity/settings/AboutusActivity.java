/*
 * Shows an About screen: the header's function icon is hidden, the first text row shows the
 * installed version name and the other four rows show string resources. The text views are looked
 * up in findViewById and filled in onCreate, so the lookup must have run before the text is set.
 * The back button closes the screen. startActivity is overridden so that any intent whose string
 * form contains "mailto" is first matched against installed handlers, and a toast replaces the
 * launch when none is found.
 */
package com.synorix.weldera.android.crm.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;

import java.util.List;

public class AboutusActivity extends BaseActivity implements View.OnClickListener{
	private TextView text_a;
	private TextView text_b;
	private TextView text_c;
	private TextView text_d;
	private TextView text_e;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/*隐藏不需要的按钮*/
		ImageView im = (ImageView)function_button.getChildAt(0);
		// The first child of function_button is cast to ImageView, so the header layout must keep
		// an image as that child; function_button is only set by findViewById, which therefore has
		// to run before this point.
		im.setVisibility(View.GONE);
		
		// The version row is read from the package manager at runtime, while the other rows come
		// from fixed string resources.
		text_a.setText(getVersionName());
		text_b.setText(getString(R.string.address));
		text_c.setText(getString(R.string.telephone));
		text_d.setText(getString(R.string.technical));
		text_e.setText(getString(R.string.weixin));
		
	}
	
	/**
	 * 
	 * #Function: getVersionName / (to get version name)
	 *
	 * @return
	*/
	private String getVersionName() 
	{ 
		// Looks up this app's own package with flags 0, which is enough for versionName; a
		// name-not-found error is only logged.
		PackageManager manager = this.getPackageManager();
		
		PackageInfo packInfo = null;
	    try {
			packInfo = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    String version = packInfo.versionName;
	    return version; 
	}
	
	@Override
	protected Context getContext() {
		// Also stores this activity in the inherited context field, so code that reads context
		// gets this screen.
		this.context = this;
		return this;
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_aboutus);
	}

	@Override
	protected void findViewById() {
		
		this.mainBody = (RelativeLayout) findViewById(R.id.main_body);
		this.back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back); // 返回按钮
		this.function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
		
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(getString(R.string.aboutus));
		
		
		this.text_a = (TextView)this.findViewById(R.id.itemStoreText1);
		text_b = (TextView)this.findViewById(R.id.itemStoreText2);
		text_c = (TextView)this.findViewById(R.id.itemStoreText3);
		text_d = (TextView)this.findViewById(R.id.itemStoreText4);
		text_e = (TextView)this.findViewById(R.id.itemStoreText5);
		this.text_b.clearFocus();
	}

	
	@Override
	protected void defineView() {
		
	}

	@Override
	protected void setListener() {
		
		this.back.setOnClickListener(this);
		// onClick acts only on R.id.back, so a click on function_button falls through the switch
		// with no effect.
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
	
	/* 没有可处理邮件的应用时提示，而不启动 */
	@Override
	public void startActivity(Intent intent) {
        // The test is a substring match on Intent.toString(), so an intent with mailto data is
        // checked, while an intent viewing an https page skips the query and launches directly.
        if (intent.toString().indexOf("mailto") != -1) {
            PackageManager pm = this.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            if (activities == null || activities.size() ==0) {
            	Toast.makeText(this, getString(R.string.activity_error_email), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        super.startActivity(intent);
	}
}
