// Stand-in of the Baidu location SDK (com.baidu.location): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * The SDK also has Battery_Saving and Device_Sensors; here the mode is stored but
	 * LocationClient never reads it.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType;
	boolean openGps;
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** The fixes of this stand-in keep the device's coordinates whatever the type. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Without it the GPS provider's fixes are not used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: this stand-in reports one fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** With it the fix carries the Geocoder's address (province, city, district). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
