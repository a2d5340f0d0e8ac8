/*
 * Fills a list with one row per image bucket, showing the bucket's name, its count and a 90x90
 * thumbnail of its first image, turned by the angle read from that file. A bucket with no images
 * shows a default picture instead. Rows are reused through convertView, so every field is set
 * again on each call.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.ImageBucket;
import com.synorix.weldera.android.crm.utils.PicUtil;

import java.util.List;

/**
 * 相册列表：每个相册显示第一张图、名称和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}
		ImageBucket bucket = dataList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The image is set on both branches because a recycled row may still show the previous
		// bucket's picture.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			String path = bucket.imageList.get(0).imagePath;
			image.setImageBitmap(PicUtil.adjustPhotoRotation(PicUtil.getSmallBitmap(path, 90, 90), PicUtil.readPictureDegree(path)));
		} else {
			image.setImageResource(R.drawable.default_img);
		}
		return convertView;
	}
}
