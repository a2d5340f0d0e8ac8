/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> lines;
	private final SuggestAddrInfo suggestAddrInfo;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> lines, SuggestAddrInfo suggestAddrInfo) {
		super(error);
		this.lines = lines;
		this.suggestAddrInfo = suggestAddrInfo;
	}

	/** null unless error is NO_ERROR. */
	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}

	/** The candidates when error is AMBIGUOUS_ROURE_ADDR, else null. */
	public SuggestAddrInfo getSuggestAddrInfo() {
		return suggestAddrInfo;
	}
}
