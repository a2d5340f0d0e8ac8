/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** One leg of a route line: where it starts, what to do and the points it passes. */
public class RouteStep {

	private final RouteNode entrance;
	private final String instructions;
	private final List<LatLng> wayPoints;

	protected RouteStep(RouteNode entrance, String instructions, List<LatLng> wayPoints) {
		this.entrance = entrance;
		this.instructions = instructions;
		this.wayPoints = wayPoints;
	}

	public RouteNode getEntrance() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
