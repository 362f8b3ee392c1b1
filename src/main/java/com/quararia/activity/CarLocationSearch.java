/*
 * Shows one located car or person as a marker on a Baidu map. The title and icon are chosen from
 * the vehType extra, the position from the Lat and Lon extras as text. The GPS point is converted
 * to Baidu coordinates before the marker is placed and the map zooms to it. The MapView receives
 * the activity's pause, resume and destroy calls.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * Find car (or person): shows the position given as GPS text in the extras "Lon" and "Lat" on the map,
 * with the car icon when "vehType" is "车" and the person icon otherwise.
 */
public class CarLocationSearch extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);
		Bundle bundle = getIntent().getExtras();
		// Extras may be absent; vehType then stays null and the screen is treated as a person
		// search.
		String vehType = bundle == null ? null : bundle.getString("vehType");
		// Calling equals on the constant is null-safe, so a missing vehType picks the person title
		// and icon.
		boolean isCar = "车".equals(vehType);

		// The title widgets are looked up inside the top_til bar because the ids sit in that
		// included header.
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText(isCar ? "寻车" : "寻人");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView_loc);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		LatLng gpsPoint;
		// No extras, a missing key or text that is not a number all throw here; the toast then
		// shows and the map stays at its default view with no marker.
		try {
			gpsPoint = new LatLng(Double.parseDouble(bundle.getString("Lat")),
					Double.parseDouble(bundle.getString("Lon")));
		} catch (Exception e) {
			Toast.makeText(this, "没有位置信息", Toast.LENGTH_LONG).show();
			return;
		}
		// Baidu maps draw in their own coordinate system, so a raw GPS point would appear offset
		// unless converted.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gpsPoint);
		LatLng baiduPoint = converter.convert();

		mBaiduMap.addOverlay(new MarkerOptions().position(baiduPoint).icon(
				BitmapDescriptorFactory.fromResource(isCar ? R.drawable.search_car_img : R.drawable.findhum)));
		// Zoom level 17 centres the map close in on the marker.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(baiduPoint, 17));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super so the view is released while the activity is still
		// alive.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
