/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

	private final List<TransitRouteLine> lines;

	TransitRouteResult(ERRORNO error, List<TransitRouteLine> lines) {
		super(error);
		this.lines = lines;
	}

	/** null unless error is NO_ERROR. */
	public List<TransitRouteLine> getRouteLines() {
		return lines;
	}
}
