/*
 * A clickable text span that shows its text in the title colour and passes clicks to a Handler
 * supplied by the caller. Each click cancels any pending message and posts code 1 after 300 ms.
 * The message carries the clicked view's grandparent, so the caller's handler can work out which
 * row was tapped.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synorix.weldera.R;

public class WorkReportSpan extends ClickableSpan {
    private String ID;
    private Context context;
    private int GOTO_DIALOG = 1;
    private Handler handler;
    public WorkReportSpan(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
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
    public void onClick(View v) {
    	// Removing pending code-1 messages means a burst of clicks reaches the handler only once.
    	handler.removeMessages(GOTO_DIALOG);
    	Message msg = Message.obtain();
		msg.what = GOTO_DIALOG;
		// The clicked widget must have a parent that itself has a parent.
		msg.obj = v.getParent().getParent();
		handler.sendMessageDelayed(msg, 300);
       
    }
     
    
}
