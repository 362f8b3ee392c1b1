/*
 * Draws a stored area boundary on a Baidu map. onCreate reads two coordinate arrays and the area
 * name from the intent, converts each point to Baidu coordinates with changeToBaiduPoint, and
 * draws a filled polygon when there are at least three points. It then moves the map to the last
 * converted point. The lifecycle overrides forward pause, resume and destroy to the MapView.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;

/**
 * 展示电子围栏Activity
 * 
 */
public class ShowFenceActivity extends Activity {

	private BaiduMap mBaiduMap;
	private MapView mMapView;

	private LatLng gpsPoint;
	private LatLng baiduPoint;
	CoordinateConverter converter;// 坐标转换类
	ArrayList<LatLng> point = new ArrayList<LatLng>();
	ArrayList<LatLng> myPoint = new ArrayList<LatLng>(); // 电子围栏上的点

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap_showfance);
		// 获取到上一个界面传递过来的值
		Bundle bundle = getIntent().getExtras();

		double gpsX[] = bundle.getDoubleArray("pos_x");
		double gpsY[] = bundle.getDoubleArray("pos_y");
		String areaName = bundle.getString("areaName");

		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("查看区域：" + areaName);
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView_ele);
		mBaiduMap = mMapView.getMap();
		// 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 矢量地图
		// 缩放
		mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(17));

		// pos_x supplies each LatLng's first argument (latitude) and pos_y the second (longitude),
		// so pos_y must be at least as long as pos_x.
		for (int i = 0; i < gpsX.length; i++) {
			gpsPoint = new LatLng(gpsX[i], gpsY[i]);
			baiduPoint = changeToBaiduPoint(gpsPoint); // 将原始坐标转成百度的经纬度坐标系
			myPoint.add(baiduPoint); // 将经纬度坐标系添加到数组中
		}
		// A polygon needs three or more vertices, so with one or two points the map is only
		// centred. The stroke width equals the point count, and both colours are ARGB with alpha
		// 0xAA.
		if (myPoint.size() > 2) {
			// 画多边形区域
			OverlayOptions ooPolygon = new PolygonOptions().points(myPoint).stroke(new Stroke(myPoint.size(), 0xAA2E2EFE)).fillColor(0xAAA7DFFF);
			// 在地图上添加多边形Option，用于显示
			mBaiduMap.addOverlay(ooPolygon);
		}
		// 定位到最后一个点
		mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(baiduPoint));

	}

	// 将坐标转成百度的经纬度坐标系
	private LatLng changeToBaiduPoint(LatLng gpspoint) {
		// A new converter is built per call. COMMON is set as the source coordinate type, and
		// convert returns the point in Baidu's coordinate system.
		converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(gpspoint);
		return converter.convert();
	}

	public void initOverlay() {
	}

	/**
	 * @description 以下是对Activity生命周期的管理
	 */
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
		// Each activity callback forwards to the MapView's matching method. Here the view is
		// destroyed before super.onDestroy, and then the reference is dropped.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
