/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests places for a keyword: the keyword as a station, a road and a building of the city, each
 * at a point 0.5 to 3 km from the configured position, in a direction and distance that follow
 * from its name. They become known places (Places.remember), so a route search can find them by
 * name. An empty keyword has no suggestions. The answer comes later on the main thread.
 */
public class SuggestionSearch {

	private static final String[] KINDS = { "站", "路", "大厦" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (destroyed) {
			return false;
		}
		final SuggestionResult result = new SuggestionResult(suggest(option.keyword, option.city));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	/** No answer comes after this, nor for a later request. */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private static List<SuggestionResult.SuggestionInfo> suggest(String keyword, String city) {
		if (keyword == null || keyword.trim().length() == 0) {
			return null;
		}
		String here = Places.configuredAddress();
		String ownCity = Places.cityOf(here);
		if (city == null) {
			city = ownCity == null ? "" : ownCity;
		}
		String district = city.equals(ownCity) ? Places.districtOf(here) : "";
		LatLng centre = Places.configuredPoint();
		List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (String kind : KINDS) {
			String key = keyword.trim() + kind;
			int hash = (city + key).hashCode();
			LatLng pt = Places.offset(centre, 500 + ((hash >>> 16) % 2500), (hash & 0xFFFF) * 360d / 0x10000);
			Places.remember(new Places.Place(city, district, key, pt));
			list.add(new SuggestionResult.SuggestionInfo(key, city, district, pt));
		}
		return list;
	}
}
