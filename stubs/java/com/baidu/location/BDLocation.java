/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location;

/** One fix, as LocationClient takes it from the configured position. */
public class BDLocation {

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, float radius, String addrStr, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** null unless the client's option asked for the address, or when there is no fix. */
	public String getAddrStr() {
		return addrStr;
	}

	/** null unless the client's option asked for the address, or when there is no fix. */
	public String getCity() {
		return city;
	}
}
