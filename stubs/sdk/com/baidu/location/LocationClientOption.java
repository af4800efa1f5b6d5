package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings are kept, the stand-in ignores them.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String addrType;
	boolean openGps;
	String coorType;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
