/*
 * Shows a recorded track of a vehicle or person on a Baidu map and replays it point by point.
 * onCreate reads the point count and time range from the intent, sizes every per-point array to
 * that count and wires the controls, and the start button then drives a four-state machine
 * (SEARCH, START, STOP, RESTART). SEARCH calls saveHistory_All on the calling thread to fill the
 * arrays, then posts searchThread, which converts each GPS point to Baidu coordinates and
 * reverse-geocodes it one request at a time, gated by the done flag that the GeoCoder callback
 * sets. After the last address arrives, the same runnable replays the track: each step pans to a
 * point, moves the marker, shows its popup and draws the segment from the previous point.
 * address_i, playcount and popindex are the cursors shared by the runnable, the callbacks and the
 * marker popup.
 */
package com.quararia.historymap;

import SWZ.MobileService.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.quararia.historytrace.HistoryTracesChart;
import com.quararia.historytrace.HistoryTracesForHumActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryMapActivity extends Activity {

	private static final String LTAG = MapKeyApplication.class.getSimpleName();
	private String clientID;
	private String vehicleNum;
	private String date_start_map;
	private String date_end_map;
	/**
	 * Number of track points taken from the intent extras; it sizes every per-point array and ends
	 * both the search phase and the playback phase.
	 */
	private int count;
	/**
	 * Set by saveHistory_All to "Success", "Error" or "Timeout"; it stays null when the reply's
	 * errcode is neither 0 nor 1.
	 */
	private String Status;
	// 百度地图控件
	private BaiduMap mBaiduMap = null;
	// 弹出图层
	private InfoWindow mInfoWindow;
	// 百度地图contrl
	private MapView mMapView = null;

	private Button button_start;
	private Button button_list;
	private Button button_speedup;
	private Button button_speeddown;
	GeoCoder mSearch = null;
	ProgressDialog myprogress;

	private String vehType;

	private String GPStime[];
	private String Rcvtime[];
	private double Lon[];
	private double Lat[];
	private String Speed[]; // 速度
	private double Direct[]; // 方向
	private String Mileage[]; // 里程
	private String GPSflag[];
	/**
	 * Field initializers run before onCreate reads count, so this starts as an empty array;
	 * onCreate replaces it with one of count entries.
	 */
	private String Address[] = new String[count];
	/**
	 * The single playback marker, added when the search phase ends and added again on RESTART
	 * after the map is cleared.
	 */
	private Marker mMarkerA;
	/**
	 * Index of the next point to convert and reverse-geocode; it is advanced when the request is
	 * sent, so the result callback writes to address_i - 1.
	 */
	private int address_i = 0;
	private LatLng[] bauduPoint;
	/**
	 * Baidu coordinates of each GPS point moved 0.0001 degrees south; during playback the marker
	 * sits here while the camera and the drawn line use bauduPoint.
	 */
	private LatLng[] bauduPoint2;
	private LatLng[] gpsPoint;
	private LatLng[] gpsPoint2;
	private int i;
	int j = 0;
	/**
	 * Direction icons picked by nowBitmap; onCreate swaps all eight for the arrow set when vehType
	 * is "人".
	 */
	BitmapDescriptor car_east = BitmapDescriptorFactory
			.fromResource(R.drawable.car_east);
	BitmapDescriptor car_north = BitmapDescriptorFactory
			.fromResource(R.drawable.car_north);
	BitmapDescriptor car_northeast = BitmapDescriptorFactory
			.fromResource(R.drawable.car_northeast);
	BitmapDescriptor car_northwest = BitmapDescriptorFactory
			.fromResource(R.drawable.car_northwest);
	BitmapDescriptor car_south = BitmapDescriptorFactory
			.fromResource(R.drawable.car_south);
	BitmapDescriptor car_southeast = BitmapDescriptorFactory
			.fromResource(R.drawable.car_southeast);
	BitmapDescriptor car_southwest = BitmapDescriptorFactory
			.fromResource(R.drawable.car_southwest);
	BitmapDescriptor car_west = BitmapDescriptorFactory
			.fromResource(R.drawable.car_west);
	OverlayOptions option;
	/**
	 * Index of the next point to play; it is kept across pause and resume and goes back to 0 when
	 * playback reaches count.
	 */
	int playcount = 0;
	// The point the playback marker stands on.
	private int popindex = 0;
	/**
	 * True while searchThread is in the geocoding phase; when it turns false, the same runnable
	 * plays the track instead.
	 */
	private boolean isseraching;
	/**
	 * False while a reverse-geocode request is outstanding; searchThread polls every 100 ms until
	 * the callback sets it back to true.
	 */
	private boolean done = true;
	private int progress = 0;
	/**
	 * Becomes true whenever saveHistory_All sets Status, so false means the reply's errcode was
	 * neither 0 nor 1.
	 */
	private boolean ishttp = false;

	/**
	 * Delay in milliseconds between playback steps, moved in steps of 400 within 400..2400.
	 * Speedcon is indexed by SPEED / 400 - 1: 400 gives "3", 1200 (the default) gives "1", 2400
	 * gives "1/4".
	 */
	private long SPEED = 1200;
	private String[] Speedcon = { "3", "2", "1", "1/2", "1/3", "1/4" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap_history);

		// 修改标题栏内容
		TextView title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		
		title.setText("时间选择");
		
		midle_title.setText("历史轨迹");
		

		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);

		// 左上角返回块触发事件
		block_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The application object holds the client ID and car number that the history request
		// needs.
		MapKeyApplication setstring = ((MapKeyApplication) getApplicationContext());
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();

		Bundle bundle = this.getIntent().getExtras();
		count = bundle.getInt("count");
		date_start_map = bundle.getString("date_start_map");
		date_end_map = bundle.getString("date_end_map");
		vehType = bundle.getString("vehType");

		if (vehType.equals("人")) {
			car_east = BitmapDescriptorFactory.fromResource(R.drawable.car_east_arrow);
			car_north = BitmapDescriptorFactory.fromResource(R.drawable.car_north_arrow);
			car_northeast = BitmapDescriptorFactory.fromResource(R.drawable.car_northeast_arrow);
			car_northwest = BitmapDescriptorFactory.fromResource(R.drawable.car_northwest_arrow);
			car_south = BitmapDescriptorFactory.fromResource(R.drawable.car_south_arrow);
			car_southeast = BitmapDescriptorFactory.fromResource(R.drawable.car_southeast_arrow);
			car_southwest = BitmapDescriptorFactory.fromResource(R.drawable.car_southwest_arrow);
			car_west = BitmapDescriptorFactory.fromResource(R.drawable.car_west_arrow);
		}

		// Every per-point array has exactly count slots; saveHistory_All fills at most that many,
		// and both phases of searchThread index them by 0..count-1.
		GPStime = new String[count];
		Rcvtime = new String[count];
		Lon = new double[count];
		Lat = new double[count];
		Speed = new String[count];
		Direct = new double[count];
		Mileage = new String[count];
		GPSflag = new String[count];
		Address = new String[count];
		bauduPoint = new LatLng[count];
		gpsPoint = new LatLng[count];
		bauduPoint2 = new LatLng[count];
		gpsPoint2 = new LatLng[count];

		button_list = (Button) findViewById(R.id.button_list);
		// Opens the list or chart view for the same query by forwarding this screen's extras
		// unchanged; vehType chooses the target screen.
		button_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				if (vehType.equals("人")) {
					intent.setClass(HistoryMapActivity.this,
							HistoryTracesForHumActivity.class);
				} else {
					intent.setClass(HistoryMapActivity.this,
							HistoryTracesChart.class);

				}
				startActivity(intent);
			}

		});

		mMapView = (MapView) findViewById(R.id.bmapsView_history);

		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		button_start = (Button) findViewById(R.id.button_start);
		button_speedup = (Button) findViewById(R.id.button_speedup);
		button_speedup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lowering the delay speeds playback up; for example 1200 becomes 800, and the
				// toast shows Speedcon[800 / 400 - 1] = "2".
				if (SPEED != 400) {
					SPEED = SPEED - 400;
					Toast.makeText(
							HistoryMapActivity.this,
							"播放速度 x"
									+ Speedcon[(int) ((SPEED / 400) - 1)],
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HistoryMapActivity.this, "已达最快播放速度",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		button_speeddown = (Button) findViewById(R.id.button_speeddown);
		button_speeddown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raising the delay slows playback; for example 2000 becomes 2400, and the toast
				// shows Speedcon[5] = "1/4".
				if (SPEED != 2400) {
					SPEED = SPEED + 400;
					Toast.makeText(
							HistoryMapActivity.this,
							"播放速度 x"
									+ Speedcon[(int) ((SPEED / 400) - 1)],
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HistoryMapActivity.this, "已达最慢播放速度",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		i = 0;
		// 先判断是否收到历史轨迹数据，否则不允许访问地图
		if (count == 0) {
			Toast.makeText(HistoryMapActivity.this, "没有轨迹", Toast.LENGTH_LONG)
					.show();

		} else {
			mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
			// 点击地图时隐藏InfoWindow
			mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}

				@Override
				public void onMapClick(LatLng point) {
					mBaiduMap.hideInfoWindow();
				}

			});
			mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// 创建InfoWindow展示的view
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);

					// 获得marker中的点坐标
					LatLng ll = marker.getPosition();
					// 为了InfoWindow能在点marker的上方出现，这里做了一个纵坐标的转换
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					// The shift is in screen pixels, so the geographic distance between the popup
					// and the marker depends on the current zoom.
					p.y -= 70;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(
							p);
					// Uses the point the marker stands on: the first one until playback
					// moves it, then the one popshow last showed.
					button.setText("速度:" + Speed[popindex] + "km/h "
							+ "\n里程:" + Mileage[popindex] + "km" + "\n"
							+ " 北斗/Gps时间:" + GPStime[popindex] + "\n"
							+ "  地址:" + Address[popindex]);
					button.setTextColor(Color.BLACK);
					button.setTextSize(13);
					OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();

						}
					};
					// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), llInfo, 0,
							listener);
					// 显示InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);
					// Returning true marks the click as handled by this listener.
					return true;
				}
			});
			// One GeoCoder serves every reverse-geocoding request of the search phase, one at a
			// time.
			mSearch = GeoCoder.newInstance();// 新建实例
			OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					}
				}

				// A failed lookup aborts the whole search and closes the screen. On success the
				// address goes to the slot requested last: after the request for point 0,
				// address_i is 1, so the result lands in Address[0]; setting done lets
				// searchThread send the next request.
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						Toast.makeText(HistoryMapActivity.this, "搜索地址失败!",
								Toast.LENGTH_LONG).show();
						handler.removeCallbacks(searchThread);
						HistoryMapActivity.this.finish();
					} else {
						Address[address_i - 1] = result.getAddress().toString();
						done = true;
					}
				}
			};
			mSearch.setOnGetGeoCodeResultListener(listener);
			myprogress = new ProgressDialog(this);
			// The first click on the start button runs the search; the later states only control
			// playback.
			H_BtnType = E_BUTTON_TYPE.SEARCH;
			button_start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// SEARCH moves to START once data is loaded; START and STOP toggle play and
					// pause; the runnable sets RESTART when playback reaches the end.
					switch (H_BtnType) {
					case SEARCH:
						saveHistory_All(clientID, vehicleNum, date_start_map,
								date_end_map);
						// saveHistory_All runs synchronously; an errcode other than 0 or 1 leaves
						// Status unset, which the last branch reports.
						if ("Success".equals(Status)) {
							isseraching = true;
							try {
								// The runnable runs on this thread's looper, so the map, dialog
								// and arrays are only touched from the UI thread.
								handler.post(searchThread);
							} catch (Exception e) {
								handler.removeCallbacks(searchThread);
								Toast.makeText(HistoryMapActivity.this, "播放完毕!",
										Toast.LENGTH_LONG).show();
							}
							button_start.setText("搜索中...");
							button_start.setEnabled(false);
							// Set now so that the click after the search finishes, when the
							// runnable enables the button again, starts playback.
							H_BtnType = E_BUTTON_TYPE.START;
							myprogress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							myprogress.setTitle("历史轨迹搜索中");
							myprogress.setIndeterminate(false);// 显示确定的进度
							
							myprogress.setCancelable(false);
							
							// Closing the screen stops the search, because onDestroy removes any
							// pending runs of searchThread.
							myprogress.setButton("取消搜索",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														finish();// 结束Activity，停止搜索
														
													}
												});
							
							myprogress.show();

						} else if ("Error".equals(Status)) {
							Toast.makeText(HistoryMapActivity.this, "没有历史轨迹数据!",
									Toast.LENGTH_LONG).show();
							HistoryMapActivity.this.finish();
						} else if ("Timeout".equals(Status)) {
							Toast.makeText(HistoryMapActivity.this, "未连接网络,请求失败!",
									Toast.LENGTH_LONG).show();
							HistoryMapActivity.this.finish();
						} else {
							// Reached when Status was never set, since every path that sets Status
							// also sets ishttp.
							if (!ishttp) {
								Toast.makeText(HistoryMapActivity.this, "错误210!",
										Toast.LENGTH_LONG).show();
								HistoryMapActivity.this.finish();
							}
						}
						break;
					case START:
						button_start.setText("暂停播放");
						H_BtnType = E_BUTTON_TYPE.STOP;
						try {
							// isseraching is false by now, so the runnable plays from the current
							// playcount, resuming where STOP left off.
							handler.post(searchThread);
						} catch (Exception e) {
							handler.removeCallbacks(searchThread);
							Toast.makeText(HistoryMapActivity.this, "FINISH",
									Toast.LENGTH_LONG).show();
						}
						break;
					case STOP:

						button_start.setText("继续播放");
						H_BtnType = E_BUTTON_TYPE.START;
						try {
							// Removing the pending run pauses playback; playcount keeps its value
							// for the next START.
							handler.removeCallbacks(searchThread);
						} catch (Exception e) {
							handler.removeCallbacks(searchThread);
							Toast.makeText(HistoryMapActivity.this, "false",
									Toast.LENGTH_LONG).show();
						}
						break;
					case RESTART:
						// Clearing the map drops the old marker, drawn segments and popup;
						// playcount was already reset to 0 when playback ended, so the replay
						// starts from the first point with a new marker.
						mBaiduMap.clear();
						option = new MarkerOptions().position(bauduPoint[0])
								.icon(nowBitmap(Direct[0]));
						mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
						button_start.setText("暂停播放");
						H_BtnType = E_BUTTON_TYPE.STOP;
						try {
							handler.post(searchThread);
						} catch (Exception e) {
							handler.removeCallbacks(searchThread);
							Toast.makeText(HistoryMapActivity.this, "FINISH",
									Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private E_BUTTON_TYPE H_BtnType;

	private enum E_BUTTON_TYPE {
		SEARCH, START, STOP, RESTART;
	}

	/**
	 * Splits a heading in degrees into 22.5-degree sectors: 100 gives floor(4.44) = 4, 359 gives
	 * 15. Headings of 360 and above give 16 or more, and negative ones give -1 or less; nowBitmap
	 * maps those to no icon.
	 */
	private int mathDirect(double direct) {
		return (int) Math.floor(direct / 22.5);
	}

	/**
	 * Draws one segment between two points as an 8-pixel polyline in ARGB 0xAAFF0000, partly
	 * transparent red; playback calls it once per step to build up the track.
	 */
	protected void addCustomElements(LatLng pointA, LatLng pointB) {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(pointA);
		points.add(pointB);
		OverlayOptions ooPolyline = new PolylineOptions().width(8)
				.color(0xAAFF0000).points(points);
		mBaiduMap.addOverlay(ooPolyline);

	}

	/**
	 * 清除所有Overlay
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes every overlay, including the playback marker and the drawn segments.
		mBaiduMap.clear();
	}

	public void initOverlay() {
	}

	/**
	 * Shows the popup for the point at playcount above the marker and records that index in
	 * popindex, so a later tap on the marker shows the same point. searchThread calls it before
	 * advancing playcount.
	 */
	public void popshow() {
		// 创建InfoWindow展示的view
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);

		// 获得marker中的点坐标
		LatLng ll = mMarkerA.getPosition();
		// 为了InfoWindow能在点marker的上方出现，这里做了一个纵坐标的转换
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);

		p.y -= 70;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		popindex = playcount;
		button.setText("速度:" + Speed[playcount] + "km/h " + "\n里程:"
				+ Mileage[playcount] + "km" + "\n" + " 北斗/Gps时间:"
				+ GPStime[playcount] + "\n" + "  地址:"
				+ Address[playcount]);
		button.setTextColor(Color.BLACK);
		button.setTextSize(13);

		OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();

			}
		};
		// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),
				llInfo, 0, listener);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);

	}

	/**
	 * Created on the thread that builds the activity, so every posted run of searchThread executes
	 * on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * One runnable serves both phases and reschedules itself: it waits in 100 ms steps while a
	 * lookup is pending, geocodes points while isseraching is true, and otherwise plays one point
	 * every SPEED milliseconds until playcount reaches count.
	 */
	Runnable searchThread = new Runnable() {
		@Override
		public void run() {

			if (done) {

				if (isseraching) {

					// The float cast avoids integer division; with count 3 and address_i 1 it
					// gives floor(33.3) = 33, and it only reaches 100 when address_i equals count.
					progress = (int) Math.floor((float) address_i / count * 100);
					myprogress.setProgress(progress);
					if (progress == 100) {
						myprogress.cancel();// 搜索完成，关闭进度框
					}

					// All points have addresses; this branch places the marker on the first point,
					// centers the map there and re-enables the button for playback.
					if (address_i >= count) {
						handler.removeCallbacks(searchThread);
						Toast.makeText(
								HistoryMapActivity.this,
								"搜索完毕" + "\n" + "轨迹数:"
										+ String.valueOf(count),
								Toast.LENGTH_LONG).show();
						option = new MarkerOptions().position(bauduPoint[0]).icon(
								nowBitmap(Direct[0]));
						mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
						mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(bauduPoint[0]));
						mMarkerA.setIcon(nowBitmap(Direct[0]));
						mMarkerA.setPosition(bauduPoint[0]);

						button_start.setText("开始播放");
						button_start.setEnabled(true);
						isseraching = false;
					} else {
						// LatLng takes latitude first; the raw GPS position is converted to Baidu
						// coordinates before it is drawn or geocoded.
						gpsPoint[address_i] = new LatLng(Lat[address_i],
								Lon[address_i]);
						converter = new CoordinateConverter();
						converter.from(CoordType.GPS);
						converter.coord(gpsPoint[address_i]);
						bauduPoint[address_i] = converter.convert();

						gpsPoint2[address_i] = new LatLng(Lat[address_i]
								- 0.0001, Lon[address_i]);
						converter = new CoordinateConverter();
						converter.from(CoordType.GPS);
						converter.coord(gpsPoint2[address_i]);
						bauduPoint2[address_i] = converter.convert();

						done = false;
						// The request uses the current index and then advances address_i, which is
						// why the callback stores into address_i - 1.
						mSearch.reverseGeoCode((new ReverseGeoCodeOption())
								.location(bauduPoint[address_i++]));
						// The next run usually still finds done false and then polls every 100 ms
						// until the callback arrives.
						handler.postDelayed(searchThread, 200);
					}

				} else {

					// End of track: the state switches to RESTART and playcount returns to 0, so
					// the next click replays from the first point.
					if (playcount >= count) {
						handler.removeCallbacks(searchThread);
						Toast.makeText(HistoryMapActivity.this, "播放完毕",
								Toast.LENGTH_LONG).show();
						button_start.setText("重新播放");
						H_BtnType = E_BUTTON_TYPE.RESTART;
						playcount = 0;
					} else {
						mMapView.getMap()
								.animateMapStatus(
										MapStatusUpdateFactory
												.newLatLng(bauduPoint[playcount]));
						mMarkerA.setIcon(nowBitmap(Direct[playcount]));
						mMarkerA.setPosition(bauduPoint2[playcount]);
						popshow();
						// The first point has no predecessor, so segments start at step 1; for
						// example at playcount 3 the segment from point 2 to point 3 is drawn.
						if (playcount >= 1) {
							addCustomElements(bauduPoint[playcount - 1],
									bauduPoint[playcount]);
						}
						playcount++;
						// SPEED is read at each step, so the speed buttons take effect from the
						// next point.
						handler.postDelayed(searchThread, SPEED);
					}

				}
			} else {
				handler.postDelayed(searchThread, 100);
			}

		}
	};

	/**
	 * Adjacent sector pairs share an icon: sectors 0 and 15 are north, 1-2 northeast, 3-4 east,
	 * and so on clockwise, so 45 degrees (sector 2) is northeast and 67.5 (sector 3) is east. Any
	 * other sector returns null.
	 */
	protected BitmapDescriptor nowBitmap(double direct) {
		BitmapDescriptor cPic = null;
		switch (mathDirect(direct)) {
		case 0:
			cPic = car_north;
			break;
		case 1:
			;
		case 2:
			cPic = car_northeast;
			break;
		case 3:
			;
		case 4:
			cPic = car_east;
			break;
		case 5:
			;
		case 6:
			cPic = car_southeast;
			break;
		case 7:
			;
		case 8:
			cPic = car_south;
			break;
		case 9:
			;
		case 10:
			cPic = car_southwest;
			break;
		case 11:
			;
		case 12:
			cPic = car_west;
			break;
		case 13:
			;
		case 14:
			cPic = car_northwest;
			break;
		case 15:
			cPic = car_north;
			break;
		default:
			cPic = null;
			break;
		}
		return cPic;
	}

	/**
	 * Converts one GPS coordinate to Baidu coordinates in the same way as the inline steps in
	 * searchThread, reusing the shared converter field.
	 */
	private LatLng changeToBaiduPoint(LatLng gpspoint) {
		converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		converter.coord(gpspoint);
		return converter.convert();
	}

	/**
	 * Replaced by a fresh converter for every conversion.
	 */
	CoordinateConverter converter;

	/**
	 * Fetches the whole track and fills the per-point arrays. A null reply means Timeout; errcode
	 * "0" loads LonLat_All; errcode "1", a missing errcode or a missing array gives Error; any
	 * other errcode leaves Status unchanged.
	 */
	public void saveHistory_All(String clientId, String plate, String startTime,
			String endTime) {
		JSONObject js = JsonGetinfo.saveHistory_All(clientId, plate, startTime,
				endTime);
		if (js == null) {
			Status = "Timeout";// 连接超时
			ishttp = true;
		} else {
			try {
				// Trimmed so that surrounding whitespace in the errcode does not stop it matching
				// "0" or "1".
				String error = js.getString("errcode").trim();
				if (error.equals("0")) {
					JSONArray ja = js.getJSONArray("LonLat_All");
					// The arrays were sized from the count extra, so entries past count are
					// left out.
					for (int i = 0; i < ja.length() && i < count; i++) {
						JSONObject jsitem = ja.getJSONObject(i);
						// Each field is read separately, so one bad field does not drop the point:
						// text fields fall back to the string "null", which then appears in the
						// popup, and numbers fall back to 0.
						try {
							GPStime[i] = jsitem.getString("GPSTime");
						} catch (Exception e) {
							GPStime[i] = "null";
						}
						try {
							Rcvtime[i] = jsitem.getString("RcvTime");
						} catch (Exception e) {
							Rcvtime[i] = "null";
						}
						try {
							Lon[i] = Double.parseDouble(jsitem.getString("Lon"));
						} catch (Exception e) {
							Lon[i] = 0;
						}
						try {
							Lat[i] = Double.parseDouble(jsitem.getString("Lat"));
						} catch (Exception e) {
							Lat[i] = 0;
						}
						try {
							Speed[i] = jsitem.getString("Speed");
						} catch (Exception e) {
							Speed[i] = "null";
						}
						try {
							Direct[i] = Double.parseDouble(jsitem
									.getString("Direct"));
						} catch (Exception e) {
							Direct[i] = 0;
						}
						try {
							Mileage[i] = jsitem.getString("Mileage");
						} catch (Exception e) {
							Mileage[i] = "null";
						}
						try {
							GPSflag[i] = jsitem.getString("GPSFlag");
						} catch (Exception e) {
							GPSflag[i] = "null";

						}
					}
					// Set even when the array is shorter than count; slots past its length keep
					// null text and 0 coordinates and are still geocoded and played.
					Status = "Success";
					ishttp = true;
				} else if (error.equals("1")) {
					Status = "Error";
					ishttp = true;
				}
			} catch (Exception e) {
				Status = "Error";
				ishttp = true;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activity 暂停时同时暂停地图控件
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activity 恢复时同时恢复地图控件
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending runs are removed first so that none can reach the map view after it is destroyed
		// and set to null.
		handler.removeCallbacks(searchThread);
		super.onDestroy();
		mMapView.onDestroy();
		mMapView = null;
		// 没有轨迹时未创建GeoCoder
		if (mSearch != null) {
			mSearch.destroy();
		}
		// Releases the direction icons that are current at this point, which are the arrow set
		// when vehType was "人".
		car_east.recycle();
		car_north.recycle();
		car_northeast.recycle();
		car_northwest.recycle();
		car_south.recycle();
		car_southeast.recycle();
		car_southwest.recycle();
		car_west.recycle();

	}

}
