/*
 * Caches bitmaps by string key in one shared LRU cache whose capacity is a quarter of the VM's
 * maximum heap, in bytes. getInstance creates it on first use, putBitmap and getBitmap lock on it,
 * and destroy empties and discards it so the next getInstance builds a new one.
 */
package com.synorix.weldera.android.crm.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片缓存
 *
 */
@SuppressLint("NewApi")
public class ImageCache extends LruCache<String, Bitmap>{
	
	public static ImageCache instance;
	
	public static ImageCache getInstance(){
		if(instance==null){
			//获取系统的最大内存
			int maxMemory=(int)Runtime.getRuntime().maxMemory();
			
			//缓存大小为系统最大内存的1/4
			int cacheSize=maxMemory/4;
			
			instance=new ImageCache(cacheSize);
		}
		return instance;
	}
	
	//参数是缓存的大小
	private ImageCache(int cacheSize){
		super(cacheSize);
	}
	
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Cost is the bitmap's byte count, matching the byte-based capacity; e.g. 100 rows of 400
		// bytes cost 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	/**
	 * 插入缓存
	 * @param key URL
	 * @param bitmap 位图
	 */
	public boolean  putBitmap(String key,Bitmap bitmap){
		if(bitmap!=null){
			synchronized (this) {
				put(key, bitmap);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 取出缓存
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url){
		Bitmap bitmap=null;
		synchronized (this) {
			bitmap=get(url);
		}
		return bitmap;
	}
	
	/**
	 * 清空缓存
	 */
	public static void destroy() {
		if (instance != null) {
			instance.evictAll();
			instance=null;
		}
	}

}
