/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.core;

/** What a search answered: error says whether it found anything. */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		/** Nothing matches a place asked for, or a transit search has no city. */
		RESULT_NOT_FOUND,
		/** A place asked for by name matches several known places. */
		AMBIGUOUS_ROURE_ADDR
	}

	public final ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
