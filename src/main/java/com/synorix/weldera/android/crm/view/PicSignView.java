/*
 * Shows one name beside a ProgressBar. setDate picks a blue or green color by whether the name
 * equals a fixed label, shortens the name to fit, and passes the two values and the color on to
 * the bar.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.AboutPhone;

public class PicSignView extends LinearLayout{

	private Context context;
	
	private View view;
	
	private TextView textView;
	
	private ProgressBar progressBar;
	
	private int color;

	public PicSignView(Context context) {
		super(context);
		this.context = context;
		view = inflate(context, R.layout.layout_picview_sign, this);
		initView();
	}


	/**
	 * name must not be null; the fixed label also gets bold text, while other names get the
	 * neutral sign_text color.
	 */
	public void setDate(String name, float maxNum, float inNum){
		// 如果是自己
		if(name.equals("我自己")){
			color = getResources().getColor(R.color.sign_location_blue);
			textView.setTextColor(color);
			textView.getPaint().setFakeBoldText(true);	
        }else{
        	color = getResources().getColor(R.color.sign_location_green);
        	textView.setTextColor(getResources().getColor(R.color.sign_text));
	    } 			
		  // Cuts the name with a trailing ellipsis at 30% of the screen width, e.g. a width of
		  // 1080 leaves 324.
		  CharSequence cs = TextUtils.ellipsize(name, textView.getPaint(), (int)(AboutPhone.getPhoneWidth(context) * 0.3),TextUtils.TruncateAt.END);
		  textView.setText(cs);
		  progressBar.setLengthAndLimit(maxNum, inNum, color);
	}
	
	private void initView(){
		textView =(TextView) view.findViewById(R.id.name);
		progressBar =(ProgressBar) view.findViewById(R.id.progress_bar);
		
	}
	
}
