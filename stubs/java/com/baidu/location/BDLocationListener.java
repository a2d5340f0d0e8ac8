/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location;

/** Told of each fix a LocationClient takes, on the main thread. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
