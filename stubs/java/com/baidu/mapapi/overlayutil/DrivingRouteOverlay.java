/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/** A driving route on a map; a step's marker sits at the end of its way points. */
public class DrivingRouteOverlay extends OverlayManager {

	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(DrivingRouteLine line) {
		this.line = line;
	}

	@Override
	LatLng stepMarker(RouteStep step) {
		List<LatLng> points = step.getWayPoints();
		return points.get(points.size() - 1);
	}
}
