/*
 * Converts dip to pixels by display density, rounding half up: 10 dip at density 1.5 gives 15.5,
 * cut to 15 px.
 */
package com.weldera.android;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class DensityUtil {

	/**
	 * dip 换算为当前屏幕的 px（四舍五入）
	 */
	public static int dipToPx(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
