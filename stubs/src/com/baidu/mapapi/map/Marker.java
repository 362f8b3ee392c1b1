/* Stand-in for the Baidu map SDK's marker: a position and an icon, kept for tests to read. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) throw new IllegalArgumentException("marker's position can not be null");
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		if (icon == null) throw new IllegalArgumentException("marker's icon can not be null");
		this.icon = icon;
	}
}
