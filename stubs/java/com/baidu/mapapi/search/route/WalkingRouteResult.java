/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> lines;

	WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> lines) {
		super(error);
		this.lines = lines;
	}

	/** null unless error is NO_ERROR. */
	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}
}
