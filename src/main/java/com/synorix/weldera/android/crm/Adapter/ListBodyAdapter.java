/*
 * Adapts a list of string maps into ListView rows, choosing one of two row layouts by the pattern
 * string. A position with no map gets a placeholder view of fixed height instead. The constructors
 * store the data and build the placeholder once. getView then reuses a recycled row through its
 * ViewModel tag, or inflates a new one, and fills it from the map at that position. The holder and
 * itemMap fields are overwritten on every getView call, so they only have meaning within that
 * call.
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

public class ListBodyAdapter extends BaseAdapter {
	/**
	 * Read afresh by getCount and getItem on every call, so changes to it show on the next layout
	 * pass.
	 */
	public List<Map<String, String>> item;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private ViewModel holder;
	private String paramstr;
	private Map<String, String> itemMap;
	private View item2;
	/**
	 * Key whose value fills the title in the default, non-"2" layout.
	 */
	private String name ;
	/**
	 * Only the value "2" selects the activity layout with four fields; null or any other value
	 * gives the single-title layout. The first constructor leaves it null.
	 */
	private String pattern;
	// 构造器
	public ListBodyAdapter(Context context, List<Map<String, String>> item,
			String str, String name,int PageHeight) {
		this.item = item;
		this.context = context;
		this.paramstr = str;
		this.name = name;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		 // Builds the placeholder that getView returns for positions that have no map.
		 this.initNullInfo(PageHeight);
	}
	public ListBodyAdapter(Context context, List<Map<String, String>> item,
			String str, String name,int PageHeight,String pattern) {
		this.item=item;
		this.context = context;
		this.paramstr = str;
		this.name = name;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		this.pattern=pattern;
		this.initNullInfo(PageHeight);

	}
	private void initNullInfo(int PageHeight) {
		
		item2 = mLayoutInflater.inflate(R.layout.layout_list_null,null);
		// The cast requires nullList's layout params to be LinearLayout.LayoutParams, so its
		// parent in layout_list_null must be a LinearLayout. Its height is then forced to
		// PageHeight pixels so the empty state fills that much of the page.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item2.findViewById(R.id.nullList).getLayoutParams();
		layoutParams.height = PageHeight;
		item2.findViewById(R.id.nullList).setLayoutParams(layoutParams);
	}

	// 定义静态类--暂存
	private static class ViewModel {

		TextView title;
		TextView customerName;
		TextView endDate;
		TextView description;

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
		public View getView(int position, View convertView, ViewGroup parent){
			itemMap = (Map<String, String>) getItem(position);
			// Reached when the list is null, the position is at or past its size, or the element
			// itself is null.
			if (itemMap == null) {
				return item2;
			}
			if (convertView == null) {
				if (pattern!=null&&pattern.equals("2")) {
					convertView = mLayoutInflater.inflate(R.layout.layout_list_activity_item,null);
					holder = new ViewModel();
					holder.title = (TextView) convertView.findViewById(R.id.list_title);
					holder.customerName=(TextView) convertView.findViewById(R.id.list_customerName);
					holder.endDate=(TextView) convertView.findViewById(R.id.list_endDate);
					holder.description=(TextView) convertView.findViewById(R.id.list_description);
					convertView.setTag(holder);
				}else {
					convertView = mLayoutInflater.inflate(R.layout.layout_list_a_body_item,null);
					holder = new ViewModel();
					holder.title = (TextView) convertView.findViewById(R.id.saleslead_text);
					convertView.setTag(holder);
				}
				
			} else {
				holder = (ViewModel) convertView.getTag();
				// A recycled view without a holder tag, such as the placeholder item2, which is
				// never given one, is discarded and a fresh row is inflated instead.
				if (holder == null) {
					if (pattern!=null&&pattern.equals("2")) {
						convertView = mLayoutInflater.inflate(R.layout.layout_list_activity_item,null);
						holder = new ViewModel();
						holder.title = (TextView) convertView.findViewById(R.id.list_title);
						holder.customerName=(TextView) convertView.findViewById(R.id.list_customerName);
						holder.endDate=(TextView) convertView.findViewById(R.id.list_endDate);
						holder.description=(TextView) convertView.findViewById(R.id.list_description);
						convertView.setTag(holder);
					}else {
						convertView = mLayoutInflater.inflate(R.layout.layout_list_a_body_item,null);
						holder = new ViewModel();
						holder.title = (TextView) convertView.findViewById(R.id.saleslead_text);
						convertView.setTag(holder);
					}
				
				}
			}
			//显示内容
			if (itemMap != null) {
				String string=itemMap.get(name);
				if (pattern!=null&&pattern.equals("2")) {
					// String concatenation turns a missing value into the text "null"; for
					// userName "A" and title "B" the row reads "A  B", with two spaces.
					holder.title.setText(""+itemMap.get("userName")+"  "+itemMap.get("title"));
					if (itemMap.get("customerName")!=null) {
						holder.customerName.setVisibility(View.VISIBLE);
						holder.customerName.setText(itemMap.get("customerName"));
					}else {
						holder.customerName.setVisibility(View.GONE);
					}
					// Hidden when endDate is absent, empty, or the literal text "null".
					if (itemMap.get("endDate")!=null&&!itemMap.get("endDate").equals("")&&!itemMap.get("endDate").equals("null")) {
						holder.endDate.setVisibility(View.VISIBLE);
						holder.endDate.setText(itemMap.get("endDate"));
					}else {
						holder.endDate.setVisibility(View.GONE);
					}
					if (itemMap.get("description")!=null&&!itemMap.get("description").equals("")) {
						holder.description.setVisibility(View.VISIBLE);
						holder.description.setText(itemMap.get("description"));
					}else {
						holder.description.setVisibility(View.GONE);
					}
				}else {
					holder.title.setText(string);
				}
				
				// Stores the map's id on the title view; the tag is null when the map has no id
				// key.
				holder.title.setTag(itemMap.get("id"));
			}
			return convertView;
		}

}
