/*
 * Shows image thumbnails for a list of maps whose "img_url" entries are file paths. getView binds
 * each row's ImageView to a bitmap that getBitMap fetches from the shared ImageCache. On a cache
 * miss, getBitMap decodes a downscaled copy, rotates it to the file's recorded orientation and
 * caches it under the path. The cache is shared state across adapters, so a path decoded once is
 * reused until the cache drops it.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.ImageCache;
import com.synorix.weldera.android.crm.utils.PicUtil;

import java.util.List;
import java.util.Map;

/**
 * 签到时 添加图片adapter
 */

public class SigImgsAdapter extends BaseAdapter {
    public List<Map<String, Object>> item;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ViewHolder holder;
    private Map<String, Object> itemMap;

    /**
     * The result of ImageCache.getInstance() is discarded. The call sits ahead of getBitMap, which
     * reads ImageCache.instance directly.
     */
    public SigImgsAdapter(Context context, List<Map<String, Object>> item) {
        this.item = item;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(this.context);
        ImageCache.getInstance();
    }

    @Override
    public int getCount() {
        return item != null ? item.size() : 0;
    }

    @Override
    public Map<String, Object> getItem(int position) {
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
            convertViews = mLayoutInflater.inflate(R.layout.layout_sig_imgsitem, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertViews.findViewById(R.id.img);
            convertViews.setTag(holder);
        } else {
            holder = (ViewHolder) convertViews.getTag();
        }
        itemMap = getItem(position);
        if (itemMap != null) {
            // Every map must carry a non-null "img_url", because toString on a missing entry
            // throws NullPointerException.
            Bitmap bmp = getBitMap(itemMap.get("img_url").toString());
            holder.img.setImageBitmap(bmp);
        }
        return convertViews;
    }

    /**
     * Keys the cache by the full path string. The same file reached through two different path
     * strings is decoded twice.
     */
    private Bitmap getBitMap(String path) {
        //如果当前集合中没有这张图则添加
        if (ImageCache.instance.getBitmap(path) == null) {
            //压缩图片并处理旋转问题（旋转问题是在加载时进行的处理）
            Bitmap bmp = PicUtil.getSmallBitmap(path, 36, 60);
            // The rotation angle is read from the file at path, and the rotated bitmap, not the
            // raw decode, is what gets cached.
            ImageCache.instance.putBitmap(path, PicUtil.adjustPhotoRotation(bmp, PicUtil.readPictureDegree(path)));
        }
        return ImageCache.instance.getBitmap(path);
    }

    private static class ViewHolder {

        ImageView img;
    }

}
