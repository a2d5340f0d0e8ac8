/*
 * Reuses XListView_function unchanged and adds only an empty listener interface, so an
 * IX_ListViewListener_ is accepted wherever an IXListViewListener_ is.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 备忘录时间轴用的列表：与 XListView_function 相同（下拉刷新、加载更多、横向滑动切换同级模块），
 * 行的长按（setOnItemLongClickListener）用来选中记录。
 */
public class X_ListView extends XListView_function {

	public X_ListView(Context context) {
		super(context);
	}

	public X_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public X_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 刷新、加载更多，横向滑动切换与关闭导航列表的回调
	 */
	public interface IX_ListViewListener_ extends IXListViewListener_ {
	}
}
