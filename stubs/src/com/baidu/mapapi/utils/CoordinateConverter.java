/* Stand-in for the Baidu SDK's coordinate converter. The stand-in map works in plain GPS coordinates,
 * so converting into the map's coordinates hands back the same point. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		GPS, COMMON
	}

	private CoordType from;
	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		from = type;
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		coord = point;
		return this;
	}

	public LatLng convert() {
		if (coord == null || from == null) return null;
		return new LatLng(coord.latitude, coord.longitude);
	}
}
