/*
 * Lists string maps as text items whose caption is the value entry and whose icon is looked up in
 * HomeActivity.pictureMap by the key entry. Rows are recycled through a ViewHolder stored in the
 * view tag, and getView overwrites the holder and itemMap fields on each call.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.HomeActivity;

import java.util.List;
import java.util.Map;

public class FastNewAdapter extends BaseAdapter {

	public List<Map<String, String>> item;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ViewHolder holder;
	private Map<String, String> itemMap;
	
	public FastNewAdapter(Context _context,List<Map<String, String>> _item) {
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
		// Returns null for a null list or for a position at or past the size; getView then leaves
		// the row's text as it was.
		return (item != null && position < getCount()) ? item.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_fastnew_item, null);
			holder = new ViewHolder();
			
			holder.text = (TextView) convertView.findViewById(R.id.fn_aidlog_text);
				
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		itemMap =(Map<String, String>) getItem(position);
		if (itemMap != null) {
			
			holder.text.setText(itemMap.get("value"));
			// pictureMap maps a key to a drawable resource id, and the id goes in the second (top)
			// slot so the icon sits above the text; a key with no entry leaves any drawable
			// already on a recycled row.
			if(HomeActivity.pictureMap.get(itemMap.get("key")) !=null){
				holder.text.setCompoundDrawablesWithIntrinsicBounds(0,HomeActivity.pictureMap.get(itemMap.get("key")),0,0);
			}
			
			
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView text;
	}

}
