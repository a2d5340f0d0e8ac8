/*
 * Adapts memo records into timeline rows that show the content, the month-day and time from
 * createDate, a check icon, and a year header. SelectDate decides the header from state kept
 * across getView calls: each year other than the current one is remembered together with the first
 * position that showed it. Only that position shows the header afterwards. The last row clears its
 * timeline line, and positions without a map return a placeholder sized to PageHeight.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.DateUtil;

import java.util.List;
import java.util.Map;

public class MemoAdapter extends BaseAdapter {
	public List<Map<String, String>> item;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private ViewHolder holder;
	private View item2;
	/**
	 * Comma-terminated list of the non-current years already given a header, such as "P,Q,"; it
	 * only grows.
	 */
	private String inYear = "";
	/**
	 * Comma-terminated positions that hold those headers, in the same order as inYear, for example
	 * "1,7,".
	 */
	private String inNum = "";
	private Map<String, String> itemMap;

	// 构造器
	public MemoAdapter(Context context, List<Map<String, String>> item,
			int PageHeight) {
		this.item = item;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		item2 = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item2
				.findViewById(R.id.nullList).getLayoutParams();
		layoutParams.height = PageHeight;
		item2.findViewById(R.id.nullList).setLayoutParams(layoutParams);
	}

	// 定义静态类--暂存
	private static class ViewHolder {
		TextView text;
		TextView _date;
		TextView _time;
		TextView showdata;
		ImageView image_button;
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
		if (itemMap == null) {
			return item2;
		}
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_record_item,
					null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder._date = (TextView) convertView.findViewById(R.id._date);
			holder._time = (TextView) convertView.findViewById(R.id._time);
			holder.image_button = (ImageView) convertView
					.findViewById(R.id.image_button);
			holder.showdata = (TextView) convertView
					.findViewById(R.id.showdata);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A tagless recycled view, such as the placeholder, is replaced by a freshly inflated
			// row.
			if (holder == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_record_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder._date = (TextView) convertView.findViewById(R.id._date);
				holder._time = (TextView) convertView.findViewById(R.id._time);
				holder.image_button = (ImageView) convertView
						.findViewById(R.id.image_button);
				holder.showdata = (TextView) convertView
						.findViewById(R.id.showdata);

				convertView.setTag(holder);
			}

		}
		// 显示内容
		if (itemMap != null) {
			holder.text.setText(itemMap.get("content"));

			String newYear = DateUtil.getNewYear(itemMap.get("createDate"));
			// The header shows newYear itself when SelectDate accepts this position.
			if (SelectDate(newYear, position)) {
				holder.showdata.setText(newYear);
				holder.showdata.setVisibility(View.VISIBLE);
			} else {
				holder.showdata.setVisibility(View.GONE);
			}

			// Only the last position gets a transparent zhou background, which ends the timeline;
			// every other row sets memo_zhou, which also resets a recycled row that was last
			// before.
			if (position + 1 == item.size()) {
				convertView.findViewById(R.id.zhou).setBackgroundColor(
						context.getResources().getColor(R.color.transparent));
			} else {
				convertView.findViewById(R.id.zhou).setBackgroundResource(
						R.drawable.memo_zhou);
			}

			holder._date.setText(DateUtil.getNewMonthDay(itemMap
					.get("createDate")));
			holder._time.setText(DateUtil.getNewTime(itemMap.get("createDate")));

			// Any non-null check value, including the text "false", shows record_check_; only a
			// missing key shows record_check.
			if (itemMap.get("check") != null) {
				holder.image_button.setImageResource(R.drawable.record_check_);
			} else {
				holder.image_button.setImageResource(R.drawable.record_check);
			}
		}
		return convertView;
	}

	/**
	 * 下一条数据的年份是否与当前年份不同
	 * 
	 * @param position
	 *            当前数据
	 */
	private boolean SelectDateIng(String newYear, int position) {
		// True only if a next row exists and its year differs; getItem gives null past the end, so
		// the last row yields false.
		if ((Map<String, String>) getItem(position + 1) != null
				&& !DateUtil
						.getNewYear(
								((Map<String, String>) getItem(position + 1))
										.get("createDate")).equals(newYear)) {
			return true;
		}

		return false;
	}

	/**
	 * 与当前年份不同的年份，在首次出现的位置显示年份标题；当前年份不显示
	 */
	private boolean SelectDate(String newYear, int position) {
		// On the first sighting of a year other than the current system year, the year and this
		// position are recorded and the header is shown. Take current year Y and rows 0 (Y), 1 (P)
		// and 2 (P). Row 0 fails both tests and returns false. Row 1 stores "P," and "1," and
		// returns true. Row 2 finds P already stored, and ",1," has no ",2,", so it returns false.
		// Rebinding row 1 later matches ",1," and returns true again.
		if (!DateUtil.getSystemData("yyyy").equals(newYear)
				&& inYear.indexOf(newYear + ",") == -1) {
			inYear += newYear + ",";
			inNum += position + ",";

			return true;
		}

		// The leading and trailing commas make the match exact: position 1 is searched as ",1,"
		// and so does not match an entry "11,", which becomes ",11,".
		if (DateUtil.getSystemData("yyyy").equals(newYear)
				|| ("," + inNum).indexOf("," + position + ",") == -1) {
			return false;
		}
		return true;
	}

}
