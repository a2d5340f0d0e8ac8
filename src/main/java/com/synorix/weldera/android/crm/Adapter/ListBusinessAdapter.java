/*
 * Adapts a list of string maps into ListView rows. With pattern "2", each row shows a business
 * record: a user-and-name title, an optional customer, a sign date, and one clickable line per
 * product read from the record's productlist value. Otherwise a row shows a single title taken
 * from the name key. The constructors store the data and build a fixed-height placeholder once,
 * which getView returns for positions without a map. getView reuses a recycled row through its
 * ViewModel tag or inflates one, then rebuilds the product views on every bind, with each product
 * id in its view's tag.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class ListBusinessAdapter extends BaseAdapter {
	public List<Map<String, String>> item;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private ViewModel holder;
	private String paramstr;
	private Map<String, String> itemMap;
	private View item2;
	private String name;
	private String pattern;
	/**
	 * Set only by the second constructor. The first leaves both this and pattern null, so with it
	 * the product branch, and this listener, never run.
	 */
	private View.OnClickListener businessToProuct;
	/**
	 * Scratch reference to the product view being built; it carries nothing between calls.
	 */
	private TextView textView ;

	// 构造器
	public ListBusinessAdapter(Context context,
			List<Map<String, String>> item, String str, String name,
			int PageHeight) {
		this.item = item;
		this.context = context;
		this.paramstr = str;
		this.name = name;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		this.initNullInfo(PageHeight);
	}

	public ListBusinessAdapter(Context context,
			List<Map<String, String>> item, String str, String name,
			int PageHeight, String pattern,View.OnClickListener l) {
		this.item = item;
		this.context = context;
		this.paramstr = str;
		this.name = name;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		this.pattern = pattern;
		this.businessToProuct=l;
		this.initNullInfo(PageHeight);

	}

	/**
	 * Inflates the empty-state view once and forces its nullList child to PageHeight pixels; the
	 * cast holds only if nullList sits in a LinearLayout.
	 */
	private void initNullInfo(int PageHeight) {

		item2 = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item2
				.findViewById(R.id.nullList).getLayoutParams();
		layoutParams.height = PageHeight;
		item2.findViewById(R.id.nullList).setLayoutParams(layoutParams);
	}

	// 定义静态类--暂存
	private static class ViewModel {

		TextView title;
		TextView customerName;
		TextView endDate;
		TextView description;
		/**
		 * Container that receives one TextView per product on each bind.
		 */
		LinearLayout lyout;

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

		itemMap = (Map<String, String>) getItem(position);
		// Null here means the list is null, the position is at or past its size, or the element
		// itself is null.
		if (itemMap == null) {
			return item2;
		}
		if (convertView == null) {
			if (pattern != null && pattern.equals("2")) {
				convertView = mLayoutInflater
						.inflate(R.layout.layout_list_business_item, null);
				holder = new ViewModel();
				holder.title = (TextView) convertView
						.findViewById(R.id.list_title);
				holder.customerName = (TextView) convertView
						.findViewById(R.id.list_customerName);
				holder.endDate = (TextView) convertView
						.findViewById(R.id.list_endDate);
				holder.lyout = (LinearLayout) convertView
						.findViewById(R.id.business_product);
				convertView.setTag(holder);
			} else {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_list_a_body_item, null);
				holder = new ViewModel();
				holder.title = (TextView) convertView
						.findViewById(R.id.saleslead_text);
				convertView.setTag(holder);
			}

		} else {
			holder = (ViewModel) convertView.getTag();
			// A recycled view without a holder tag, such as the tagless placeholder, is replaced
			// by a newly inflated row.
			if (holder == null) {
				if (pattern != null && pattern.equals("2")) {
					convertView = mLayoutInflater.inflate(
							R.layout.layout_list_business_item, null);
					holder = new ViewModel();
					holder.title = (TextView) convertView
							.findViewById(R.id.list_title);
					holder.customerName = (TextView) convertView
							.findViewById(R.id.list_customerName);
					holder.endDate = (TextView) convertView
							.findViewById(R.id.list_endDate);
					holder.lyout = (LinearLayout) convertView
							.findViewById(R.id.business_product);
					convertView.setTag(holder);
				} else {
					convertView = mLayoutInflater.inflate(
							R.layout.layout_list_a_body_item, null);
					holder = new ViewModel();
					holder.title = (TextView) convertView
							.findViewById(R.id.saleslead_text);
					convertView.setTag(holder);
				}

			}
		}
		// 显示内容
		if (itemMap != null) {
			String string = itemMap.get(name);
			if (pattern != null && pattern.equals("2")) {
				// Concatenation renders a missing userName or name as "null"; the values "A" and
				// "B" give "A  B".
				holder.title.setText("" + itemMap.get("userName") + "  "
						+ itemMap.get("name"));
				if (itemMap.get("customerName") != null) {
					holder.customerName.setVisibility(View.VISIBLE);
					holder.customerName.setText(itemMap.get("customerName"));
				} else {
					holder.customerName.setVisibility(View.GONE);
				}
				// Unlike customerName, the sign date is never hidden; TextView shows a null value
				// as empty text.
				holder.endDate.setText(itemMap.get("signDate"));

				// The productlist value is handed to JsonParser.getlistForJson, and each map it
				// returns becomes one product line.
				List<Map<String, String>> productlist = JsonParser
						.getlistForJson(itemMap.get("productlist"));
				// Recycled rows still hold the previous record's product views, so they are
				// cleared before this record's products are added.
				holder.lyout.removeAllViews();
				for (Map<String, String> map : productlist) {
					textView = (TextView) mLayoutInflater.inflate(R.layout.layout_text, null);
					SpannableStringBuilder builder = new SpannableStringBuilder(map.get("name"));
					// The span covers the whole name, from 0 to its length, in the colour RGB(0,
					// 150, 220); EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end
					// uncoloured.
					ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.rgb(0, 150, 220));
					builder.setSpan(colorSpan1, 0, map.get("name").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					textView.setText(builder);
					// The product id rides on the view tag, where the click listener can read it
					// from the view it receives.
					textView.setTag(map.get("id"));
					textView.setOnClickListener(businessToProuct);
					holder.lyout.addView(textView);
				}
			} else {
				holder.title.setText(string);
			}

			holder.title.setTag(itemMap.get("id"));
		}
		return convertView;
	}

}
