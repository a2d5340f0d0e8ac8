/*
 * Reads the system image store into albums grouped by bucket id and caches the result in a single
 * shared instance. init must run first, since it sets the ContentResolver and marks the cache
 * stale. getImagesBucketList then rebuilds the cache when asked or when stale, and returns a fresh
 * list of albums. Each album holds its images as ImageItem entries with id and file path.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.synorix.weldera.android.crm.model.ImageBucket;
import com.synorix.weldera.android.crm.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册：按文件夹（bucket）分组的系统图片库中的图片
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/** bucket id → 相册，按图片库顺序 */
	private final Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Cleared by init and set after each build; it decides whether a build is needed.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 每次打开相册时调用：图片库可能已变，下一次取相册时重新读取
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
		hasBuildImagesBucketList = false;
	}

	/**
	 * 相册列表（新的 List，调用者可以随意增删）；refresh 为 false 时沿用 init 之后已读到的
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Without refresh, a second call after the same init reuses the albums already read.
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Cleared first, so a rebuild never keeps images that have left the store.
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		// A null cursor leaves the map empty but still counts as built, so callers get an empty
		// list.
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				// The first image of a bucket creates its album, so albums keep the order in which
				// their first image appears.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// A missing folder name becomes an empty string.
					bucket.bucketName = name == null ? "" : name;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				bucket.imageList.add(item);
				// count is kept equal to imageList.size().
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}
}
