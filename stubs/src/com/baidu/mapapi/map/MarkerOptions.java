/* Stand-in for the Baidu map SDK's marker options. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		// Ignored: overlays stack in the order added, unlike the SDK's zIndex ordering.
		return this;
	}

	Overlay build() {
		if (position == null) throw new IllegalArgumentException("when you add marker, you must set the position");
		if (icon == null) throw new IllegalArgumentException("when you add marker, you must set the icon");
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		return marker;
	}
}
