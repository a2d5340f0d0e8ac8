/*
 * Adapts string maps into single white text rows inflated from layout_bottom_search_item, showing
 * each map's value key. Unlike the other adapters it has no placeholder view, so a position
 * without a map keeps whatever the row already showed.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synorix.weldera.R;

import java.util.List;
import java.util.Map;

public class PopUpAdapter extends BaseAdapter {
	public List<Map<String, String>> item;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private ViewHolder holder;
	private Map<String, String> itemMap;

	// 构造器
	public PopUpAdapter(Context context, List<Map<String, String>> item) {
		this.item = item;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(this.context);
	}

	// 定义静态类--暂存
	private static class ViewHolder {
		TextView text;
	}

	public int getCount() {
		return item != null ? item.size() : 0;
	}

	public Object getItem(int position) {
		return item != null && position < getCount() ? item.get(position)
				: null;
	}

	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_bottom_search_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.fn_aidlog_text);

			convertView.setTag(holder);

		} else {
			// A recycled view must carry a ViewHolder tag set by this method; there is no recovery
			// for a missing tag.
			holder = (ViewHolder) convertView.getTag();
		}
		// Null when the list is null or the position is at or past its size; the row is then
		// returned unchanged.
		itemMap = (Map<String, String>) getItem(position);
		// 显示内容
		if (itemMap != null) {

			holder.text.setText(itemMap.get("value"));
			// The colour RGB(255, 255, 255) is set again on every bind.
			holder.text.setTextColor(Color.rgb(255, 255, 255));
		}
		return convertView;
	}

}
