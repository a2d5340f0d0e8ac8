/*
 * Shows a one-column list where each row's text is the record's value under the first key passed
 * to the constructor, and the text view is tagged with the record's "id". Rows are recycled
 * through a FunctionViewHolder kept in the view tag, and a null map gets a shared placeholder row
 * sized to listHeight.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;

import java.util.List;
import java.util.Map;

/***
 * 列表每项显示 name[0] 对应的字段，并以 "id" 作为标签
 */
public class StageListFunctionAdapter extends BaseAdapter {

	private Context context;
	public List<Map<String, String>> item;
	private Map<String, String> itemMap;
	private FunctionViewHolder holder;
	private LayoutInflater mLayoutInflater;
	private String[] names;
	private String name;

	/**
	 * At least one key name must be passed, because getView reads names[0].
	 */
	public StageListFunctionAdapter(Context context,
			List<Map<String, String>> item, int listHeight, String... name) {
		this.item = item;
		this.context = context;
		this.names = name;
		mLayoutInflater = LayoutInflater.from(this.context);
		item2 = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item2
				.findViewById(R.id.nullList).getLayoutParams();
		lp.height = listHeight;
		item2.findViewById(R.id.nullList).setLayoutParams(lp);
	}

	@Override
	public int getCount() {
		return this.item != null ? this.item.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.item != null && position < this.getCount() ? this.item
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View item2;

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemMap = (Map<String, String>) this.getItem(position);
		if (itemMap == null) {
			return item2;
		} else {

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_function_item_a, null);
				holder = new FunctionViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.saleslead_text);
				// Clears any compound drawables the layout declares, so the row shows text only.
				holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				convertView.setTag(holder);
			} else {
				holder = (FunctionViewHolder) convertView.getTag();
				// A recycled view with no holder, such as the placeholder row, is replaced by a
				// fresh inflation.
				if (holder == null) {
					convertView = mLayoutInflater.inflate(
							R.layout.layout_function_item_a, null);
					holder = new FunctionViewHolder();
					holder.text = (TextView) convertView
							.findViewById(R.id.saleslead_text);
					holder.text.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					convertView.setTag(holder);
				}
			}
			itemMap = (Map<String, String>) this.getItem(position);
			if (itemMap != null) {
				holder.text.setText(itemMap.get(names[0]));
				// The tag carries the record's "id", so code handling the row can get it back from
				// the view.
				holder.text.setTag(itemMap.get("id"));
			}
		}
		return convertView;
	}

	private static class FunctionViewHolder {
		TextView text;
	}
}
