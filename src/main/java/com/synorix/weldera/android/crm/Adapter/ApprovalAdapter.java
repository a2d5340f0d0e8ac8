/*
 * Turns a list of approval records, each a string map, into list rows. For each position, getView
 * reads createName, serialNo, description and approveStatus from the map and fills four text views
 * through a ViewHolder kept in the row's tag. The module label in the first sentence comes from
 * in_map, looked up with the modulName given to the constructor. Positions for which getItem
 * returns null get one shared placeholder view, sized once in the constructor to the height H. The
 * fields holder, itemMap, text_a and text_b are scratch state that every getView call overwrites.
 */
package com.synorix.weldera.android.crm.Adapter;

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

import java.util.List;
import java.util.Map;

public class ApprovalAdapter extends BaseAdapter {

	
	private List<Map<String, String>> item;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ViewHolder holder;
	private String text_a;
	private String text_b="";
	private Map<String, String> itemMap;
	private String modulName;
	private Map<String, String> in_map;
	private View item2;
	
	/**
	 * H is the pixel height given to the nullList view inside the placeholder layout; the
	 * placeholder is inflated once and that same instance is returned for every null position.
	 */
	public ApprovalAdapter(Context _context,List<Map<String, String>> _item,String _modulName,Map<String, String> _in_map,int H) {
		item = _item;
		context = _context;
		mLayoutInflater = LayoutInflater.from(context);
		modulName=_modulName;
		in_map=_in_map;
		
		// placeholder view shown for positions without data
		item2= mLayoutInflater.inflate(R.layout.layout_list_null, null);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item2.findViewById(R.id.nullList).getLayoutParams();
		lp.height=H;
		item2.findViewById(R.id.nullList).setLayoutParams(lp);
	}
	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public Map<String, String> getItem(int position) {
		// Returns null when the list is null or the position is at or past its size; getView uses
		// that null to pick the placeholder.
		return (item != null && position < getCount()) ? item.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemMap = getItem(position);

		if(itemMap==null){
			convertView	= item2;
		}else{
	
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_approval_item, null);
			holder = new ViewHolder();

			holder.text_a = (TextView) convertView.findViewById(R.id.text_a);
			holder.text_b = (TextView) convertView.findViewById(R.id.text_b);
			holder.text_c = (TextView) convertView.findViewById(R.id.text_c);
			holder.text_d = (TextView) convertView.findViewById(R.id.text_d);
			convertView.setTag(holder);
			
		} else {
			// A recycled view without a ViewHolder tag, such as the placeholder, is replaced by a
			// freshly inflated row instead of being reused.
			holder = (ViewHolder) convertView.getTag();
			if(holder==null){
				convertView = mLayoutInflater.inflate(
						R.layout.layout_approval_item, null);
				holder = new ViewHolder();

				holder.text_a = (TextView) convertView.findViewById(R.id.text_a);
				holder.text_b = (TextView) convertView.findViewById(R.id.text_b);
				holder.text_c = (TextView) convertView.findViewById(R.id.text_c);
				holder.text_d = (TextView) convertView.findViewById(R.id.text_d);
				convertView.setTag(holder);
			}
		}
		itemMap = getItem(position);
		if (itemMap != null) {
			
			// The sentence joins the creator name and the label in_map holds for modulName with
			// fixed text; a missing key puts the word null into the string.
			text_a =itemMap.get("createName")+"向您提交了一份"+in_map.get(modulName)+"申请";
			holder.text_a.setText(text_a);
			text_b ="编号:"+itemMap.get("serialNo");
			SpannableStringBuilder style=new SpannableStringBuilder(text_b);
			// The span starts at index 3, just after the three-character prefix, so only the
			// serial number is colored; for serialNo A12 the text has length 6 and the span from 3
			// to 6 covers A12.
			style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),3,text_b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    holder.text_b.setText(style);
			holder.text_c.setText(itemMap.get("description"));
			// A missing or non-numeric approveStatus makes Integer.valueOf throw
			// NumberFormatException; a value other than 0, 1 or 2 leaves text_d with whatever text
			// and color it already had, which may come from a recycled row.
			int approveStatus=Integer.valueOf(itemMap.get("approveStatus"));
			// Status 0 is shown grey as not yet approved, 1 green as approved and 2 red as
			// rejected.
			if(approveStatus==0){
				holder.text_d.setTextColor(Color.rgb(170, 170, 170));
				holder.text_d.setText("未审批");
			}else if(approveStatus==1){
				holder.text_d.setTextColor(Color.rgb(0,130,0));
				holder.text_d.setText("已同意");
			}else if(approveStatus==2){
				holder.text_d.setTextColor(Color.rgb(250,0,0));
				holder.text_d.setText("已驳回");
			}
			
		}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView text_a;
		TextView text_b;
		TextView text_c;
		TextView text_d;
	}

}
