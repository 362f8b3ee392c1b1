/* Stand-in for the Baidu map SDK's polygon options. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions extends OverlayOptions {
	private List<LatLng> points;
	private Stroke stroke;
	private int fillColor = 0xFF000000;

	public PolygonOptions points(List<LatLng> points) {
		if (points == null) throw new IllegalArgumentException("points list can not be null");
		if (points.size() <= 2) throw new IllegalArgumentException("points count can not less than three");
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	Overlay build() {
		if (points == null) throw new IllegalStateException("when you add polygon, you must at least supply 3 points");
		Polygon polygon = new Polygon();
		polygon.points = points;
		polygon.stroke = stroke;
		polygon.fillColor = fillColor;
		return polygon;
	}
}
