/*
 * Shows a vehicle's history track as a list of GPS times and street addresses. onCreate reads the
 * point count and date range from the intent extras, sizes the parallel arrays to that count, and
 * saveHistory_All fills them synchronously from the server reply and sets Status_all. On success,
 * a handler loop that ticks every 100 ms converts one point at a time from GPS to Baidu
 * coordinates and asks the GeoCoder to reverse-geocode it. The listener writes the address back
 * and sets done so the loop can move on. Each tick refreshes the adapter, so addresses appear row
 * by row.
 */
package com.quararia.historytrace;

import SWZ.MobileService.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTracesForHumActivity extends Activity {
	private static final String LTAG = MapKeyApplication.class.getSimpleName();

	//百度-地址解析
	GeoCoder mSearch = null;
	
	/**
	 * Status_all is set only by saveHistory_All, to "Success", "Timeout" or "Error"; it keeps its
	 * previous value when errcode is anything else.
	 */
	private String clientID,vehicleNum,Status_all,date_start,date_end,tracecount;
	
	private ProgressDialog proDialog;
	
	private Bundle bundle;
	
	/**
	 * With count 0 these start as empty arrays; onCreate reallocates them to the count from the
	 * intent.
	 */
	private int count = 0;
	
	private String[] GPStime = new String[count];
	private String[] Rcvtime = new String[count];
	private double[] Lon = new double[count];
	private double[] Lat = new double[count];
	private String[] Speed = new String[count];
	private Double[] Direct = new Double[count];
	private String[] Mileage = new String[count];
	private String[] GPSflag = new String[count];
	private String[] Address = new String[count];
	/**
	 * Indexed like Lat and Lon: gpsPoint holds the raw point and bauduPoint the converted one sent
	 * to the geocoder.
	 */
	private LatLng[] bauduPoint;
	private LatLng[]  gpsPoint;
	
	ListView lv;
	
	CoordinateConverter converter;
	
	/**
	 * Index of the next point to geocode. It is advanced as each request is sent, so the
	 * listener's result belongs to address_i - 1.
	 */
	int address_i = 0;
	
	/**
	 * Gate between the loop and the listener: false while a reverse-geocode request is
	 * outstanding, and set back to true only by a successful result.
	 */
	private boolean done = true;
	
	/**
	 * True once saveHistory_All either classified a reply or failed to reach the server; if it is
	 * still false, onCreate shows the generic failure toast.
	 */
	private boolean ishttp=false;
	//Handler 地址解析用线程
	Handler handler = new Handler();
	/**
	 * Sends at most one geocode request at a time. Example with count 3: a tick sends point 0 and
	 * address_i becomes 1, and ticks just repost while done is false. The result fills Address[0].
	 * After three results address_i is 3, so the loop stops, shows the finished toast and destroys
	 * the GeoCoder.
	 */
	Runnable updateThread = new Runnable(){
		public void run() {
			if(done==true){
				BaseAdapter sAdapter = (BaseAdapter)lv.getAdapter();
				sAdapter.notifyDataSetChanged();
				// Not reposting here ends the loop, and removeCallbacks also clears any tick
				// already queued.
				if(address_i>=count){
					//取消线程
					handler.removeCallbacks(updateThread);
					Toast.makeText(HistoryTracesForHumActivity.this, "搜索完毕", Toast.LENGTH_LONG).show();
					mSearch.destroy();
				}else{
					//经纬度转换
					gpsPoint[address_i] = new LatLng(Lat[address_i],Lon[address_i]);
					//偏移算法GPS转百度
					converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					// sourceLatLng待转换坐标
					converter.coord(gpsPoint[address_i]);
					bauduPoint[address_i] = converter.convert();
					//地址解析start
					done=false;
					// done is cleared before the request so later ticks wait. The post-increment
					// sends point address_i and moves the index on at once, before the answer
					// arrives.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()//地址反编译
							.location(bauduPoint[address_i++]));
					//延时，继续线程
					handler.postDelayed(updateThread,100);
				}
			}else {
				//地址解析未完成
				//延时，继续线程
				handler.postDelayed(updateThread,100);
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail_forhum_listview);
		
		//显示标题栏
		TextView  title=(TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView  midle_title=(TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("历史轨迹");
		midle_title.setText("轨迹明细表");
		
		//title点击
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				HistoryTracesForHumActivity.this.finish();
			}
		});
		
		
		// 客户端信息
		MapKeyApplication app = (MapKeyApplication) getApplicationContext();
		clientID = app.getClientID();
		vehicleNum = app.getCarNum();
		
		bundle=getIntent().getExtras();
		// count comes from the caller and bounds every array and the list; getInt yields 0 when
		// the key is absent, which gives an empty list.
		count = bundle.getInt("count");
		date_start = bundle.getString("date_start_map");
		date_end = bundle.getString("date_end_map");
		
		GPStime = new String[count];
		Rcvtime = new String[count];
		Lon = new double[count];
		Lat = new double[count];
		Speed = new String[count];
		Direct = new Double[count];
		Mileage = new String[count];
		GPSflag = new String[count];
		Address = new String[count];
		bauduPoint = new LatLng[count];
		gpsPoint = new LatLng[count];
		
		tracecount = String.valueOf(count);
		
			//获取listview句柄
			lv = (ListView)findViewById(R.id.lv_d);
			lv.setCacheColorHint(Color.TRANSPARENT);
			// 获取轨迹详情
			saveHistory_All(clientID,vehicleNum,date_start,date_end);
				// saveHistory_All has already returned, so Status_all holds its outcome here.
				if ("Success".equals(Status_all)) {
					Toast.makeText(HistoryTracesForHumActivity.this,"轨迹数为:"+ tracecount, Toast.LENGTH_LONG).show();
					
					//地址解析start
					try {
						// post only queues the runnable. It runs after onCreate returns, by which
						// time mSearch, its listener and the adapter below are all set.
						handler.post(updateThread);
					} catch (Exception e) {
					}
					
					// 获取搜索实例
					mSearch = GeoCoder.newInstance();
					//监听经纬度转地址进度 
					OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
						public void onGetGeoCodeResult(GeoCodeResult result) {
							if (result == null
									|| result.error != SearchResult.ERRORNO.NO_ERROR) {
							}
						}
						public void onGetReverseGeoCodeResult(
								ReverseGeoCodeResult result) {
							// On a failed lookup the loop is cancelled while done stays false, so
							// this row and all later ones keep a null address, which string
							// concatenation shows as "null".
							if (result == null
									|| result.error != SearchResult.ERRORNO.NO_ERROR) {
								Toast.makeText(HistoryTracesForHumActivity.this,"搜索地址失败!",Toast.LENGTH_LONG).show();
								//取消线程
								handler.removeCallbacks(updateThread);
							} else {
								// address_i was already advanced when the request was sent, hence
								// the -1.
								Address[address_i-1] = result.getAddress().toString();
								done = true;
							}
						}
					};
					mSearch.setOnGetGeoCodeResultListener(listener);
					
					//构建Adapter
					BaseAdapter adapter = new BaseAdapter() {

						// A new row view is built on every call rather than reusing convertView;
						// it shows the GPS time and whatever address has been found so far.
						public View getView(int position, View convertView,
								ViewGroup parent) {
							LinearLayout line = new LinearLayout(HistoryTracesForHumActivity.this);
							line.setOrientation(LinearLayout.HORIZONTAL);

							
							TextView text = new TextView(HistoryTracesForHumActivity.this);
								text.setText("北斗/GPS时间:"+ GPStime[position] +"\n地址:"+ Address[position] +"\n");

							text.setTextSize(16);
							text.setTextColor(Color.BLACK);
							line.addView(text);
							return line;
						}
						public long getItemId(int position) {
							return position;
						}
						public Object getItem(int position) {
							return null;
						}
						public int getCount() {
							return count;
						}
					};
					//载入listview
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} else if ("Timeout".equals(Status_all)) {
					// "Timeout" covers both a missing reply and a reply that did not parse as the
					// expected JSON.
					Toast.makeText(HistoryTracesForHumActivity.this, "未连接网络,请求失败!",
							Toast.LENGTH_LONG).show();
					finish();
				} else if ("Error".equals(Status_all)) {
					Toast.makeText(HistoryTracesForHumActivity.this,
							"没有轨迹数据!", Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Reached when the reply's errcode was neither 0 nor 1, which leaves
					// Status_all null and ishttp false.
					if(ishttp==false){
						Toast.makeText(HistoryTracesForHumActivity.this,
								"请求失败530!",Toast.LENGTH_LONG).show();
						finish();
					}
				}

	}

	// 切换到“图形”事件
	private void goHiatoryTraces() {
		Message message = new Message();
		// 获取轨迹数据
		Status_all = null;
		saveHistory_All(clientID,vehicleNum,date_start,date_end);
			if ("Success".equals(Status_all)) {
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(HistoryTracesForHumActivity.this,
						HistoryTracesChart.class);
				startActivity(intent);
				finish();
			} else {
				message.what = 0;
				myHandler_item.sendMessage(message);
				finish();
			}
	}

	// 全轨迹点 「获取轨迹」
	public void saveHistory_All(String objectId, String vehicle, String startTime,
			String endTime) {
		JSONArray all;
		// Blocks until JsonGetinfo returns and then copies the LonLat_All array into the parallel
		// arrays; a null reply counts as "Timeout".
		JSONObject j = JsonGetinfo.saveHistory_All(objectId, vehicle, startTime,
				endTime);
		if (j == null) {
			Status_all = "Timeout";
			ishttp = true;
		} else {
			try {
				if (j.getString("errcode").trim().equals("0")) {
					all = j.getJSONArray("LonLat_All");
					// Both bounds keep i inside the arrays. With 120 points and count 100, only
					// the first 100 are read; with 80 points, indices 80 to 99 keep their
					// defaults.
					for (int i = 0; i < all.length() && i < count; i++) {
						JSONObject oj = all.getJSONObject(i);
						// Each field is read on its own, so a missing or malformed key replaces
						// only that field: strings become "null" and numbers become 0.
						try {
							GPStime[i] = oj.getString("GPSTime");
						} catch (Exception e) {
							GPStime[i] = "null";
						}
						try {
							Rcvtime[i] = oj.getString("RcvTime");
						} catch (Exception e) {
							Rcvtime[i] = "null";
						}
						try {
							Lon[i] = Double.parseDouble(oj.getString("Lon"));
						} catch (Exception e) {
							Lon[i] = 0;
						}
						try {
							Lat[i] = Double.parseDouble(oj.getString("Lat"));
						} catch (Exception e) {
							Lat[i] = 0;
						}
						try {
							Speed[i] = oj.getString("Speed");
						} catch (Exception e) {
							Speed[i] = "null";
						}
						try {
							Direct[i] = Double.parseDouble(oj.getString("Direct"));
						} catch (Exception e) {
							Direct[i] = 0.0;
						}
						try {
							Mileage[i] = oj.getString("Mileage");
						} catch (Exception e) {
							Mileage[i] = "null";
						}
						try {
							GPSflag[i] = oj.getString("GPSFlag");
						} catch (Exception e) {
							GPSflag[i] = "null";
						}
					}
					ishttp = true;
					Status_all = "Success";
				} else if (j.getString("errcode").trim().equals("1")) {
					Status_all = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				// A JSONException, such as a missing errcode or LonLat_All, is also reported as
				// "Timeout".
				Status_all = "Timeout";
				ishttp = true;
			}
		}
	}
	
	
	/**
	 * 重新获取焦点后,触发的函数 : 重新获取焦点进行刷新
	 */
	protected void onRestart() {
		super.onRestart();
		
		BaseAdapter sAdapter =  (BaseAdapter)lv.getAdapter();
		sAdapter.notifyDataSetChanged();
	}


	// 提示信息状态更改
	Handler myHandler_item = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(HistoryTracesForHumActivity.this, "获取数据异常!", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 「结束&退出线程Handler」
	 */
	protected void onDestroy() {
		//取消线程
		handler.removeCallbacks(updateThread);
		// 无轨迹数据时未创建搜索实例
		if (mSearch != null) {
			mSearch.destroy();
		}
		this.finish();
		super.onDestroy();
	}
}
