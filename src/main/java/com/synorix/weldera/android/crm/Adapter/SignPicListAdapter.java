/*
 * Builds one PicSignView per row, from a map's "userName", "count" and "maxNum" entries. A null
 * list or an index past its end yields the placeholder view, which the constructor sized to the
 * given height. No views are recycled: every getView call creates a new PicSignView and ignores
 * convertView.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.view.PicSignView;

import java.util.List;
import java.util.Map;

/**
 *
 * 签到图列表
 *
 */
public class SignPicListAdapter extends BaseAdapter {


    /**
     * Each map needs "userName", plus "count" and "maxNum" as integer strings. A missing
     * "userName" throws NullPointerException, and missing or non-numeric counts throw
     * NumberFormatException.
     */
    public List<Map<String, String>> item;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private View nullView;
    private Map<String, String> itemMap;

    /**
     * pHeight is the pixel height given to the placeholder's nullList child, whose parent must be
     * a LinearLayout for the cast to succeed.
     */
    public SignPicListAdapter(Context context, List<Map<String, String>> item, int pHeight) {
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

        // A new view is created for every call, so the row cost does not depend on convertView.
        PicSignView view = new PicSignView(context);
        convertViews = view;
        if (itemMap != null) {
            String userName = itemMap.get("userName").toString();
            int count = Integer.valueOf(itemMap.get("count"));
            int maxNum = Integer.valueOf(itemMap.get("maxNum"));
            // setDate takes maxNum before count, the reverse of the order in which they are read
            // above.
            view.setDate(userName,maxNum, count);
        }
        return convertViews;
    }

}
