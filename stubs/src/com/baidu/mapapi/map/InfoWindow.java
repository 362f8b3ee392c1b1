/* Stand-in for the Baidu map SDK's info window: a view (or image) shown at a map position. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final View view;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		// yOffset is ignored in both constructors, whereas the SDK shifts the window vertically by
		// it.
		this.bitmap = bitmap;
		this.view = bitmap == null ? null : bitmap.getView();
		this.position = position;
		this.listener = listener;
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.bitmap = null;
		this.view = view;
		this.position = position;
		this.listener = null;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}

	/** What a tap on the shown window does. */
	public void performClick() {
		if (listener != null) listener.onInfoWindowClick();
	}
}
