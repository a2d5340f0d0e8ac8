/*
 * Shows a list of SpinnerItem entries as single text rows. Each entry whose isChecked is true gets
 * the blue_one background and every other entry a transparent one. The list is a public field, so
 * the check flags it holds can be changed from outside and are shown on the next getView.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.SpinnerItem;

import java.util.List;

public class CheckboxAdapter extends BaseAdapter {

	public List<SpinnerItem> item;
	private Context context;
	private LayoutInflater mLayoutInflater;

	public CheckboxAdapter(Context _context,List<SpinnerItem> _item) {
		item = _item;
		context = _context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (item != null && position < getCount()) ? item.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This fresh holder is only kept for a newly inflated row; a recycled row brings its own
		// holder through the view tag.
		ViewHolder vf = new ViewHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_checkbox, null);
			
			vf.text = (TextView) convertView.findViewById(R.id.aaa);
			
			convertView.setTag(vf);
		} else {
			vf = (ViewHolder) convertView.getTag();
		}
		vf.text.setText(item.get(position).getText());
		
		// Both branches set a background, so a recycled row never keeps the highlight of the entry
		// it showed before.
		if(item.get(position).isChecked()){
			vf.text.setBackgroundResource(R.color.blue_one);
		}else{
			vf.text.setBackgroundResource(R.color.transparent);
		}
		
		
		
		return convertView;
	}

	private static class ViewHolder {
		TextView text;
	}

}
