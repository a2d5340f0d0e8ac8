/*
 * Groups gallery images under a bucket name, with a separate count.
 */
package com.synorix.weldera.android.crm.model;

import java.util.List;

/**
 * 手机相册显示bean
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
