/*
 * Infers whether the soft keyboard is shown or hidden from changes in this layout's height,
 * treating the tallest height seen as the height without a keyboard.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的布局：窗口因键盘而变矮时回调 -2（弹出），恢复高度时回调 -3（收起）。
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -2;
	public static final int KEYBOARD_STATE_HIDE = -3;

	private onKybdsChangeListener listener;
	/** the tallest height seen: the layout without a keyboard */
	private int fullHeight;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fullHeight = Math.max(fullHeight, h);
		// The first layout (old height 0) is only recorded. A shrink reports SHOW, and growth back
		// to at least fullHeight reports HIDE. A partial regrowth, for example 1000 to 600 to 800,
		// reports only the SHOW.
		if (listener == null || oldh == 0) {
			return;
		}
		if (h < oldh) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h >= fullHeight) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}
}
