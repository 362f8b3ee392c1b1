/* Stand-in for the Baidu map SDK's projection between map positions and screen pixels: a flat
 * (equirectangular) projection around the map's centre, 256 * 2^zoom pixels per 360 degrees,
 * so toScreenLocation and fromScreenLocation undo each other. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360.0;
	}

	public Point toScreenLocation(LatLng position) {
		double scale = pixelsPerDegree();
		int x = (int) Math.round(map.width() / 2.0 + (position.longitude - map.center.longitude) * scale);
		// Latitude scales like longitude here, whereas the SDK's Mercator projection stretches it
		// increasingly away from the equator.
		int y = (int) Math.round(map.height() / 2.0 - (position.latitude - map.center.latitude) * scale);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree();
		double lng = map.center.longitude + (point.x - map.width() / 2.0) / scale;
		double lat = map.center.latitude - (point.y - map.height() / 2.0) / scale;
		return new LatLng(lat, lng);
	}
}
