/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a route line on a map as markers: the start, one per step and the terminal. A null start or
 * terminal image leaves that marker out. The subclasses say where a step's marker goes.
 */
public abstract class OverlayManager {

	private final BaiduMap map;
	private final List<Overlay> added = new ArrayList<Overlay>();
	RouteLine<? extends RouteStep> line;

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation);
	}

	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_myplaces);
	}

	abstract LatLng stepMarker(RouteStep step);

	/** Replaces this overlay's markers on the map with those of its route line. */
	public void addToMap() {
		for (Overlay overlay : added) {
			overlay.remove();
		}
		added.clear();
		if (line == null) {
			return;
		}
		if (getStartMarker() != null) {
			added.add(map.addOverlay(new MarkerOptions().position(line.getStarting().getLocation()).icon(getStartMarker())));
		}
		for (RouteStep step : line.getAllStep()) {
			added.add(map.addOverlay(new MarkerOptions().position(stepMarker(step))));
		}
		if (getTerminalMarker() != null) {
			added.add(map.addOverlay(new MarkerOptions().position(line.getTerminal().getLocation()).icon(getTerminalMarker())));
		}
	}

	/** Centres and zooms the map on the whole route line. */
	public void zoomToSpan() {
		if (line == null) {
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(line.getStarting().getLocation());
		for (RouteStep step : line.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		points.add(line.getTerminal().getLocation());
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(points));
	}
}
