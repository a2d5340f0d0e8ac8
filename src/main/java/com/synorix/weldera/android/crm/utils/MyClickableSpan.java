/*
 * A clickable text span that shows its text in the title colour. A click opens
 * CustomerViewActivity for the span's ID after a one-second delay. The delay goes through a
 * Handler that is owned by the span. Each click cancels any launch still pending, so repeated taps
 * within the delay start only one activity.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;

public class MyClickableSpan extends ClickableSpan {
    private String ID;
    private Context context;
    private int GOTO_DIALOG = 1;
    public MyClickableSpan(String string, Context context) {
        this.ID = string;
        this.context = context;
    }
    
    /**
     * 改变显示字符串的颜色
     */
    @Override
    public void updateDrawState(TextPaint ds) {
       ds.setColor(context.getResources().getColor(R.color.title_bgc));
    }

    /**
     * 字符串的点击事件
     */
    @Override
    public void onClick(View widget) {
    	// Dropping pending messages first means only the last click inside the 1000 ms window
    	// triggers the launch.
    	handler.removeMessages(GOTO_DIALOG);
    	Message msg = Message.obtain();
		msg.what = GOTO_DIALOG;
		// The handler reads the ID field, not msg.obj, so the extra always holds this span's ID.
		msg.obj = ID;
		handler.sendMessageDelayed(msg, 1000);
    }
    
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * span, so spans must be created on a thread that has a Looper.
     */
    Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==GOTO_DIALOG) {
				Intent intent = new Intent();
	        	intent.putExtra("id", ID);
	        	intent.setClass(context, CustomerViewActivity.class);
				context.startActivity(intent);
		   }
	  }
   };
     
    
}
