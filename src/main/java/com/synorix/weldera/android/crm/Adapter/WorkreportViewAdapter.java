/*
 * Shows a list of prebuilt views as list rows, returning each stored view directly and never
 * reusing convertView. A null list entry, or a position past the end, is shown as one shared
 * placeholder whose height comes from top.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synorix.weldera.R;

import java.util.List;

public class WorkreportViewAdapter extends BaseAdapter {

	private List<View> item;
	private View emptyView;

	public WorkreportViewAdapter(Context context, List<View> item, int top) {
		this.item = item;
		emptyView = LayoutInflater.from(context).inflate(
				R.layout.layout_list_null, null);
		// 动态设置布局高度
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) emptyView
				.findViewById(R.id.nullList).getLayoutParams();
		// Pixel height. The cast requires nullList's parent to be a LinearLayout.
		lp.height = top;
		emptyView.findViewById(R.id.nullList).setLayoutParams(lp);

	}

	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public View getItem(int position) {
		return item != null && position < getCount() ? item.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Always returns the same View instance for a position, so each stored view can be
		// attached in only one row at a time.
		return getItem(position) == null ? emptyView : getItem(position);
	}
}
