/*
 * An otherwise empty screen that keeps the common header image and bottom bar working. The views
 * and the helpers used on click come from BaseActivity. The header image closes the screen, and
 * the bottom buttons go home, open the search popup, or open the quick-create dialog. defineView
 * and dealProcessLogic do nothing, so no data is loaded.
 */
package com.synorix.weldera.android.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.synorix.weldera.R;

public class NoneActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_none);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void findViewById() {
		headBc = (ImageView) findViewById(R.id.headBc);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		
	}
	
	
	@Override
	protected void defineView() {
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		in.setOnClickListener(this);
						
	}

	@Override
	protected void dealProcessLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = showSearch(this,v);
			break;
		case R.id.in:
			// The "in" button shows its pressed background while the quick-create dialog is open.
			// Only cancelling the dialog restores the normal background.
			in.setBackgroundResource(R.drawable.bottom_in_);
			 fastNewDialog = showFastNew(this);
			 fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					 in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		  default: 
		        break; 
		}
	}

}
