/*
 * Process-wide static state for picking sign images; the album picker and the sign screen both
 * read and reset it.
 */
package com.synorix.weldera.android.crm.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到选图：相册选中的图片路径，在新建签到界面与相册之间共用
 */
public class Bimp {
	/** 相册选中的图片路径，最多12张 */
	public static List<String> drr = new ArrayList<String>();
	/** drr 中已加入签到图片列表的个数 */
	public static int max = 0;
	public static Bitmap bmp;
	/** 从相册返回后为 true，新建签到界面处理后复位 */
	public static boolean act_bool = false;
}
