/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location.h;

import com.baidu.location.LocationClientOption;

/** Keeps the location configuration in force (NetworkTypes.getConfig). */
public class b {

	private static j current = new j(new LocationClientOption());

	public static j cV() {
		return current;
	}

	/** Called by LocationClient.setLocOption. */
	public static void a(LocationClientOption option) {
		current = new j(option);
	}
}
