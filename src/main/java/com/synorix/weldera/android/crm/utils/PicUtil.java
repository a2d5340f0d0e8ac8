/*
 * Bitmap helpers for the sign and album screens: decoding downscaled copies, reading and applying
 * the EXIF rotation, compressing for upload, drawing the date stamp and saving as JPEG. A typical
 * path is getSmallBitmap, then adjustPhotoRotation with readPictureDegree's angle, and then
 * getimage, watermarkBitmap and saveImageToGallery when a picture is uploaded. Helpers that take a
 * bitmap return null when handed null, and file reads that fail give null or 0 rather than
 * throwing.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class PicUtil {

	/**
	 * Decodes a drawable resource with a lower memory format (RGB_565), as the guide pages show
	 * full-screen pictures.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除文件，或文件夹及其中的全部内容
	 */
	public static void delete(Context context, File file) {
		// listFiles is null for a plain file, so the loop is skipped. Children go first because a
		// folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(context, children[i]);
		}
		file.delete();
	}

	/**
	 * 照片的旋转角度（EXIF 方向）：0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three rotations are mapped; flipped or transposed orientations give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 缩小到能放进 reqWidth x reqHeight 的 2 的幂倍，不转向
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass only fills outWidth and outHeight.
		decodeFile(path, options);
		options.inSampleSize = 1;
		// The factor doubles while both halved sides still reach the target. A 4000x3000 photo
		// with 90x90 stops at 32 (125x93), because 64 would give 62.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decodeFile(path, options);
	}

	/** 读文件解码；读不了时为 null */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 按角度顺时针转图；0 度或没有图时原样返回
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, int degree) {
		if (bm == null || degree % 360 == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		// Rotates about the centre. createBitmap sizes the result to the rotated bounds, so 90 or
		// 270 swaps width and height.
		m.setRotate(degree, bm.getWidth() / 2f, bm.getHeight() / 2f);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/**
	 * 上传用的图：按 2 的幂缩小（两边仍不小于 640），转正，JPEG 质量逐步降低直到不超过 size KB（最低 10）
	 */
	public static Bitmap getimage(String path, int degree, int size) {
		Bitmap bm = adjustPhotoRotation(getSmallBitmap(path, 640, 640), degree);
		if (bm == null) {
			return null;
		}
		int quality = 100;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Steps of 10 from 100. The integer KB count means 100.9 KB passes a limit of 100, and the
		// loop stops at quality 10 even if the result is still larger.
		while (out.size() / 1024 > size && quality > 10) {
			quality -= 10;
			out.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Decodes the JPEG bytes back into a bitmap, so the result carries the compression loss,
		// but its memory size is not bounded by size.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * 在图的右下角写上日期，下一行写相机型号（为空不写）；watermark 不为空时画在左上角
	 */
	public static Bitmap watermarkBitmap(Context context, Bitmap src, Bitmap watermark, String date, String makeModel) {
		if (src == null) {
			return null;
		}
		// A mutable ARGB_8888 copy, since Canvas needs a mutable bitmap; src itself is not drawn
		// on.
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		if (watermark != null) {
			canvas.drawBitmap(watermark, 0, 0, null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		// One twenty-fourth of the width, but at least 12: a 1200 px wide image gets 50 px text.
		paint.setTextSize(Math.max(12, out.getWidth() / 24f));
		paint.setTextAlign(Paint.Align.RIGHT);
		// Right-aligned text ends at x, half a text height inside the right edge.
		float x = out.getWidth() - paint.getTextSize() / 2;
		float y = out.getHeight() - paint.getTextSize() / 2;
		if (makeModel != null && makeModel.length() > 0) {
			canvas.drawText(makeModel, x, y, paint);
			// The model takes the bottom line, and the date moves up 1.2 text heights to sit above
			// it.
			y -= paint.getTextSize() * 1.2f;
		}
		canvas.drawText(date, x, y, paint);
		return out;
	}

	/**
	 * 存成 JPEG 文件（上传的就是这个文件）
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp, String path) {
		// A null bitmap writes no file.
		if (bmp == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
