/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the stand-in knows of the world, shared by location, geocoding, suggestion and route search:
 * the device position, read from system properties each time (location.latitude, location.longitude,
 * location.address, location.fail), and the places suggestion search has named so far.
 */
public final class Places {

	private static final double EARTH_RADIUS = 6371000d;

	/** A named place with its point. */
	public static final class Place {
		public final String city;
		public final String district;
		public final String key;
		public final LatLng pt;

		public Place(String city, String district, String key, LatLng pt) {
			this.city = city == null ? "" : city;
			this.district = district == null ? "" : district;
			this.key = key;
			this.pt = pt;
		}
	}

	private static final List<Place> known = new ArrayList<Place>();

	private Places() {
	}

	public static double configuredLatitude() {
		return Double.parseDouble(System.getProperty("location.latitude", "39.9087"));
	}

	public static double configuredLongitude() {
		return Double.parseDouble(System.getProperty("location.longitude", "116.3975"));
	}

	public static LatLng configuredPoint() {
		return new LatLng(configuredLatitude(), configuredLongitude());
	}

	public static String configuredAddress() {
		return System.getProperty("location.address", "北京市东城区东长安街");
	}

	/** location.fail=true: no fix can be taken. */
	public static boolean failing() {
		return Boolean.parseBoolean(System.getProperty("location.fail", "false"));
	}

	/** The address up to and including its first 市, or null when it names none. */
	public static String cityOf(String address) {
		int end = address == null ? -1 : address.indexOf('市');
		return end < 0 ? null : address.substring(0, end + 1);
	}

	/** The part after the city up to and including the first 区 or 县, or "". */
	public static String districtOf(String address) {
		String city = cityOf(address);
		String rest = city == null ? address : address.substring(city.length());
		for (int i = 0; rest != null && i < rest.length(); i++) {
			if (rest.charAt(i) == '区' || rest.charAt(i) == '县') {
				return rest.substring(0, i + 1);
			}
		}
		return "";
	}

	/** Remembers a place, replacing one of the same city and name. */
	public static synchronized void remember(Place place) {
		for (int i = 0; i < known.size(); i++) {
			if (known.get(i).city.equals(place.city) && known.get(i).key.equals(place.key)) {
				known.set(i, place);
				return;
			}
		}
		known.add(place);
	}

	/**
	 * The places of the city (any city when it is empty) named exactly name, or failing that those
	 * whose name holds it. The device's own address counts as a place.
	 */
	public static synchronized List<Place> find(String city, String name) {
		List<Place> all = new ArrayList<Place>(known);
		String address = configuredAddress();
		all.add(new Place(cityOf(address), districtOf(address), address, configuredPoint()));
		List<Place> exact = new ArrayList<Place>();
		List<Place> partial = new ArrayList<Place>();
		for (Place place : all) {
			if (name == null || name.length() == 0
					|| (city != null && city.length() > 0 && place.city.length() > 0 && !place.city.equals(city))) {
				continue;
			}
			if (place.key.equals(name)) {
				exact.add(place);
			} else if (place.key.contains(name)) {
				partial.add(place);
			}
		}
		return exact.isEmpty() ? partial : exact;
	}

	/** The device address for the configured point, a known place's name, else the coordinates. */
	public static synchronized String describe(LatLng pt) {
		if (pt.samePoint(configuredPoint())) {
			return configuredAddress();
		}
		for (Place place : known) {
			if (pt.samePoint(place.pt)) {
				return place.city + place.district + place.key;
			}
		}
		return String.format(Locale.ROOT, "%s%.5f° %s%.5f°", pt.latitude < 0 ? "南纬" : "北纬",
				Math.abs(pt.latitude), pt.longitude < 0 ? "西经" : "东经", Math.abs(pt.longitude));
	}

	/** Great-circle distance in metres (haversine). */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(h)));
	}

	/** Initial bearing from a to b, in degrees clockwise from north. */
	public static double bearing(LatLng a, LatLng b) {
		double la = Math.toRadians(a.latitude);
		double lb = Math.toRadians(b.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double y = Math.sin(dLng) * Math.cos(lb);
		double x = Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point metres away from from, along bearing (degrees); flat-earth, for short distances. */
	public static LatLng offset(LatLng from, double metres, double bearing) {
		double rad = Math.toRadians(bearing);
		double dLat = Math.toDegrees(metres * Math.cos(rad) / EARTH_RADIUS);
		double dLng = Math.toDegrees(metres * Math.sin(rad) / (EARTH_RADIUS * Math.cos(Math.toRadians(from.latitude))));
		return new LatLng(from.latitude + dLat, from.longitude + dLng);
	}
}
