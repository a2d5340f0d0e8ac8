/*
 * Passes the listener and the initial date straight to DatePickerDialog, with monthOfYear
 * zero-based as that dialog expects.
 */
package com.synorix.weldera.android.crm.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框（month 从 0 开始）
 */
public class CusDatePicker extends DatePickerDialog {

	public CusDatePicker(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
