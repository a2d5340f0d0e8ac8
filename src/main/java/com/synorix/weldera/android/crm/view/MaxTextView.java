/*
 * Shows two text views and a toggle that expands or collapses name_b once it runs past six lines.
 * setDesc fills both texts, sets mState to SPREAD and clears flag. The next onLayout then counts
 * name_b's lines and either hides the toggle or posts an InnerRunnable that switches between a
 * six-line cap and no cap. A click on the toggle clears flag again, so the following layout pass
 * posts the opposite switch.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;

public class MaxTextView extends LinearLayout implements View.OnClickListener{
	
private static final int DEFAULT_MAX_LINE_COUNT = 6;// 默认显示行数

private static final int COLLAPSIBLE_STATE_NONE = 0;

private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;

private static final int COLLAPSIBLE_STATE_SPREAD = 2;

private TextView name_a;//名称A

private TextView name_b;//名称B

private TextView descOp;
/**
 * 折叠
 */
private String shrinkup;

/**
 * 展开
 */
private String spread;

/**
 * State the next InnerRunnable acts on: SPREAD makes it clip to six lines and move to SHRINKUP,
 * SHRINKUP makes it lift the cap and move back to SPREAD, and NONE makes it do nothing.
 */
private int mState;

/**
 * False means the next onLayout must check the line count; it is set true there so the extra
 * layout passes caused by the toggle itself do not toggle again.
 */
private boolean flag;
	
	public MaxTextView(Context context) {
		this(context, null);
	}
	
	public MaxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shrinkup = context.getString(R.string.desc_shrinkup);

		spread = context.getString(R.string.desc_spread);
		
		View view = inflate(context, R.layout.layout_information_text_max, this);
		view.setPadding(0, -1, 0, 0);
		name_a = (TextView) view.findViewById(R.id.max_text_1);
		name_b = (TextView) view.findViewById(R.id.max_text_2);

		descOp = (TextView) view.findViewById(R.id.button_a);
		descOp.setOnClickListener(this);
	}
	
    /**
     * "l" left-aligns name_a; any other value, null included, right-aligns it.
     */
    public void lorr(String gravity){
    	
    	if("l".equals(gravity)){
    		name_a.setGravity(Gravity.LEFT);
    	}else{
    		name_a.setGravity(Gravity.RIGHT);
    	}
    }
		
	/**
	 * 设置
	 */
	public final void setDesc(CharSequence charSequence,CharSequence nametext) {
		name_a.setText(charSequence);
		name_b.setText(nametext);		
		mState = COLLAPSIBLE_STATE_SPREAD;
		flag = false;
		requestLayout();
	}
	/**
	 * 展开/折叠
	 */
	public void onClick(View v) {
		flag = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (!flag) {
			flag = true;
			int lineCount = name_b.getLineCount();
			if (lineCount <= DEFAULT_MAX_LINE_COUNT) {
				mState = COLLAPSIBLE_STATE_NONE;
				descOp.setVisibility(View.INVISIBLE);
				// Seven is one above the threshold, so text of six lines or fewer shows in full.
				name_b.setMaxLines(7);
			} else {
				// The switch is posted so it runs after this layout pass ends; its maxLines change
				// causes another layout, and flag keeps that pass from toggling back.
				post(new InnerRunnable());
			}
		}
	}

	class InnerRunnable implements Runnable {

		@Override
		public void run() {
			if (mState == COLLAPSIBLE_STATE_SPREAD) {
				name_b.setMaxLines(DEFAULT_MAX_LINE_COUNT);
				descOp.setVisibility(View.VISIBLE);
				descOp.setText(spread);
				mState = COLLAPSIBLE_STATE_SHRINKUP;
			} else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {

				name_b.setMaxLines(Integer.MAX_VALUE);
				descOp.setVisibility(View.VISIBLE);
				descOp.setText(shrinkup);
				mState = COLLAPSIBLE_STATE_SPREAD;
			}
		}
	}

}
