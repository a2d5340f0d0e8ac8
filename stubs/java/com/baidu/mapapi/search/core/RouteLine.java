/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.core;

import java.util.List;

/** A route from its starting node to its terminal: its steps, length in metres and time in seconds. */
public class RouteLine<T extends RouteStep> {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<T> steps;
	private final int distance;
	private final int duration;

	protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance, int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
