/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.model;

/** A point, latitude first. */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	boolean samePoint(LatLng other) {
		return other != null && other.latitude == latitude && other.longitude == longitude;
	}
}
