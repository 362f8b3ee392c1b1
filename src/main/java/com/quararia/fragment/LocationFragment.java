/*
 * Shows one vehicle's live position on a Baidu map and opens the related screens. onCreateView
 * wires four tiles, reads the client ID and plate number from the application object, places a
 * marker at the converted origin and starts a Handler loop. Each run of mThread_new calls
 * saveHistory_Last, which fills the shared fields (Status, Lon, Lat, Speed, Direct, Mileage, GPS).
 * On "Success" the run converts the point to map coordinates, moves and re-icons the marker, asks
 * the GeoCoder for an address and shows the popup. The find-car tile reads the same Status, the
 * remote-control tile first calls saveClientInfo and reads Status_info, and the lifecycle methods
 * stop, restart and free the loop, geocoder and icons.
 */
package com.quararia.fragment;

import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.dorrenia.main.ControlActivity;
import com.quararia.activity.CarLocationSearch;
import com.quararia.activity.MyPointActivity;
import com.quararia.historymap.HistoryMapDatePicker;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most fields are shared between the click listeners, the polling Runnable and the geocoder
 * callback, all of which read whatever the latest saveHistory_Last or saveClientInfo call left in
 * them.
 */
public class LocationFragment extends BaseFragment {

    private LinearLayout dorrenia_block = null;
    private LinearLayout point_block = null;
    private LinearLayout findcar_block = null;
    private LinearLayout hislon_block = null;
    private Context context;

