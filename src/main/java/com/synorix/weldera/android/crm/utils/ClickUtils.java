package com.synorix.weldera.android.crm.utils;

/**
 * 防止重复点击：两次点击间隔不足 500 毫秒时算作连击
 */
public class ClickUtils {

	private static final long INTERVAL = 500;
	private static long lastClickTime;

	/** true when the previous click was less than 500 ms ago; every call counts as a click */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < INTERVAL;
		lastClickTime = time;
		return fast;
	}
}
