/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

/** Something added to a BaiduMap. */
public class Overlay {

	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	/** Takes it off its map. */
	public void remove() {
		map.remove(this);
	}
}
