/*
 * Static helpers around the device: unit conversion from display metrics, intents for the dialer,
 * SMS and browser, and external storage checks. The intent helpers start activities and do not
 * catch a missing handler.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 手机相关工具（尺寸换算、打电话、发短信、打开网页、SD 卡等）
 */
public class AboutPhone {

	/**
	 * dp to px for this screen's density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp 换算为 px（按字体缩放），四舍五入
	 */
	public static int sp2px(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 打开拨号界面，号码已填好（由用户按拨打）
	 */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 打开发短信界面，收件人已填好
	 */
	public static void sms(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 用浏览器打开网址；没有协议头的（如 www.xxx.com）按 http 打开。
	 * 没有能打开的应用时抛出异常，由调用者提示。
	 */
	public static void web(Context context, String url) {
		String u = url.trim();
		// Any text that already has a scheme separator is left as it is.
		if (!u.contains("://")) {
			u = "http://" + u;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
		context.startActivity(intent);
	}

	/**
	 * SD 卡（外部存储）是否可用
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD 卡剩余空间；unit：1 字节，2 KB，3 MB（每级 1024）
	 */
	public static long getSDFreeSize(int unit) {
		long size = Environment.getExternalStorageDirectory().getUsableSpace();
		// Divides unit - 1 times, so unit 3 turns 5368709120 bytes into 5120 MB. A unit of 1 or
		// less returns bytes.
		for (int i = 1; i < unit; i++) {
			size /= 1024;
		}
		return size;
	}
}
