/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location;

/** What a LocationClient is asked to do. Only the scan span and the address flag change what it does. */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "bd09ll";
	boolean cacheDisabled;
	boolean needDeviceDirect;
	int priority;
	/** Milliseconds between fixes; 0 gives one fix a start. */
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** The configured position is taken to be in this coordinate type already. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}

	public void setNeedDeviceDirect(boolean need) {
		needDeviceDirect = need;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
