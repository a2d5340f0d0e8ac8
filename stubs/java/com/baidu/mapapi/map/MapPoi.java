/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

/** A point of interest of the map's own. This map shows none, so none is ever tapped. */
public class MapPoi {
}
