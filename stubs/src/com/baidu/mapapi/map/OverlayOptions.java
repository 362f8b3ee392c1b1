/* Stand-in for the Baidu map SDK's overlay options: each kind builds the overlay it describes. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
