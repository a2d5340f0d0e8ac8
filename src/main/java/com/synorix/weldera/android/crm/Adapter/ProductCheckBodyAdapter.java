/*
 * Feeds a list with one CheckBox row per map in the shared list. Each row's label is the map value
 * under the key passed as name, and the box is ticked when the map's "check" entry is "1". getView
 * asks getItem for the row's map first. When the list is null or the position is past its end, it
 * returns a single placeholder view built once in the constructor. Otherwise it reuses rows
 * through a ViewHolder kept in the view tag, and stores the row's "id" value as the CheckBox tag.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.synorix.weldera.R;

import java.util.List;
import java.util.Map;

/**
 * 多选列表adapter
 */

public class ProductCheckBodyAdapter extends BaseAdapter {
    /**
     * Public, and read again on every getCount and getItem call, so edits to it appear once the
     * list redraws.
     */
    public List<Map<String, String>> item;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ProductCheckBodyAdapter.ViewHolder holder;
    private View nullView;
    private Map<String, String> itemMap;
    private String paramstr;
    /**
     * Key whose value in each row map becomes the CheckBox text; a missing key gives a null label.
     */
    private String name;

    /**
     * pHeight becomes the pixel height of the placeholder's nullList child. The cast requires that
     * child's parent to be a LinearLayout, otherwise the constructor throws ClassCastException.
     */
    public ProductCheckBodyAdapter(Context context, List<Map<String, String>> item, String paramstr, String name, int pHeight) {
        this.item = item;
        this.context = context;
        this.paramstr = paramstr;
        this.name = name;
        mLayoutInflater = LayoutInflater.from(this.context);
        nullView = mLayoutInflater.inflate(R.layout.layout_list_null, null);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nullView.findViewById(R.id.nullList).getLayoutParams();
        lp.height = pHeight;
        nullView.findViewById(R.id.nullList).setLayoutParams(lp);
    }

    @Override
    public int getCount() {
        return item != null ? item.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or position is at or past its
        // size, and getView turns that null into the placeholder.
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
        itemMap = (Map<String, String>) getItem(position);
        if (itemMap == null) {
            return nullView;
        }
        if (convertViews == null) {
            convertViews = mLayoutInflater.inflate(R.layout.layout_list_f_body_item, null);
            holder = new ProductCheckBodyAdapter.ViewHolder();
            holder.text = (CheckBox) convertViews.findViewById(R.id.saleslead_text);
            convertViews.setTag(holder);
        } else {
            holder = (ProductCheckBodyAdapter.ViewHolder) convertViews.getTag();
            // A recycled view with no holder tag, such as the placeholder, which never gets one,
            // is replaced by a fresh row instead of being cast.
            if (holder == null) {
                convertViews = mLayoutInflater.inflate(R.layout.layout_list_f_body_item, null);
                holder = new ProductCheckBodyAdapter.ViewHolder();
                holder.text = (CheckBox) convertViews.findViewById(R.id.saleslead_text);
                convertViews.setTag(holder);
            }
        }
        if (itemMap != null) {
            String itemname = itemMap.get(name);
            holder.text.setText(itemname);
            // Only the exact string "1" ticks the box; a missing key or any other value unticks
            // it, which also clears a state left behind by a recycled row.
            if (itemMap.get("check") != null && itemMap.get("check").equals("1")) {
                holder.text.setChecked(true);
            } else {
                holder.text.setChecked(false);
            }
            // The row id travels on the CheckBox itself, so it can be read back from the view
            // alone.
            holder.text.setTag(itemMap.get("id"));
        }
        return convertViews;
    }


    private static class ViewHolder {
        CheckBox text;

    }
}
