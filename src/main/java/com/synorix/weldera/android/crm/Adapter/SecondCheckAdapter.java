/*
 * Lists the "displayname" value of each map as a text row, and marks exactly one row, the one
 * whose index equals the position given to the constructor, with a check drawable on its right
 * side. Rows are recycled through a ViewHolder stored in the view tag. No placeholder is used, so
 * an empty or null list simply shows nothing.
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

import java.util.List;
import java.util.Map;

public class SecondCheckAdapter extends BaseAdapter {


    public List<Map<String, String>> item;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ViewHolder holder;
    private Map<String, String> itemMap;
    /**
     * Index of the row drawn with the check mark, fixed at construction. Any value outside 0 to
     * size-1, for example -1, leaves every row unmarked.
     */
    private int valuePosition;

    public SecondCheckAdapter(Context context, List<Map<String, String>> item, int position) {
        this.item = item;
        this.context = context;
        valuePosition = position;
        mLayoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return item != null ? item.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an out-of-range index; getView then leaves the row's old
        // contents as they were.
        return item != null && position < getCount() ? item.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViews = convertView;
        if (convertViews == null) {
            convertViews = mLayoutInflater.inflate(R.layout.layout_secpmd_check_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertViews.findViewById(R.id.saleslead_text);
            convertViews.setTag(holder);
        } else {
            holder = (ViewHolder) convertViews.getTag();
        }
        itemMap = (Map<String, String>) getItem(position);
        if (itemMap != null) {
            holder.text.setText(itemMap.get("displayname"));
            // Both branches set the right-hand drawable, so a recycled row that once showed the
            // mark loses it when it is bound to another position.
            if (valuePosition == position) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.record_check_), null);
            } else {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        return convertViews;
    }


    private static class ViewHolder {
        TextView text;

    }
}
