/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** A point and its address; both null, with RESULT_NOT_FOUND, when no point was asked about. */
public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address) {
		super(location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
