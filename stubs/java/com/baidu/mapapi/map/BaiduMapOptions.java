/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

/** How a MapView starts. The map never rotates, so no compass is ever drawn, whatever the flag. */
public class BaiduMapOptions {

	boolean compass = true;
	boolean zoomControls = true;
	boolean scaleControl = true;
	MapStatus status = new MapStatus(null, Float.NaN);

	public BaiduMapOptions compassEnabled(boolean enabled) {
		compass = enabled;
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		scaleControl = enabled;
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.status = status;
		return this;
	}
}
