/*
 * One option of a spinner or multi-select list. Only checked and isShow change after construction,
 * and toString gives the text that ArrayAdapter shows.
 */
package com.synorix.weldera.android.crm.model;

/**
 * 下拉框/多选框的一项：值、显示文字、是否选中、是否显示（1 显示）
 */
public class SpinnerItem {
	private String value;
	private String text;
	private boolean checked;
	/**
	 * New items are shown by default.
	 */
	private int isShow = 1;

	public SpinnerItem(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	/**
	 * ArrayAdapter 显示的文字
	 */
	@Override
	public String toString() {
		return text;
	}
}
