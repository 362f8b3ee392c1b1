/* Stand-in for the Baidu map SDK's overlay (anything drawn on the map): it knows its map so remove() works. */
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) map.overlays.remove(this);
		map = null;
	}
}
