/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location.h;

import com.baidu.location.LocationClientOption;

/** The location configuration in force: the option a client was last given. */
public class j {

	final LocationClientOption option;

	j(LocationClientOption option) {
		this.option = option;
	}
}
