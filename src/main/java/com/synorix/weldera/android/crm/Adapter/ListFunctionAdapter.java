/*
 * Adapts string maps into single-text rows, with the varargs names deciding what text each row
 * shows. One name shows that key's value, while longer arrays switch on the first name to build a
 * reimbursement or approval-process line. Positions without a map get a placeholder view sized to
 * PageHeight, built once in the constructor.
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

public class ListFunctionAdapter extends BaseAdapter {
	public List<Map<String, String>> item;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private ViewHolder holder;
	/**
	 * At least one name is required, since getView reads names[0] on every bind; the two combined
	 * modes also read names[1] and names[2].
	 */
	private String[] names;
	private View item2;
	private Map<String, String> itemMap;

	// 构造器
	public ListFunctionAdapter(Context context,
			List<Map<String, String>> item, int PageHeight, String... name) {
		this.item = item;
		this.context = context;
		this.names = name;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		item2 = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		// The cast needs nullList's parent to be a LinearLayout; its height becomes PageHeight
		// pixels.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item2
				.findViewById(R.id.nullList).getLayoutParams();
		layoutParams.height = PageHeight;
		item2.findViewById(R.id.nullList).setLayoutParams(layoutParams);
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
		itemMap = (Map<String, String>) getItem(position);
		if (itemMap == null) {
			return item2;
		}
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_function_item_a, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.saleslead_text);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// Tagless recycled views, such as the placeholder, are replaced by a new row.
			if (holder == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_function_item_a, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.saleslead_text);

				convertView.setTag(holder);
			}

		}
		// 显示内容
		if (itemMap != null) {
			if (names.length == 1) {
				holder.text.setText(itemMap.get(names[0]));
			} else {

				// Shows names[1]'s value, a fixed label, then names[2]'s value; in this branch the
				// first name only selects the mode and is not used as a map key.
				if (names[0].equals("reimbursement")) {// 报销单列表	
					String string = itemMap.get(names[1])+"期次"+itemMap.get(names[2]);
					holder.text.setText(string);
					
				}
				if(names[0].equals("approvalProcess")){//审批流程列表
					String status = "";
					// Integer.valueOf throws NumberFormatException when the status value is
					// missing or not a number. Codes 1 to 4 map to labels, and any other number
					// gives an empty label, so code 5 with a names[1] value of "X" shows just "X".
					int iStatus = Integer.valueOf(itemMap.get(names[2]));
					if (iStatus == 1) {
						status = "未提交";
					} else if (iStatus == 2) {
						status = "审批中";
					} else if (iStatus == 3) {
						status = "审批通过";
					} else if (iStatus == 4) {
						status = "审批不通过";
					}
					String string =itemMap.get(names[1]) + status;
					holder.text.setText(string);
				}

			}

			// The id tag is set in every mode, including a first name that matches neither branch
			// and so sets no text.
			holder.text.setTag(itemMap.get("id"));
		}
		return convertView;
	}

}
