/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

/** A marker image, named by its drawable resource. */
public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
