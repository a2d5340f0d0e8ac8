/*
 * Pairs a decoded bitmap with its target ImageView. Only the bitmap survives parceling, so a copy
 * read back from a Parcel has a null imageView and must be given a view before use.
 */
package com.synorix.weldera.android.crm.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * 图片和要显示它的控件，由取图线程经 Message 交给界面线程
 */
public class BitmapData implements Parcelable {

	public Bitmap bitmap;
	/** 只在本进程内传递，不写入 Parcel */
	public ImageView imageView;

	public BitmapData(Bitmap bitmap, ImageView imageView) {
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bitmap, flags);
	}

	public static final Parcelable.Creator<BitmapData> CREATOR = new Parcelable.Creator<BitmapData>() {
		@Override
		public BitmapData createFromParcel(Parcel source) {
			// Reads back the single value written in writeToParcel.
			return new BitmapData((Bitmap) source.readParcelable(Bitmap.class.getClassLoader()), null);
		}

		@Override
		public BitmapData[] newArray(int size) {
			return new BitmapData[size];
		}
	};
}
