/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.geocode;

/** The answer of a forward geocode. The app only reverse-geocodes, so none is ever made. */
public class GeoCodeResult {
}
