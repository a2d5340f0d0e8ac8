/*
 * Shows the user agreement screen reached from the registration screen. It clears the header's
 * function area, sets the title, and turns the header back icon into a close image that finishes
 * the activity.
 */
package com.synorix.weldera.android.app.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;

public class UserAgreementActivity  extends Activity implements View.OnClickListener{
	private ImageView headBc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		LinearLayout headFunction = (LinearLayout)this.findViewById(R.id.function_button);
		headFunction.removeAllViews();
		TextView headName = (TextView)this.findViewById(R.id.title_name);
		headName.setText("示例平台用户协议");
		headBc = (ImageView)this.findViewById(R.id.headBc);
		// The shared header's back icon is replaced by a close icon, which still finishes the
		// activity.
		headBc.setImageResource(R.drawable.head_x);
		headBc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headBc:
			this.finish();
			break;
		}
	}
}
