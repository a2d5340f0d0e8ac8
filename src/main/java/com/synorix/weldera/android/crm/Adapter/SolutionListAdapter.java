/*
 * Binds solution records, maps with "type", "title" and "description", to list rows of three text
 * views, hiding each view whose value is the empty string. Rows are recycled through a
 * SolutionViewHolder kept in the view tag, and a null map gets a shared placeholder row sized to
 * the list height given at construction.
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
import com.synorix.weldera.android.crm.parser.JsonParser;

import java.util.List;
import java.util.Map;

public class SolutionListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater mLayoutInflater = null;
	private View item2;
	private Map<String, String> itemMap = null;
	private SolutionViewHolder holder;
	public List<Map<String, String>> item = null;

	public SolutionListAdapter(Context context, List<Map<String, String>> item,
			int listHeight) {
		this.item = item;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		// The placeholder's nullList child must have LinearLayout.LayoutParams, since its height
		// is set through that cast.
		item2 = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item2.findViewById(
				R.id.nullList).getLayoutParams();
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// itemMap and holder are fields overwritten on every call, so they describe only the row
		// currently being bound.
		itemMap = (Map<String, String>) getItem(position);
		if (itemMap == null) {
			return item2;
		} else {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_solution_item, null);
				holder = new SolutionViewHolder();

				holder.solution_type = (TextView) convertView
						.findViewById(R.id.solution_type);
				holder.solution_title = (TextView) convertView
						.findViewById(R.id.solution_title);
				holder.solution_info = (TextView) convertView
						.findViewById(R.id.solution_info);
				convertView.setTag(holder);
			} else {
				// A recycled view whose tag is not a holder, such as the placeholder row, is
				// replaced by a freshly inflated one.
				holder = (SolutionViewHolder) convertView.getTag();
				if (holder == null) {
					convertView = mLayoutInflater.inflate(
							R.layout.layout_solution_item, null);
					holder = new SolutionViewHolder();
					holder.solution_type = (TextView) convertView
							.findViewById(R.id.solution_type);
					holder.solution_title = (TextView) convertView
							.findViewById(R.id.solution_title);
					holder.solution_info = (TextView) convertView
							.findViewById(R.id.solution_info);
					convertView.setTag(holder);
				}
			}
			if (itemMap != null) {
				// Each field is checked on its own, so a row can show any mix of the three; all
				// three keys must be present, as equals is called on each value. The raw type code
				// is turned into display text by JsonParser.toSolutionType.
				if(!itemMap.get("type").equals("")){
					holder.solution_type.setVisibility(View.VISIBLE);
					holder.solution_type.setText(JsonParser.toSolutionType(itemMap.get("type")));
				}else{
					holder.solution_type.setVisibility(View.GONE);
				}
				if(!itemMap.get("title").equals("")){
					holder.solution_title.setVisibility(View.VISIBLE);
					holder.solution_title.setText(itemMap.get("title"));
				}else{
					holder.solution_title.setVisibility(View.GONE);
				}
				if(!itemMap.get("description").equals("")){
					holder.solution_info.setVisibility(View.VISIBLE);
					holder.solution_info.setText(itemMap.get("description"));
				}else{
					holder.solution_info.setVisibility(View.GONE);
				}
				
			}
		}
		return convertView;
	}

	/**
	 * Views of one solution row, cached in the row's tag so they are looked up only on inflation.
	 */
	private static class SolutionViewHolder {
		TextView solution_type;
		TextView solution_title;
		TextView solution_info;
	}
}
