package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 走马灯TextView：单行放不下的文字不需焦点也滚动显示（布局中设 singleLine、ellipsize="marquee"）。
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** the marquee runs only in a focused view: this one always counts as focused */
	@Override
	public boolean isFocused() {
		return true;
	}
}
