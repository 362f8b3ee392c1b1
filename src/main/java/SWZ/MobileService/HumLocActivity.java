/*
 * Shows a tracked person's last reported position on a Baidu map and fills a weather header for
 * the phone's own location. A poll on the main-thread handler calls saveHistory_Last and converts
 * the GPS fix to Baidu coordinates. It then moves a direction-arrow marker, reverse-geocodes an
 * address and reopens the info window, repeating 15 s later while isRunning holds. Separately, a
 * location fix yields a city, Thread_weather fetches weather on a new thread, and Thread_noti
 * polls every 100 ms until done. A call button runs saveClientInfo on an RxJava io thread, then
 * sends a CHECK command, with results passed back through the Status, Status_info, Status_weather
 * and ishttp fields.
 */
package SWZ.MobileService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.dorrenia.main.ControlJson;
import com.quararia.activity.CarLocationSearch;
import com.quararia.activity.HumAccountActivity;
import com.quararia.historymap.HistoryMapDatePicker;
import com.ui.component.MyPhonelistDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Network helpers at the bottom of the class write plain fields that the click handlers, the poll
 * and the map popups then read, so each helper must finish before its fields are read.
 */
public class HumLocActivity extends Activity {
	private LinearLayout dorrenia_block = null;
	private LinearLayout point_block = null;
	private LinearLayout findcar_block = null;
	private LinearLayout hislon_block = null;
	private ImageView weather_img;// 天气图标
	private TextView tem_text;// 实时气温
	private TextView city_text;// 城市
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * Reverse-geocoded text shown in the popup; it starts as the placeholder, is reset to it when
	 * onResume restarts the poll, and is replaced only by a successful result from mSearch.
	 */
	private String Address = "获取中...";
	private MapView mMapView;
	private String clientID;
	private String vehicleNum;
	private Marker mMarkerA;
	/**
	 * Geocoder for the polled position; mSearch_add is a separate geocoder used only to find the
	 * phone's own city for the weather lookup.
	 */
	GeoCoder mSearch = null;
	private String SIM;
	private String RCVTime;
	private String GPS;
	private double Lon;
	private double Lat;
	private String Speed;
	private double Direct;
	/**
	 * Raw fix from the server; bauduPoint is the same point converted from the GPS type, and the
	 * marker, the camera and the address lookup all use the converted point.
	 */
	private LatLng gpsPoint;
	private LatLng bauduPoint;
	private String Mileage;
	/**
	 * Written by saveHistory_Last as "Success", "Error" or "Timeout"; if the reply's errcode is
	 * neither "0" nor "1" it keeps its previous value.
	 */
	private String Status;
	/**
	 * Written by saveClientInfo on the io thread and set to "Error" by send_control; the call
	 * button's observer reads this field, not the emitted value.
	 */
	private String Status_info;
	// The weather request's own status: the weather thread and the position poll must not share Status.
	private String Status_weather;
	private String city = "";
	private String weather = null;
	private String nowTem = null;
	private String temperature = null;
	private String wind = null;
	private String weatherTomorrow;// 明天天气
	private String weatherAfter;// 后天天气
	/**
	 * Set by the weather code on its background thread and read by Thread_noti on the main thread
	 * to decide when to show the header.
	 */
	private boolean done = false;
	private Button call;
	private String clientName;
	private String vehicleType;
	private String vehicleColor;
	private String carColor;
	private String callNum;
	private String email;
	private String serEndDate;
	private String Engin_num;
	private String carFrame_num;
	private String car_id;
	CoordinateConverter converter;
	/**
	 * Time of the last back press that showed the exit hint; 0 until the first press.
	 */
	private long exitTime;
	Intent intentUpate;
	/**
	 * Set in onCreate to this instance, so other code can reach the running screen through the
	 * class.
	 */
	public static HumLocActivity instance = null;
	private Context context;
	private OnGetGeoCoderResultListener listener;
	/**
	 * Kept so onDestroy can unsubscribe a client-info request that is still running.
	 */
	private Subscription subscription;
	/**
	 * Order matters: the service and the location-based weather lookup start first, the listeners
	 * are wired next, then the map gets a marker at the converted (0,0) default, and only then is
	 * the first poll queued 1.5 s later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.human_location);
		//开启服务
		intentUpate=new Intent();
		// The update service is started by action name here (again in onRestart) and stopped in
		// onStop and on the double-back exit.
		intentUpate.setAction("newswz.update.com");
		startService(intentUpate);
		context = this;
		instance = this;
		initUI();
		getWeather();
		call = (Button) findViewById(R.id.call);
		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
				clientID = setstring.getClientID();
				vehicleNum = setstring.getCarNum();
				// saveClientInfo runs on an io thread and emits Status_info once; because
				// observeOn targets the main thread, onNext and then onCompleted run there in that
				// order.
				subscription= Observable.create(new OnSubscribe<String>() {
					@Override
					public void call(Subscriber<? super String> subscriber) {
						saveClientInfo(clientID, vehicleNum);
						subscriber.onNext(Status_info);
						subscriber.onCompleted();
					}
				})
				.subscribeOn(Schedulers.io())           
				.observeOn(AndroidSchedulers.mainThread()) 
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {
						// send_control in onNext can turn Status_info into "Error", so the success
						// toast appears only if the command also went through.
						if ("Success".equals(Status_info)) {
							Toast.makeText(HumLocActivity.this, "点名成功",
									Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onError(Throwable arg0) {
						Toast.makeText(HumLocActivity.this, "网络连接有问题,请稍后重试!",
								Toast.LENGTH_LONG).show();
					}
					@Override
					public void onNext(String result) {
						// send_control runs here on the main thread, using the car_id that
						// saveClientInfo just stored.
						if ("Success".equals(Status_info)) {
							send_control("CHECK", car_id, vehicleNum);
						}
						if ("Error".equals(Status_info)) {
							Toast.makeText(HumLocActivity.this, "点名失败,请稍后再试",
									Toast.LENGTH_LONG).show();
						} else if ("Timeout".equals(Status_info)) {
							Toast.makeText(HumLocActivity.this, "未连接网络,请求失败!",
									Toast.LENGTH_LONG).show();
						} else if (!ishttp) {
							Toast.makeText(HumLocActivity.this, "请求失败004!",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		// 点击“拨通服务热线”
		ImageView phone_block = (ImageView) findViewById(R.id.head_layout)
				.findViewById(R.id.phone_image);
		phone_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final MyPhonelistDialog dialog = new MyPhonelistDialog(
						HumLocActivity.this);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				ListView listview = (ListView) dialog
						.findViewById(R.id.myspinner_list);
				// getData supplies a single entry, so any tap in the list opens the same
				// confirmation dialog.
				listview.setAdapter(new ArrayAdapter<String>(
						HumLocActivity.this,
						android.R.layout.simple_expandable_list_item_1,
						getData()));
				listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							DialogInterface.OnClickListener callListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// ACTION_CALL places the call directly once the user confirms,
									// instead of opening the dialer.
									Intent phoneIntent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:4000000000"));
									startActivity(phoneIntent);
								}
							};
							new AlertDialog.Builder(
									HumLocActivity.this).setTitle("确认")
									.setMessage("是否拨打星盾服务热线？")
									.setPositiveButton("是", callListener)
									.setNegativeButton("否", null).show();
						} catch (Exception e) {
							Toast.makeText(HumLocActivity.this, "error",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		// 我的账号
		ImageView account = (ImageView) findViewById(R.id.account);
		account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HumLocActivity.this, HumAccountActivity.class);
				startActivity(intent);
			}
		});

		// 实时寻车
		findcar_block = (LinearLayout) findViewById(R.id.findcar_block);
		findcar_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The position request runs synchronously inside the click handler, and the
					// branch below reads the Status it leaves behind.
					saveHistory_Last(clientID, vehicleNum);
					if ("Success".equals(Status)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Coordinates are passed as strings made by concatenation; after an
						// unparsable Lon or Lat the value is 0, so "0.0" is sent.
						bundle.putString("Lon", Lon + "");
						bundle.putString("Lat", Lat + "");
						bundle.putString("vehType", "人");
						intent.putExtras(bundle);
						intent.setClass(context, CarLocationSearch.class);
						startActivity(intent);
					} else if ("Error".equals(Status)) {
						Toast.makeText(context, "没有实时车辆轨迹!",
								Toast.LENGTH_LONG).show();
					} else if ("Timeout".equals(Status)) {
						Toast.makeText(context, "未连接网络,请求失败!",
								Toast.LENGTH_LONG).show();
					} else if (!ishttp) {
						Toast.makeText(context, "请求失败001!", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
				}
			}
		});

		// 历史轨迹
		hislon_block = (LinearLayout) findViewById(R.id.hislon_block);
		hislon_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						HistoryMapDatePicker.class);
				Bundle bundle = new Bundle();
				bundle.putString("vehType", "人");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Ids come from the application object; the poll and the find-car click use these values
		// until onResume reads them again.
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		// Defaults so the first marker and popup have values before any poll succeeds: the marker
		// sits at the converted (0,0) with the north arrow, because Direct 0 maps to sector 0.
		Lon = 0;
		Lat = 0;
		Speed = "0";
		Direct = 0;
		Mileage = "0";
		GPS = "";
		RCVTime = "";

		mMapView = (MapView) findViewById(R.id.bmapsView_now);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(true);

		gpsPoint = new LatLng(Lat, Lon);
		converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		converter.coord(gpsPoint);
		bauduPoint = converter.convert();
		// 初始化地图规则
		mBaiduMap = mMapView.getMap();

		// 标记当前位置
		OverlayOptions option = new MarkerOptions().position(bauduPoint).icon(
				nowBitmap(Direct));
		// The one marker on the map; the poll moves it and changes its icon instead of adding new
		// overlays.
		mMarkerA = (Marker) mBaiduMap.addOverlay(option);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			// Builds the same popup as popshow from the current fields and returns true, so the
			// map does no default handling of the click.
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(context);
				button.setBackgroundResource(R.drawable.popup);
				LatLng ll = marker.getPosition();
				android.graphics.Point p = mBaiduMap.getProjection()
						.toScreenLocation(ll);
				// Shifts the anchor 80 screen pixels up, then converts back to LatLng, so the
				// window sits above the marker icon instead of covering it.
				p.y -= 80;
				LatLng llInfo = mBaiduMap.getProjection()
						.fromScreenLocation(p);
				button.setText("速度:" + Speed + "km/h" + " \n里程:" + Mileage
						+ "km" + "\n" + " 北斗/Gps时间:" + GPS + "\n" + "  地址:"
						+ Address);
				button.setTextColor(Color.BLACK);
				button.setTextSize(13);
				final OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), llInfo, 0,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
		// 根据经纬度搜索地址信息
		mSearch = GeoCoder.newInstance();
		// This local listener hides the field of the same name; only this one handles mSearch
		// results and updates Address.
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != ERRORNO.NO_ERROR) {

				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

				if (result == null
						|| result.error != ERRORNO.NO_ERROR) {
					// 没有检测到结果
					Toast.makeText(context, "搜索地址失败!",
							Toast.LENGTH_LONG).show();
				} else {
					// The result arrives after the poll has already called popshow, so the window
					// opened by a poll shows the address from the previous lookup until the next
					// poll or a marker tap.
					Address = result.getAddress().toString();
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
		// 开启线程
		isRunning = true;
		// Starts the poll chain; onResume sees isRunning already true and does not queue a second
		// chain.
		handler.postDelayed(mThread_new, 1500);
	}

	// 将角度取整16等分
	private int mathDirect(double direct) {
		return (int) Math.floor(direct / 22.5);
	}

	public void popshow() {
		Button button = new Button(context);
		button.setBackgroundResource(R.drawable.popup);
		LatLng ll = mMarkerA.getPosition();
		android.graphics.Point p = mBaiduMap.getProjection().toScreenLocation(
				ll);
		p.y -= 80;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		button.setText("速度:" + Speed + "km/h" + " \n里程:" + Mileage + "km" + "\n"
				+ " 北斗/Gps时间:" + GPS + "\n" + "  地址:" + Address);
		button.setTextColor(Color.BLACK);
		button.setTextSize(13);
		final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		};
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),
				llInfo, 0, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	// 车辆位置图标
	BitmapDescriptor car_east = BitmapDescriptorFactory
			.fromResource(R.drawable.car_east_arrow);
	BitmapDescriptor car_north = BitmapDescriptorFactory
			.fromResource(R.drawable.car_north_arrow);
	BitmapDescriptor car_northeast = BitmapDescriptorFactory
			.fromResource(R.drawable.car_northeast_arrow);
	BitmapDescriptor car_northwest = BitmapDescriptorFactory
			.fromResource(R.drawable.car_northwest_arrow);
	BitmapDescriptor car_south = BitmapDescriptorFactory
			.fromResource(R.drawable.car_south_arrow);
	BitmapDescriptor car_southeast = BitmapDescriptorFactory
			.fromResource(R.drawable.car_southeast_arrow);
	BitmapDescriptor car_southwest = BitmapDescriptorFactory
			.fromResource(R.drawable.car_southwest_arrow);
	BitmapDescriptor car_west = BitmapDescriptorFactory
			.fromResource(R.drawable.car_west_arrow);

	// 返回车辆当前角度的车辆图标
	protected BitmapDescriptor nowBitmap(double direct) {
		BitmapDescriptor car_bitmap = null;
		switch (mathDirect(direct)) {
		// 车辆上箭头
		case 0:
			car_bitmap = car_north;
			break;
		// 车辆右上箭头
		case 1:
		case 2:
			car_bitmap = car_northeast;
			break;
		// 车辆右箭头
		case 3:
		case 4:
			car_bitmap = car_east;
			break;
		// 车辆右下箭头
		case 5:
		case 6:
			car_bitmap = car_southeast;
			break;
		// 车辆下箭头
		case 7:
		case 8:
			car_bitmap = car_south;
			break;
		// 车辆左下箭头
		case 9:
		case 10:
			car_bitmap = car_southwest;
			break;
		// 车辆左箭头
		case 11:
		case 12:
			car_bitmap = car_west;
			break;
		// 车辆左上箭头
		case 13:
		case 14:
			car_bitmap = car_northwest;
			break;
		// 车辆上箭头
		case 15:
			car_bitmap = car_north;
			break;

		}
		return car_bitmap;
	}

	private InfoWindow mInfoWindow;

	/**
	 * Created on the main thread, so mThread_new and everything it calls, including
	 * saveHistory_Last, run on the main thread.
	 */
	Handler handler = new Handler();
	boolean isRunning;
	Runnable mThread_new = new Runnable() {

		@Override
		public void run() {
			// onPause both clears isRunning and removes the queued run, so a run that is already
			// executing does not schedule another.
			if (isRunning) {
				saveHistory_Last(clientID, vehicleNum);
				if ("Success".equals(Status)) {
					gpsPoint = new LatLng(Lat, Lon);
					converter = new CoordinateConverter();
					converter.from(CoordType.GPS);
					converter.coord(gpsPoint);
					bauduPoint = converter.convert();
					mMapView.getMap().animateMapStatus(
							MapStatusUpdateFactory.newLatLng(bauduPoint));
					mSearch.reverseGeoCode((new ReverseGeoCodeOption())
							.location(bauduPoint));
					mMarkerA.setIcon(nowBitmap(Direct));
					mMarkerA.setPosition(bauduPoint);
					popshow();
				} else if ("Error".equals(Status)) {
					Toast.makeText(context, "没有实时车辆轨迹!",
							Toast.LENGTH_LONG).show();
				} else if ("Timeout".equals(Status)) {
					Toast.makeText(context, "未连接网络,请求失败!",
							Toast.LENGTH_LONG).show();
				} else if (!ishttp) {
					Toast.makeText(context, "请求失败100 !", Toast.LENGTH_LONG)
							.show();
				}
				// Reposts only inside the isRunning branch, so clearing the flag ends the chain
				// until onResume starts it again.
				handler.postDelayed(mThread_new, 15000);
			}
		}

	};
	Handler handler_weather = new Handler();
	/**
	 * Run on its own Thread from the geocoder listener, not through handler_weather; an empty city
	 * marks the lookup finished with "Error" so Thread_noti stops waiting.
	 */
	Runnable Thread_weather = new Runnable() {

		@Override
		public void run() {
			if (!city.equals("")) {
				getWeatherjson(city);
			} else {
				done = true;
				Status_weather = "Error";
			}

		}

	};

