/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location.h;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state, read from the context the SDK was started with (NetworkTypes.getNetworkName). */
public class l {

	private static final l INSTANCE = new l();
	private Context context;

	public static l a() {
		return INSTANCE;
	}

	/** Called by SDKInitializer.initialize and by each LocationClient. */
	public void a(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Whether the active network is a connected Wi-Fi one. false before the SDK is given a context. */
	public boolean da() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
