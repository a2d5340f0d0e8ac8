/*
 * Describes one gallery image by id and paths, plus a selection flag; serializable.
 */
package com.synorix.weldera.android.crm.model;

import java.io.Serializable;

/**
 * 显示手机相册bean
 *
 */
public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * 文件是否选中
	 */
	public boolean isSelected =false;

}
