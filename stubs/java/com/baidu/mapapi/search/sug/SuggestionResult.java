/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {

	/** A suggested place: its name (key) in a city and district, and its point. */
	public static class SuggestionInfo {
		public final String key;
		public final String city;
		public final String district;
		public final LatLng pt;

		SuggestionInfo(String key, String city, String district, LatLng pt) {
			this.key = key;
			this.city = city;
			this.district = district;
			this.pt = pt;
		}
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	/** null when there is nothing to suggest. */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
