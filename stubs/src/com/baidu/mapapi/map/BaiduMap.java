/* Stand-in for the Baidu map SDK's map controller. A map is a renderer, so this one draws nothing:
 * it keeps what it is given (map type, traffic flag, overlays, info window, centre and zoom,
 * listeners) so that a test can read it, and MapView hands taps on it to the click listener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_NONE = 3;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean traffic;
	private InfoWindow infoWindow;
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	int width() {
		return view.getWidth();
	}

	int height() {
		return view.getHeight();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) return null;
		Overlay overlay = options.build();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** The overlays now on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void clear() {
		for (Overlay overlay : overlays)
			overlay.map = null;
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** The info window now shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The change is applied at once, whereas the SDK animates, so its map state changes only
		// over the animation.
		if (update == null) return;
		if (update.target != null) center = update.target;
		if (!Float.isNaN(update.zoom)) zoom = Math.max(3, Math.min(21, update.zoom));
	}

	public LatLng getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A tap at a screen point: the topmost marker within 24 pixels gets it, else the map does. */
	void tap(android.graphics.Point point) {
		// The SDK hit-tests a marker's drawn icon; here a 24-pixel square around its position
		// counts, whatever the icon's size.
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (!(overlay instanceof Marker) || markerClickListener == null) continue;
			android.graphics.Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
			if (Math.abs(p.x - point.x) <= 24 && Math.abs(p.y - point.y) <= 24) {
				markerClickListener.onMarkerClick((Marker) overlay);
				return;
			}
		}
		// onMapPoiClick is never called here; the SDK calls it for taps on a labelled place of the
		// map.
		if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(point));
	}
}
