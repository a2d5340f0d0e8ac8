/*
 * Shows one string field per row from a list of maps, using the map key given as name, and bolds
 * the first match of paramstr inside that text. Rows reuse views through a ViewHolder stored as
 * the view's tag. getView keeps the current row map and holder in fields before it fills the text.
 * A null entry in the list is shown as one shared placeholder view whose height comes from the
 * constructor's top argument.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synorix.weldera.R;

import java.util.List;
import java.util.Map;

public class StatistocsAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Row data. A null list counts as zero rows.
	 */
	public List<Map<String, String>> item;
	private Map<String, String> itemMap;
	private ViewHolder holder;
	private Context context;
	/**
	 * Search text to highlight. An empty string turns bolding off.
	 */
	private String paramstr;
	/**
	 * Key read from each row map to get the displayed text.
	 */
	private String name;
	/**
	 * Placeholder inflated once and returned for every null row.
	 */
	private View emptyView;

	public StatistocsAdapter(Context context, List<Map<String, String>> item,
			String paramstr, String name, int top) {
		this.item = item;
		this.context = context;
		this.paramstr = paramstr;
		this.name = name;
		mLayoutInflater = LayoutInflater.from(this.context);
		emptyView = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		// 动态设置布局高度
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) emptyView
				.findViewById(R.id.nullList).getLayoutParams();
		// LayoutParams height is in pixels, so top is a pixel value. The cast requires nullList's
		// parent to be a LinearLayout.
		lp.height = top;
		emptyView.findViewById(R.id.nullList).setLayoutParams(lp);
	}

	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for positions at or past the end. A null element stored
		// in the list also comes back as null.
		return item != null && position < getCount() ? item.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unchecked cast: the adapter assumes every list element is a Map<String, String>.
		itemMap = (Map<String, String>) getItem(position);
		if (itemMap == null) {
			return emptyView;
		}
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_statistics_list_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.saleslead_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view without a tag, such as the emptyView returned for a null row, is
			// replaced by a fresh row layout.
			if (holder == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_statistics_list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.saleslead_text);
				convertView.setTag(holder);
			}
		}
		if (itemMap != null) {
			String texts = itemMap.get(name);
			// Only the first occurrence is bolded. Example: texts "new lead list" with paramstr
			// "lead" gives start 4, so the span covers indexes 4 to 8.
			if (paramstr.length() > 0 && texts.indexOf(paramstr) != -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(texts);
				int start = texts.indexOf(paramstr);
				style.setSpan(new StyleSpan(Typeface.BOLD), start,
						start + paramstr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(style);
			} else {
				holder.text.setText(texts);
			}
			// Puts the row's "id" value on the TextView's tag. A missing key leaves the tag null.
			holder.text.setTag(itemMap.get("id"));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView text;
	}
}
