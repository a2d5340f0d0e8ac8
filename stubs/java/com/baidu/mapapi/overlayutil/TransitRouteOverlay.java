/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.TransitRouteLine;

/** A transit route on a map; a step's marker sits at its entrance. */
public class TransitRouteOverlay extends OverlayManager {

	public TransitRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(TransitRouteLine line) {
		this.line = line;
	}

	@Override
	LatLng stepMarker(RouteStep step) {
		return step.getEntrance().getLocation();
	}
}
