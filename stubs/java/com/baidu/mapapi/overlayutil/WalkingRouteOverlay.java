/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/** A walking route on a map; a step's marker sits at its entrance. */
public class WalkingRouteOverlay extends OverlayManager {

	public WalkingRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(WalkingRouteLine line) {
		this.line = line;
	}

	@Override
	LatLng stepMarker(RouteStep step) {
		return step.getEntrance().getLocation();
	}
}
