/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.location.h.l;

/** Starts the SDK: it only needs the application context, for the network state. */
public class SDKInitializer {

	public static void initialize(Context context) {
		l.a().a(context);
	}
}
