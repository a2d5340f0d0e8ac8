package com.weldera.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框工具类
 */
public class DialogUtil {

	private static final String TITLE = "提示";

	/**
	 * A message with one OK button that only closes it.
	 */
	public static void showDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle(TITLE).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * Shows the given view as the whole content of a dialog (the view brings its own buttons)
	 * and returns the dialog, already shown.
	 */
	public static AlertDialog showDialog(Context context, View view) {
		return new AlertDialog.Builder(context).setView(view).show();
	}

	public static void showInfoDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", okListener).show();
	}

	/**
	 * As showInfoDialog, but it cannot be dismissed without pressing OK (the session is gone and
	 * OK leads back to login).
	 */
	public static void showInfoDialog2(Context context, String title, String msg,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(false).setPositiveButton("确定", okListener).show();
	}

	public static void showConfirmDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(false).setPositiveButton("确定", okListener)
				.setNegativeButton("取消", cancelListener).show();
	}
}
