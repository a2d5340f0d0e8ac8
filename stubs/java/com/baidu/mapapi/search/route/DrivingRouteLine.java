/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps, int distance, int duration) {
		super(starting, terminal, steps, distance, duration);
	}

	public static class DrivingStep extends RouteStep {

		DrivingStep(RouteNode entrance, String instructions, List<LatLng> wayPoints) {
			super(entrance, instructions, wayPoints);
		}
	}
}
