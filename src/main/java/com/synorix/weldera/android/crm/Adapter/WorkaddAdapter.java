/*
 * Lists file attachments, one row per map, showing the file name, a formatted size and an icon
 * picked from the text after the name's last dot. getView reuses rows through a ViewHolder tag and
 * stores an "ID.name" string on the name view's tag. The constructor calls
 * ImageCache.getInstance(). getBitMap reads through ImageCache.instance and, on a cache miss,
 * stores a downscaled, rotation-corrected bitmap for the path.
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
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.ImageCache;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.FileFormatParams;
import com.synorix.weldera.android.crm.utils.PicUtil;

import java.util.List;
import java.util.Map;

public class WorkaddAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Row data. Each map is read for "name", "ID" and "size".
	 */
	public List<Map<String, String>> item;
	private Map<String, String> itemMap;
	private ViewHolder holder;
	private Context context;

	public WorkaddAdapter(Context context, List<Map<String, String>> item) {
		this.item = item;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(this.context);
		// 声明ImageCache对象
		ImageCache.getInstance();
	}

	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public Map<String, String> getItem(int position) {
		// Returns null for positions at or past the end, or when the list is null.
		return item != null && position < getCount() ? item.get(position) : null;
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
					R.layout.layout_worakadd_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.filename = (TextView) convertView.findViewById(R.id.filename);
			holder.filesize = (TextView) convertView.findViewById(R.id.filesize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		itemMap = getItem(position);
		if (itemMap != null) {
			String filename = itemMap.get("name");
			// Example: "plan.final.pdf" gives "pdf". A name with no dot makes lastIndexOf return
			// -1, so the whole name becomes the type.
			String filetype = filename.substring(filename.lastIndexOf(".") + 1,
					filename.length());
			holder.filename.setText(filename);
			// Example tag: ID "42" and name "plan.pdf" give "42.plan.pdf".
			holder.filename.setTag(itemMap.get("ID") + "." + filename);
			// The raw size string is formatted for display by JsonParser.toSizeNum.
			holder.filesize.setText(JsonParser.toSizeNum(itemMap.get("size")));
			holder.img.setImageResource(FileFormatParams.getFileImage(filetype));

		}
		return convertView;
	}

	// 内部类
	private static class ViewHolder {
		ImageView img;
		TextView filename;
		TextView filesize;
	}

	private Bitmap getBitMap(String path) {

		// On a miss, the bitmap is decoded at reduced size with the arguments 36 and 60, rotated
		// by the angle read from the file, and cached. A second lookup returns the cached result.
		if (ImageCache.instance.getBitmap(path) == null) {
			// 缓存中没有相关联的Bitmap对象。放入缓存中
			ImageCache.instance.putBitmap(
					path,
					PicUtil.adjustPhotoRotation(
							PicUtil.getSmallBitmap(path, 36, 60),
							PicUtil.readPictureDegree(path)));
		}
		return ImageCache.instance.getBitmap(path);
	}
}
