/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

/** The description of an overlay; BaiduMap.addOverlay makes the overlay from it. */
public abstract class OverlayOptions {

	abstract Overlay create(BaiduMap map);
}
