/*
 * Lets the user draw a fence polygon on a Baidu map and save it. Each map tap appends a corner to
 * points and drawFence redraws all overlays from that list. A one-off location request first
 * centres the map on the phone. Saving needs at least three corners, turns them into a JSON array
 * and hands it with the user id to MyFenceDialog, whose refresh callback empties the map
 * afterwards.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.common.funtion.MapKeyApplication;
import com.ui.component.MyFenceDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a fence: each tap on the map places a corner; "清除" removes them, "保存" asks for a name in
 * MyFenceDialog and saves the corners as {"idx":"0..n-1","x":lat,"y":lng}, as FenceListActivity reads them.
 */
public class EleFenceActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * Corners in tap order; this order is both the polygon's edge order and the saved idx.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Built once and reused for every corner marker.
	 */
	private BitmapDescriptor pointIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_point);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap_fance);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("添加电子围栏");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView_ele);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				// Every tap adds a corner; there is no way to move or remove a single one, only
				// clear all.
				points.add(point);
				drawFence();
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		// The map starts at the phone's position.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// mMapView is nulled in onDestroy, so a fix arriving after that is ignored.
				if (location == null || mMapView == null)
					return;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location
						.getLatitude(), location.getLongitude())));
				// Stopping after the first fix centres the map once, so later fixes don't pull it
				// away from where the user is drawing.
				mLocClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for the fix already in Baidu coordinates, so no conversion is needed here.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();

		Button button_clear = (Button) findViewById(R.id.button_clear);
		button_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				points.clear();
				// clear removes every overlay, markers and shape alike.
				mBaiduMap.clear();
			}
		});
		Button button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	// Corners as markers, joined by a line, and filled once there are three.
	private void drawFence() {
		// The whole picture is rebuilt each tap, so old shapes never pile up under the new one.
		mBaiduMap.clear();
		for (LatLng point : points) {
			mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(pointIcon));
		}
		// One corner shows a marker only, two are joined by a line, three or more form a filled
		// polygon; the colours are ARGB with 0xAA alpha, so partly see-through.
		if (points.size() > 2) {
			mBaiduMap.addOverlay(new PolygonOptions().points(points)
					.stroke(new Stroke(5, 0xAA2E2EFE)).fillColor(0xAAA7DFFF));
		} else if (points.size() == 2) {
			mBaiduMap.addOverlay(new PolylineOptions().width(5).color(0xAA2E2EFE).points(points));
		}
	}

	private void save() {
		// A fence needs three corners; fewer leave the screen as it is after the message.
		if (points.size() < 3) {
			Toast.makeText(this, "请在地图上至少选择三个点", Toast.LENGTH_LONG).show();
			return;
		}
		JSONArray posList = new JSONArray();
		try {
			for (int i = 0; i < points.size(); i++) {
				// Note x holds latitude and y longitude; idx is stored as a string.
				posList.put(new JSONObject().put("idx", String.valueOf(i))
						.put("x", points.get(i).latitude).put("y", points.get(i).longitude));
			}
		} catch (JSONException e) {
			// put throws for a non-finite double; then nothing is saved and no message is shown.
			return;
		}
		// The user id comes from the application object, which must be a MapKeyApplication.
		String userID = ((MapKeyApplication) getApplicationContext()).getUserID();
		new MyFenceDialog(this, posList, userID, new MyFenceDialog.RefreshListener() {
			// Whenever MyFenceDialog calls refresh, corners and overlays are cleared so the next
			// fence starts empty.
			public void refresh() {
				points.clear();
				mBaiduMap.clear();
			}
		}).show();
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
		// Location updates stop before the map goes, and the null field makes any late callback
		// return early.
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
