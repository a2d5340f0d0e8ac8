/*
 * Shows a list of plain strings, one TextView row each. getView asks getItem for the row's string,
 * and returns a shared placeholder view when the list is null or the position is past its end.
 * Otherwise it reuses or inflates a row and sets its text. The placeholder is inflated once in the
 * constructor, with its inner area set to the height passed by the caller.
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

public class SearchAdapter extends BaseAdapter {


    /**
     * Public and re-read on each getCount and getItem call; a null list makes the adapter report
     * zero rows.
     */
    public List<String> item;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private SearchAdapter.ViewHolder holder;
    private View nullView;
    /**
     * Holds the string for the row currently being bound; it is overwritten on every getView call.
     */
    private String itemMap;

    /**
     * pHeight is applied as the pixel height of the placeholder's nullList child. That child's
     * parent must be a LinearLayout for the LayoutParams cast to succeed.
     */
    public SearchAdapter(Context context, List<String> item, int pHeight) {
        this.item = item;
        this.context = context;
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
        // Yields null for a null list or an index at or past the size, which is what routes
        // getView to the placeholder.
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
        itemMap = (String) getItem(position);
        if (itemMap == null) {
            return nullView;
        }
        if (convertViews == null) {
            convertViews = mLayoutInflater.inflate(R.layout.layout_list_a_body_item, null);
            holder = new SearchAdapter.ViewHolder();
            holder.text = (TextView) convertViews.findViewById(R.id.saleslead_text);
            convertViews.setTag(holder);
        } else {
            holder = (SearchAdapter.ViewHolder) convertViews.getTag();
            // The placeholder has no holder in its tag, so when it comes back as convertView a
            // real row is inflated in its place.
            if (holder == null) {
                convertViews = mLayoutInflater.inflate(R.layout.layout_list_a_body_item, null);
                holder = new SearchAdapter.ViewHolder();
                holder.text = (TextView) convertViews.findViewById(R.id.saleslead_text);
                convertViews.setTag(holder);
            }
        }
        if (itemMap != null) {
            holder.text.setText(itemMap);
        }
        return convertViews;
    }


    private static class ViewHolder {
        TextView text;

    }
}