    /**
     * Raw position from the reply before conversion; bauduPoint holds the same point after
     * CoordinateConverter turns it from GPS into map coordinates.
     */
    private LatLng gpsPoint;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LatLng bauduPoint;
    CoordinateConverter converter;
    private Marker mMarkerA;
    private InfoWindow mInfoWindow;
    private String clientID;
    private String vehicleNum;
    /**
     * Lon and Lat stay 0 until a reply with errcode "0" arrives, and fall back to 0 when their
     * field is missing or not a number.
     */
    private double Lon;
    private double Lat;
    /**
     * Speed and Mileage are kept as the reply's text and pasted into the popup unchanged, so a
     * missing Speed shows the literal "null".
     */
    private String Speed;
    /**
     * Heading in degrees; nowBitmap maps it to one of the eight direction icons.
     */
    private double Direct;
    private String Mileage;
    private String GPS;
    /**
     * Holds null, "Success", "Error" or "Timeout", set fresh by every saveHistory_Last call.
     */
    private String Status;
    private String RCVTime;
    GeoCoder mSearch = null; // 搜索模块
    /**
     * Placeholder shown in the popup until a reverse-geocode reply replaces it; onResume puts it
     * back when the loop restarts.
     */
    private String Address = "获取中...";
    /**
     * Gates the polling Runnable: a run that finds it false neither updates the map nor
     * reschedules itself.
     */
    boolean isRunning;
    /**
     * The eight direction icons are fields, not constants, because onNext can swap them for arrow
     * variants, and onDestroy recycles whichever set is current.
     */
    BitmapDescriptor car_east = BitmapDescriptorFactory.fromResource(R.drawable.car_east);
    BitmapDescriptor car_north = BitmapDescriptorFactory.fromResource(R.drawable.car_north);
    BitmapDescriptor car_northeast = BitmapDescriptorFactory.fromResource(R.drawable.car_northeast);
    BitmapDescriptor car_northwest = BitmapDescriptorFactory.fromResource(R.drawable.car_northwest);
    BitmapDescriptor car_south = BitmapDescriptorFactory.fromResource(R.drawable.car_south);
    BitmapDescriptor car_southeast = BitmapDescriptorFactory.fromResource(R.drawable.car_southeast);
    BitmapDescriptor car_southwest = BitmapDescriptorFactory.fromResource(R.drawable.car_southwest);
    BitmapDescriptor car_west = BitmapDescriptorFactory.fromResource(R.drawable.car_west);
    private String vehicleType;
    private String vehicleColor;
    private String carColor;
    private String clientName;
    private String callNum;
    private String email;
    private String serEndDate;
    private String Engin_num;
    /**
     * Result of saveClientInfo, with the same four values as Status.
     */
    private String Status_info;
    private String carFrame_num;
    private String car_id;
    private String SIM;
    // 记录是否已完成http请求
    private boolean ishttp = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * every poll and its map updates run there.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactsLayout = inflater.inflate(R.layout.location_layout, container, false);
        // The application context is used for toasts and intents so they do not depend on the
        // activity still being attached.
        context = getActivity().getApplicationContext();
        /******************** 点击查车*************************************/
        findcar_block = (LinearLayout) contactsLayout.findViewById(R.id.findcar_block);
        findcar_block.setOnClickListener(new View.OnClickListener() {
            String status;

            public void onClick(View v) {
                try {
                    // The tile repeats the position lookup on click so the decision below uses a
                    // fresh Status rather than the last poll's.
                    saveHistory_Last(clientID, vehicleNum);
                    status = Status;

                    // Status is null when the reply's errcode is neither "0" nor "1"; the checks
                    // below then show the request-failed message only while no answer has been
                    // read yet (ishttp).
                    if ("Success".equals(status)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Lon and Lat are passed as strings of the raw, unconverted values, e.g.
                        // 116.4 becomes "116.4".
                        bundle.putString("Lon", Lon + "");
                        bundle.putString("Lat", Lat + "");
                        bundle.putString("vehType", "车");
                        intent.putExtras(bundle);
                        intent.setClass(context, CarLocationSearch.class);
                        startActivity(intent);
                    } else if ("Error".equals(status)) {
                        Toast.makeText(context, "没有实时车辆轨迹!", Toast.LENGTH_LONG).show();
                    }
                    else if("Timeout".equals(status)){
                        Toast.makeText(context, "未连接网络,请求失败!", Toast.LENGTH_LONG ).show();
                    }
                    else if(!ishttp) {
                        Toast.makeText(context, "请求失败001!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
                }
            }
        });

        /******************** 历史轨迹 **********************/
        hislon_block = (LinearLayout) contactsLayout.findViewById(R.id.hislon_block);
        // Opens the date picker for the history track with no vehicle data beyond the type marker.
        hislon_block.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, HistoryMapDatePicker.class);
                Bundle bundle = new Bundle();
                bundle.putString("vehType", "车");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        /*******************点击远程监控*************************************/
        dorrenia_block = (LinearLayout) contactsLayout.findViewById(R.id.dorrenia_block);
        dorrenia_block.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // saveClientInfo also overwrites clientID and vehicleNum with the reply's
                    // ObjectID and VehicleNum, which the polling loop then uses until onResume
                    // reloads them.
                    saveClientInfo(clientID, vehicleNum);

                    if ("Success".equals(Status_info)) {
                        MapKeyApplication getstring = (MapKeyApplication) getActivity().getApplicationContext();
                        String username = getstring.getUsername();

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("vehiclenum", vehicleNum);
                        bundle.putString("car_id", car_id);
                        bundle.putString("SIM", SIM);
                        bundle.putString("username", username);

                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), ControlActivity.class);
                        startActivity(intent);
                    }
                    // This chain is separate from the "Success" check above; after a success
                    // ishttp is already true and Status_info is neither "Error" nor "Timeout", so
                    // it shows nothing.
                    if ("Error".equals(Status_info)) {
                        Toast.makeText(getActivity(), "没有车载信息!", Toast.LENGTH_LONG).show();
                    } else if("Timeout".equals(Status_info)){
                        Toast.makeText(getActivity(), "未连接网络,请求失败!", Toast.LENGTH_LONG ).show();
                    }
                    else if(!ishttp) {
                        Toast.makeText(getActivity(), "请求失败004!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                }
            }
        });

        /*******************我的位置*************************************/
        point_block = (LinearLayout) contactsLayout.findViewById(R.id.point_block);
        point_block.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, MyPointActivity.class);
                startActivity(intent);
            }
        });

        // 默认配置
        MapKeyApplication setstring = (MapKeyApplication) getActivity().getApplicationContext();
        // Identity of the tracked vehicle comes from the application object; onResume reads it
        // again each time the fragment comes back.
        clientID = setstring.getClientID();
        vehicleNum = setstring.getCarNum();
        // Starting values used by the first marker and popup before any reply has been read.
        Lon = 0;
        Lat = 0;
        Speed = "0";
        Direct = 0;
        Mileage = "0";
        GPS = "";
        RCVTime = "";

        //【地图】
        mMapView = (MapView) contactsLayout.findViewById(R.id.bmapsView_now);
        mBaiduMap = mMapView.getMap();       
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
        mBaiduMap.setTrafficEnabled(true); 
        // Converting (0, 0) gives the point where the marker sits until the first successful poll
        // moves it.
        gpsPoint = new LatLng(Lat, Lon);
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gpsPoint);
        bauduPoint = converter.convert(); 
        mBaiduMap = mMapView.getMap();

        // A separate fetch on the io scheduler, delivered on the main thread, used only to choose
        // the icon set; it does not touch Status or the position fields.
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                // 耗时的操作
                JSONObject js = JsonGetinfo.HistoryLonLatInfo(clientID, vehicleNum);
                subscriber.onNext(js);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(JSONObject js) {
                        try{
                            // For VehType "人" the car icons are replaced by arrow icons; nowBitmap
                            // reads the fields each time, so the next poll's setIcon picks up the
                            // new set.
                            if (js.getString("VehType").equals("人")) {
                                car_east = BitmapDescriptorFactory.fromResource(R.drawable.car_east_arrow);
                                car_north = BitmapDescriptorFactory.fromResource(R.drawable.car_north_arrow);
                                car_northeast = BitmapDescriptorFactory.fromResource(R.drawable.car_northeast_arrow);
                                car_northwest = BitmapDescriptorFactory.fromResource(R.drawable.car_northwest_arrow);
                                car_south = BitmapDescriptorFactory.fromResource(R.drawable.car_south_arrow);
                                car_southeast = BitmapDescriptorFactory.fromResource(R.drawable.car_southeast_arrow);
                                car_southwest = BitmapDescriptorFactory.fromResource(R.drawable.car_southwest_arrow);
                                car_west = BitmapDescriptorFactory.fromResource(R.drawable.car_west_arrow);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

        //初始化标记
        OverlayOptions option = new MarkerOptions()
                .position(bauduPoint)
                .icon(nowBitmap(Direct));
        //在地图上添加Marker，并显示
        mMarkerA = (Marker) (mBaiduMap.addOverlay(option));

        // 点击地图时隐藏弹框
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            // Returning false leaves POI taps to the map's default handling.
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map itself closes the popup, whether it came from popshow or a
                // marker click.
                mBaiduMap.hideInfoWindow();
            }
        });

        //直接点击地图上的标记也可以出现弹框
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Builds the same popup as popshow but for the tapped marker; returning true marks
                // the click as handled.
                Button button = new Button(getActivity().getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                LatLng ll = marker.getPosition();
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                // Moves the anchor 80 screen pixels above the marker, e.g. from y = 500 to y =
                // 420, then converts it back to a map point, so the bubble sits over the icon
                // rather than on it.
                p.y -= 80;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                button.setText("速度:" + Speed + "km/h \n里程:" + Mileage + "km\n 北斗/Gps时间:" + GPS + "\n  地址:" +Address);
                button.setTextColor(Color.BLACK);
                button.setTextSize(13);
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                    }
                };
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), llInfo, 0, listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });

        // 地址解析
        mSearch = GeoCoder.newInstance();
        // Only reverse results are used: a success stores the address for the next popup, and a
        // failure or null result shows a toast and keeps the old Address.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Address changes only when this callback fires, so a popup shows whatever Address
                // held at the moment it was built.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    Address = result.getAddress().toString();
                } else {
                    Toast.makeText(
                            getActivity(),
                            "搜索地址失败!", Toast.LENGTH_LONG).show();
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);

        // 线程循环查询
        isRunning = true;
        // First poll runs 1.5 s after the view is created; onResume does not post again while
        // isRunning is still true, so only one loop is queued.
        handler.postDelayed(mThread_new, 1500);
        return contactsLayout;
    }

    /* 转角归类 */
    private int mathDirect(double direct) {
        // Splits the circle into sixteen 22.5° sectors, e.g. 100 / 22.5 = 4.44, which floors to 4,
        // and 350 / 22.5 = 15.55, which floors to 15.
        return (int) Math.floor(direct / 22.5);
    }

    /*
     * 清除地图上的覆盖物
     */
    public void clearOverlay(View view) {
        // Removes every overlay, including mMarkerA, which later polls still move.
        mBaiduMap.clear();
    }

    /*
     * 弹出覆盖物
     */
    public void popshow() {
        // Builds the info bubble from the current Speed, Mileage, GPS time and Address, using the
        // same text and 80-pixel lift as the marker-click handler.
        Button button = new Button(getActivity().getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);
        LatLng ll = mMarkerA.getPosition();
        Point p = mBaiduMap.getProjection().toScreenLocation(ll);
        p.y -= 80;
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
        button.setText("速度:" + Speed + "km/h \n里程:" + Mileage + "km\n 北斗/Gps时间:" + GPS + "\n  地址:" +Address);
        button.setTextColor(Color.BLACK);
        button.setTextSize(13);
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }
        };

        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), llInfo, 0, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /* 实时角标 */
    protected BitmapDescriptor nowBitmap(double Direct) {
        BitmapDescriptor bitmap = null;
        int num = mathDirect(Direct);
        // Each direction covers two adjacent sectors, i.e. 45° centred on it: 0 and 15 give north
        // for 337.5° up to 22.5°, and 1 and 2 give northeast for 22.5° up to 67.5°.
        switch (num) {
            case 0:
            case 15:
                bitmap = car_north;
                break;
            case 1:
            case 2:
                bitmap = car_northeast;
                break;
            case 3:
            case 4:
                bitmap = car_east;
                break;
            case 5:
            case 6:
                bitmap = car_southeast;
                break;
            case 7:
            case 8:
                bitmap = car_south;
                break;
            case 9:
            case 10:
                bitmap = car_southwest;
                break;
            case 11:
            case 12:
                bitmap = car_west;
                break;
            case 13:
            case 14:
                bitmap = car_northwest;
                break;
            // A heading below 0 or at 360 and above gives a sector outside 0–15, and the method
            // returns null.
            default:
                bitmap = null;
                break;
        }
        return bitmap;
    }

    /*
     * 暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("statue", "onPause-------------------------------------------------------------------");
        // 暂停地图
        mMapView.onPause();
        // 注销线程
        isRunning = false;
        // Clearing isRunning and removing the queued callback together stops the loop even if a
        // run is already waiting in the queue.
        handler.removeCallbacks(mThread_new);
    }

    /*
     * 恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("statue", "onResume");
        // Reloads the vehicle identity, undoing any values saveClientInfo wrote into clientID and
        // vehicleNum.
        MapKeyApplication setstring = (MapKeyApplication) getActivity().getApplicationContext();
        clientID = setstring.getClientID();
        vehicleNum = setstring.getCarNum();
        // 恢复地图
        mMapView.onResume();
        // 启动线程
        if (!isRunning) {
            isRunning = true;
            Address = "获取中...";
            handler.postDelayed(mThread_new, 1000);
        }
        // Stores this fragment's tag in a static field of MainActivity.
        MainActivity.currFragTag = "行程";
    }

    /*
     * 关闭后台线程
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        handler.removeCallbacks(mThread_new);
        // 地图回收
        mMapView = null;

        // The loop is stopped first, so no later run reaches the geocoder or the icons after they
        // are released here.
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

    Runnable mThread_new = new Runnable() {
        public void run() {
            // While running, every pass reschedules itself 15 s later whatever Status turned out
            // to be, so the next lookup happens even after "Error" or "Timeout".
            if (isRunning) {
                // 实现地图中实时绑定数据的方法
                saveHistory_Last(clientID, vehicleNum);
                if ("Success".equals(Status)) {
                    // The reply's coordinates are GPS values; each successful poll converts them
                    // again before centring the map, geocoding, moving the marker and opening the
                    // popup.
                    gpsPoint = new LatLng(Lat, Lon);
                    converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(gpsPoint);
                    bauduPoint = converter.convert(); 
                    //更新地图位置
                    mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(bauduPoint)); 
                    // 地址编码
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(bauduPoint));
                    //更新位置
                    mMarkerA.setIcon(nowBitmap(Direct));
                    // The icon is set before the position, so the marker shows the new heading
                    // when it moves.
                    mMarkerA.setPosition(bauduPoint); 
                    // 出现弹框
                    popshow();

                } else if ("Error".equals(Status)) {
                    Toast.makeText(getActivity(), "没有实时车辆轨迹!", Toast.LENGTH_LONG).show();
                }
                else if("Timeout".equals(Status)){
                    Toast.makeText(getActivity(), "未连接网络,请求失败!", Toast.LENGTH_LONG ).show();
                }
                else if(!ishttp) {
                    // Reached when the errcode was neither "0" nor "1"; it shows only while no
                    // earlier call has set ishttp.
                    Toast.makeText(getActivity(), "请求失败100 !", Toast.LENGTH_LONG).show();
                }

                // 15秒后再次查询
                handler.postDelayed(mThread_new, 15000);
            }
        }
    };

    /**
     * 查询车辆最新坐标信息
     */
    private void saveHistory_Last(String clientId, String vehicleNumber) {
        // Cleared first, so a status from an earlier call is never reused.
        Status = null;
        // 发送http请求
        JSONObject js = JsonGetinfo.HistoryLonLatInfo(clientId, vehicleNumber);
        // A null reply counts as "Timeout".
        if (js == null) {
            Status = "Timeout";
            ishttp = true;

        } else {
            // errcode "0" means a fix was returned and "1" means there is no live track. Any other
            // code leaves Status null and ishttp as it was.
            try{if (js.getString("errcode").trim().equals("0")) {
            // Each field is read in its own try, so one missing or malformed value falls back
            // alone, e.g. Lon "abc" becomes 0 while Lat, Speed and the rest still load.
            try{RCVTime = js.getString("RcvTime");}catch(Exception e){RCVTime = "null";}
            try{GPS = js.getString("GPSTime");}catch(Exception e){GPS = "null";}
            try{Lon = Double.parseDouble(js.getString("Lon"));}catch(Exception e){Lon =0;}
            try {Lat = Double.parseDouble(js.getString("Lat"));}catch(Exception e){Lat=0;}
            try{Speed = js.getString("Speed");}catch(Exception e){Speed = "null";}
            try{Direct = Double.parseDouble(js.getString("Direct"));}catch(Exception e){Direct = 0;}
            try{Mileage = js.getString("Mileage");}catch(Exception e){Mileage = "0";}
            // ishttp is set on each path that reads an answer and is never cleared, so the
            // "request failed" toasts stop once any call has finished this way.
            ishttp = true;
            Status = "Success";
            // 如果找不到实时车辆
        } else if (js.getString("errcode").trim().equals("1")) {
            Status = "Error";
            ishttp = true;
        }}catch (Exception e){
                    // Any exception while reading errcode, such as a reply with no errcode key, is
                    // also reported as "Timeout".
                    Status = "Timeout";
                    ishttp = true;
                }}
    }

    /**
     * 查询车辆客户信息
     *
     */
    public void saveClientInfo(String clientId, String vehicleNumber) {
        // Cleared first so the click handler never acts on an earlier call's result; errcodes
        // other than "0" and "1" leave it null.
        Status_info = null;
        // 发送http请求
        JSONObject js = JsonGetinfo.getGroupClientInfo(clientId, vehicleNumber);
        if (js == null) {
            Status_info = "Timeout";
            ishttp = true;

        } else {
            try {
                // 如果能够正常通信
                if (js.getString("errcode").trim().equals("0")) {
                    // Fallbacks differ by field: most become the string "null", while Engin_num,
                    // carFrame_num and car_id become empty strings.
                    try{clientID = js.getString("ObjectID");}catch(Exception e){clientID = "null";}
                    try{vehicleNum = js.getString("VehicleNum");}catch(Exception e){ vehicleNum = "null";}
                    try{vehicleType = js.getString("CarType");}catch(Exception e){ vehicleType = "null";}
                    try{vehicleColor = js.getString("VehicleNumBackColor");}catch(Exception e){vehicleColor = "null";}
                    try{carColor = js.getString("CarColor");}catch(Exception e){carColor = "null";}
                    try{clientName = js.getString("AlldayContacter");}catch(Exception e){clientName = "null";}
                    try{callNum = js.getString("AlldayTel");}catch(Exception e){callNum = "null";}
                    try{email = js.getString("EMail");}catch(Exception e){email = "null";}
                    try{serEndDate = js.getString("ServiceEndDate");}catch(Exception e){serEndDate = "null";}
                    try{Engin_num = js.getString("Engin_num");}catch(Exception e){Engin_num = "";}
                    try{carFrame_num = js.getString("carFrame_num");}catch(Exception e){carFrame_num = "";}
                    try{car_id = js.getString("car_id");}catch(Exception e){car_id = "";}
                    try{SIM = js.getString("SIM");}catch(Exception e){SIM = "null";}
                    ishttp = true;
                    Status_info = "Success";
                    // 如果找不到车信息
                } else if (js.getString("errcode").trim().equals("1")) {
                    // errcode "1" means no record was found and is reported as "Error".
                    Status_info = "Error";
                    ishttp = true;
                }

            } catch (JSONException e) {
                // A reply whose errcode cannot be read is treated like a null reply.
                Status_info = "Timeout";
                ishttp = true;
            }

        }
    }

}
