/* Stand-in for the Baidu location SDK's options (kept; the stand-in client reads none of them). */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}
}
