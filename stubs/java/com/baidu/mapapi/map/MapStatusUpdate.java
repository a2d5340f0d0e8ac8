/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A change of the map status: a new centre and/or zoom, or points the map is to fit. */
public class MapStatusUpdate {

	final MapStatus status;
	final List<LatLng> fit;

	MapStatusUpdate(MapStatus status, List<LatLng> fit) {
		this.status = status;
		this.fit = fit;
	}
}
