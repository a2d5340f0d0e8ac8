/*
 * Helpers for the Baidu location and map SDK and for opening a location in an installed map app.
 * toLocation configures and starts a LocationClient that reports to the given listener. showMap
 * uses isInstallByread to pick a map app and builds a matching view Intent. If neither map app is
 * installed, showMap returns null.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

public class MapUtils {

	/**
	 * Coordinate type requested from the location client; the same value is used for every
	 * request.
	 */
	private static String tempcoor = "bd09ll";

	public static void toLocation(BaiduMap mBaidumap, LocationClient location,
			BDLocationListener myListener) {
		mBaidumap.setMyLocationEnabled(true);
		location.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Other options: cache disabled, device direction and address requested, priority 1, and a
		// scan span of 1000.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType(tempcoor);
		int span = 1000;
		option.disableCache(true);
		option.setNeedDeviceDirect(true);
		option.setPriority(1);
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		location.setLocOption(option);
		// start() is called last, so the listener and options are in place before the first
		// location fix.
		location.start();
	}
	
	/**
	 * 使用百度地图或高德地图显示位置
	 * @param enLatLng
	 * @param Address
	 * @param context
	 * @return 地图的Intent，未安装地图应用或出错时为null
	 */
	public static Intent showMap(LatLng enLatLng, String Address, Context context) {
		Intent intent = null;
		try {
			// The Baidu map app is preferred; the com.autonavi.minimap app is only tried when
			// Baidu's package is missing.
			if (isInstallByread("com.baidu.BaiduMap", context)) {
				intent = new Intent(Intent.ACTION_VIEW);
				// The address goes into the geo URI as a third comma-separated part, after
				// latitude and longitude.
				Uri uri = Uri.parse("geo:" + enLatLng.latitude + ","
						+ enLatLng.longitude + "," + Address);
				intent.setData(uri);
				intent.setPackage("com.baidu.BaiduMap");
			} else if (MapUtils.isInstallByread("com.autonavi.minimap", context)) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("androidamap://navi?sourceApplication=appname&poiname="
								+ Address
								+ "&lat="
								+ enLatLng.latitude
								+ "&lon="
								+ enLatLng.longitude
								+ "&dname="
								+ Address + "&dev=1&style=2"));
				intent.setPackage("com.autonavi.minimap");
			}

		} catch (Exception e) {
			// Any failure while building the Intent makes the result null, the same as having no
			// map app.
			return null;
		}

		return intent;
	}
	
	/**
	 * 判断应用是否安装
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static boolean isInstallByread(String packageName, Context context) {
		boolean installed = false;
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// so installed stays false in that case.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

}