	Handler handler_noti = new Handler();
	/**
	 * Checks done every 100 ms on the main thread; once the weather thread finishes, it updates
	 * the header and removes any queued copies of both runnables.
	 */
	Runnable Thread_noti = new Runnable() {

		@Override
		public void run() {
			if (done) {
				showWeather();
				handler_weather.removeCallbacks(Thread_weather);
				handler_noti.removeCallbacks(Thread_noti);
			} else {
				handler_noti.postDelayed(Thread_noti, 100);
			}
		}

	};

	/**
	 * Only the first fix is stored in nowPoint; later fixes reverse-geocode that same first point
	 * again.
	 */
	private boolean isFirstLoc = true;
	private LatLng nowPoint;
	private MyLocationListenner myListener = new MyLocationListenner();

	// 定位当前位置监听器
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				nowPoint = new LatLng(location.getLatitude(),
						location.getLongitude());
			}
			// Each fix starts a reverse geocode whose listener stops mLocClient, so normally only
			// the first result drives the weather lookup.
			mSearch_add.reverseGeoCode((new ReverseGeoCodeOption())
					.location(nowPoint));
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	private GeoCoder mSearch_add = null;

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the service that was started in onCreate; onRestart starts it again.
		stopService(intentUpate);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		startService(intentUpate);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("statue",
				"onPause-------------------------------------------------------------------");
		mMapView.onPause();
		isRunning = false;
		handler.removeCallbacks(mThread_new);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("statue", "onResume");
		MapKeyApplication setstring = (MapKeyApplication) context
				.getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		mMapView.onResume();
		if (!isRunning) {
			isRunning = true;
			Address = "获取中...";
			handler.postDelayed(mThread_new, 1000);
		}
		MainActivity.currFragTag = "行程";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (subscription!=null&&!subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		mSearch_add.destroy();
		mLocClient.stop();
		handler_weather.removeCallbacks(Thread_weather);
		handler_noti.removeCallbacks(Thread_noti);
		isRunning = false;
		handler.removeCallbacks(mThread_new);
		mMapView = null;
		mSearch.destroy();
		car_east.recycle();
		car_north.recycle();
		car_northeast.recycle();
		car_northwest.recycle();
		car_south.recycle();
		car_southeast.recycle();
		car_southwest.recycle();
		car_west.recycle();
	}

	private void initUI() {
		tem_text = (TextView) findViewById(R.id.head_layout).findViewById(
				R.id.tem_text);
		city_text = (TextView) findViewById(R.id.head_layout).findViewById(
				R.id.city_text);
		weather_img = (ImageView) findViewById(R.id.head_layout).findViewById(
				R.id.weather_img);
	}

	private void showWeather() {
		// showWeather only acts when Status_weather is "Success". Any other value skips the header
		// update.
		if (!"Success".equals(Status_weather)) {
			System.out.println("天气获取json失败");
			return;
		}
		city_text.setText(city);
		tem_text.setText(temperature);
		setWeatherImg();
	}

	/**
	 * Tests run in order and the first match wins, so a value containing both the rain and the
	 * snow characters gets the rain icon; a value matching none keeps the current image.
	 */
	private void setWeatherImg() {
		if (weather.equals("晴")) {
			weather_img.setImageResource(R.drawable.weather_fine_img);
		} else if (weather.indexOf("雨") != -1) {
			weather_img.setImageResource(R.drawable.weather_rainy_img);
		} else if (weather.indexOf("雪") != -1) {
			weather_img.setImageResource(R.drawable.weather_snowy_img);
		} else if (weather.equals("多云") || weather.equals("阴")) {
			weather_img.setImageResource(R.drawable.weather_cloudy_img);
		} else if (weather.indexOf("尘") != -1 || weather.indexOf("沙") != -1
				|| weather.indexOf("尘") != -1 || weather.indexOf("雾") != -1
				|| weather.indexOf("霾") != -1) {
			weather_img.setImageResource(R.drawable.weather_fog_img);
		}
	}

	private void getWeather() {
		// 获得当前位置经纬度,然后将其转换成相应的地理位置名称
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		mSearch_add = GeoCoder.newInstance();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
		listener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != ERRORNO.NO_ERROR) {

				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

				if (result == null
						|| result.error != ERRORNO.NO_ERROR) {
					// 没有检测到结果
					mSearch_add.destroy();
					mLocClient.stop();
					Toast.makeText(HumLocActivity.this, "定位失败!",
							Toast.LENGTH_LONG).show();
				}
				try {
					// A null result makes getAddressDetail throw; the catch then sets city to "",
					// so Thread_weather will mark the lookup "Error".
					if (result.getAddressDetail().city.equals("")) {
						city = "";
					} else {
						city = result.getAddressDetail().city;
					}
				} catch (Exception e) {
					city = "";
				}

				// The weather thread starts even after a failed lookup, because it must set done
				// for Thread_noti to stop.
				new Thread(Thread_weather).start();
				handler_noti.post(Thread_noti);
				mLocClient.stop();

			}
		};
		mSearch_add.setOnGetGeoCodeResultListener(listener);
	}

	// 天气json
	public void getWeatherjson(String city) {
		JSONObject js = JsonGetinfo.getWeather(city);
		if (js == null) {
			Status_weather = "Timeout";
		} else {
			try {
				if (js.getString("error").trim().equals("0")) {
					JSONArray weather_data = js.getJSONArray("results")
							.getJSONObject(0).getJSONArray("weather_data");
					JSONObject today = weather_data.getJSONObject(0);
					try {
						weather = today.getString("weather");
					} catch (JSONException e) {
						weather = "";
					}
					try {
						// The "data" key is read into nowTem; showWeather displays temperature,
						// not this value.
						nowTem = today.getString("data");
					} catch (JSONException e) {
						nowTem = "";
					}
					try {
						temperature = today.getString("temperature");
					} catch (JSONException e) {
						temperature = "";
					}
					try {
						wind = today.getString("wind");
					} catch (JSONException e) {
						wind = "";
					}

					JSONObject tomorrow = weather_data.getJSONObject(1);
					try {
						weatherTomorrow = tomorrow.getString("weather");
					} catch (JSONException e) {
						weatherTomorrow = "";
					}

					JSONObject dayAfter = weather_data.getJSONObject(2);
					try {
						weatherAfter = dayAfter.getString("weather");
					} catch (JSONException e) {
						weatherAfter = "";
					}
					Status_weather = "Success";
					done = true;
				} else if (js.getString("status").trim().equals("-3")) {
					Status_weather = "Error";
				} else if (js.getString("error").trim().equals("-2")) {
					Status_weather = "Error";
				}
			} catch (JSONException e) {
				Status_weather = "Timeout";
			}
		}
		// A failed lookup ends the wait too, so Thread_noti stops re-posting itself.
		done = true;

	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press, or one more than 2 s after the last, only shows the hint and
			// records the time. Because exitTime starts at 0, the very first press always shows
			// the hint. A second press within 2000 ms stops the service and finishes this screen
			// and both login screens (when the login screen is in memory).
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				//关闭服务
				stopService(intentUpate);
				finish();
				if (SwzLoginActivity.instance != null) {
					SwzLoginActivity.instance.finish();
					SwzLoginActivity.instance.finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Entries for the phone dialog list; every entry leads to the same confirmation.
	 */
	private List<String> getData() {
		List<String> list = new ArrayList<String>();
		list.add("全国服务热线");

		return list;
	}

	/**
	 * 远程控制
	 */
	private void send_control(String code, String car_id, String car_no) {
		JSONObject js = ControlJson.Control(code, car_id, car_no);
		Message msg = new Message();
		if (js == null) {
			msg.what = 1;
		} else {
			try {
				if (js.getString("ret").trim().equals("0")) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
		}
		// A command that was not sent is a failed check: onNext then shows the failure, and
		// onCompleted no success.
		if (msg.what == 1) {
			Status_info = "Error";
		}

	}

	/**
	 * Set to true by every branch that recognises a reply or a failure in the two request helpers;
	 * the fallback toasts check it.
	 */
	private boolean ishttp = false;

	/**
	 * On errcode "0" copies each field and replaces a missing key with the string "null", or with
	 * "" for the engine, frame and car ids. The reply's ObjectID and VehicleNum overwrite clientID
	 * and vehicleNum, which the poll then uses.
	 */
	public void saveClientInfo(String obj, String vn) {
		JSONObject js = JsonGetinfo.getGroupClientInfo(obj, vn);
		if (js == null) {
			Status_info = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					try {
						clientID = js.getString("ObjectID");
					} catch (Exception e) {
						clientID = "null";
					}
					try {
						vehicleNum = js.getString("VehicleNum");
					} catch (Exception e) {
						vehicleNum = "null";
					}
					try {
						vehicleType = js.getString("CarType");
					} catch (Exception e) {
						vehicleType = "null";
					}
					try {
						vehicleColor = js.getString("VehicleNumBackColor");
					} catch (Exception e) {
						vehicleColor = "null";
					}
					try {
						carColor = js.getString("CarColor");
					} catch (Exception e) {
						carColor = "null";
					}
					try {
						clientName = js.getString("AlldayContacter");
					} catch (Exception e) {
						clientName = "null";
					}
					try {
						callNum = js.getString("AlldayTel");
					} catch (Exception e) {
						callNum = "null";
					}
					try {
						email = js.getString("EMail");
					} catch (Exception e) {
						email = "null";
					}
					try {
						serEndDate = js.getString("ServiceEndDate");
					} catch (Exception e) {
						serEndDate = "null";
					}
					try {
						Engin_num = js.getString("Engin_num");
					} catch (Exception e) {
						Engin_num = "";
					}
					try {
						carFrame_num = js.getString("carFrame_num");
					} catch (Exception e) {
						carFrame_num = "";
					}
					try {
						car_id = js.getString("car_id");
					} catch (Exception e) {
						car_id = "";
					}
					try {
						SIM = js.getString("SIM");
					} catch (Exception e) {
						SIM = "null";
					}
					ishttp = true;
					Status_info = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {
					Status_info = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_info = "Timeout";
				ishttp = true;
			}
		}
	}

	/**
	 * Numeric fields that are missing or do not parse become 0, so a reply without coordinates
	 * puts the marker at the converted (0,0) with the north arrow.
	 */
	private void saveHistory_Last(String obj, String vn) {
		JSONObject js = JsonGetinfo.HistoryLonLatInfo(obj, vn);
		if (js == null) {
			Status = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					try {
						RCVTime = js.getString("RcvTime");
					} catch (Exception e) {
						RCVTime = "null";
					}
					try {
						GPS = js.getString("GPSTime");
					} catch (Exception e) {
						GPS = "null";
					}
					try {
						Lon = Double.parseDouble(js.getString("Lon"));
					} catch (Exception e) {
						Lon = 0;
					}
					try {
						Lat = Double.parseDouble(js.getString("Lat"));
					} catch (Exception e) {
						Lat = 0;
					}
					try {
						Speed = js.getString("Speed");
					} catch (Exception e) {
						Speed = "null";
					}
					try {
						Direct = Double.parseDouble(js.getString("Direct"));
					} catch (Exception e) {
						Direct = 0;
					}
					try {
						Mileage = js.getString("Mileage");
					} catch (Exception e) {
						Mileage = "0";
					}
					ishttp = true;
					Status = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {
					Status = "Error";
					ishttp = true;
				}
			} catch (Exception e) {
				Status = "Timeout";
				ishttp = true;
			}
		}
	}
}
