/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** null: a plain marker. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		if (position == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		return new Marker(map, position, icon);
	}
}
