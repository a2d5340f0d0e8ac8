/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}

	/** Centres the map on target, keeping the zoom. */
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(new MapStatus(target, Float.NaN), null);
	}

	/** Centres and zooms the map so that all points show (used by the route overlays). */
	public static MapStatusUpdate newLatLngBounds(List<LatLng> points) {
		return new MapStatusUpdate(null, new ArrayList<LatLng>(points));
	}
}
