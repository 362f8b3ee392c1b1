/* Stand-in for the Baidu map SDK's marker image: it keeps where the image came from
 * (a drawable resource id or a view) so that a test can read it. */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final int resourceId;
	final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable resource id, or 0 when made from a view. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view, or null when made from a resource. */
	public View getView() {
		return view;
	}

	/**
	 * Does nothing, whereas the SDK frees the bitmap it holds.
	 */
	public void recycle() {
	}
}
