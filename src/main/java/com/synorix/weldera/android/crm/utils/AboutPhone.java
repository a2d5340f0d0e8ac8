package com.synorix.weldera.android.crm.utils;

import android.content.Context;

/**
 * 手机相关工具（尺寸换算等）
 */
public class AboutPhone {

	/**
	 * dp to px for this screen's density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
