/* Stand-in for the Baidu map SDK's polyline options. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int color = 0xFF000000;
	private int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		if (points == null) throw new IllegalArgumentException("points list can not be null");
		if (points.size() < 2) throw new IllegalArgumentException("points count can not less than 2");
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		if (width > 0) this.width = width;
		return this;
	}

	Overlay build() {
		if (points == null) throw new IllegalStateException("when you add polyline, you must at least supply 2 points");
		Polyline line = new Polyline();
		line.points = points;
		line.color = color;
		line.width = width;
		return line;
	}
}
