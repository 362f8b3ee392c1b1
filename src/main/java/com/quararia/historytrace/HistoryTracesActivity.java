/*
 * Lists the trace points of a time range and fills in each point's address one reverse-geocode
 * lookup at a time. onCreate reads the range and point count from the intent and sizes parallel
 * arrays to that count. It then synchronously fetches the points into those arrays via
 * saveHistory_All, and the resulting Status_all decides whether the list is built or the activity
 * closes with a toast. On success, a ListView adapter renders the arrays by position while
 * updateThread, polling through handler, converts each GPS point and starts a lookup. It waits on
 * the done flag for the listener to store the address. The chart button refetches on a worker
 * thread and switches to HistoryTracesChart with the same extras.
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
import android.widget.Button;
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

public class HistoryTracesActivity extends Activity{  
	private static final String LTAG =MapKeyApplication.class.getSimpleName();
	private String Status_all;
	private Bundle bundle;
	private int count;
	ListView lv;
	String tracecount;
	GeoCoder mSearch = null;
	private String date_start,date_end,vehicleNum,clientID;
	/**
	 * count is still 0 when these initializers run, so the arrays start empty and onCreate
	 * replaces them.
	 */
	private String[] GPStime =new String[count];
	private String[] Rcvtime =new String[count];
	private double[] Lon =new double[count];
	private double[] Lat =new double[count];
	private String[] Speed =new String[count];
	private Double[] Direct =new Double[count];
	private String[] Mileage =new String[count];
	private String[] GPSflag =new String[count];
	private String[] Address =new String[count];
	private LatLng[] bauduPoint;
	private LatLng[] gpsPoint;
	CoordinateConverter converter;
	private Button button_chart,button_list;
	/**
	 * Index of the next point to geocode; it is advanced when a lookup starts, so the listener
	 * writes to address_i-1.
	 */
	int address_i=0;
	private ProgressDialog proDialog;
	/**
	 * True while no reverse geocode is pending. updateThread clears it before each request, and
	 * the listener sets it again on success.
	 */
	private boolean done=true;
	/**
	 * Set by every classified reply, so it stays false only when the errcode was neither 0 nor 1.
	 */
	private boolean ishttp=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_listview);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("历史轨迹");
		midle_title.setText("轨迹明细表");	
		LinearLayout block_back=(LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID=setstring.getClientID();
		vehicleNum=setstring.getCarNum();
		button_chart = (Button) findViewById(R.id.button_chart);
		button_list = (Button) findViewById(R.id.button_list);

		button_chart.setText("数据曲线");
		button_list.setEnabled(false);
		bundle = this.getIntent().getExtras();
		// Falls back to 0 when the extra is absent, which leaves every array and the list empty.
		count = bundle.getInt("count");
		date_start=bundle.getString("date_start_map");
		date_end=bundle.getString("date_end_map");
		button_chart.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					proDialog=ProgressDialog.show(HistoryTracesActivity.this, "切换中", "正在切换...", true,true);
					// The fetch runs off the UI thread, so goHiatoryTraces reports failure through
					// myHandler_item rather than showing a toast directly.
					new Thread(new Runnable(){
						public void run() {
							goHiatoryTraces();
							proDialog.dismiss();
						}							
					}).start();					
				}catch (Exception e1){
					Toast.makeText(HistoryTracesActivity.this,"错误(115)!!",Toast.LENGTH_LONG).show();
				}				
			}
		});
		// These must be reallocated before saveHistory_All fills them. Points of LonLat_All past
		// count are left out.
		GPStime=new String[count];
		Rcvtime=new String[count];
		Lon=new double[count];
		Lat=new double[count];
		Speed=new String[count];
		Direct=new Double[count];
		Mileage=new String[count];
		GPSflag=new String[count];
		Address=new String[count];
		bauduPoint =new LatLng[count];
		gpsPoint =new LatLng[count];
		tracecount=String.valueOf(count);
		lv = (ListView) findViewById(R.id.lv_d);
		lv.setCacheColorHint(Color.TRANSPARENT);
		// This runs synchronously; an errcode other than 0 or 1 leaves Status_all unset, which the
		// last branch reports.
		saveHistory_All(clientID,vehicleNum, date_start, date_end);
		if ("Success".equals(Status_all)) {
			Toast.makeText(HistoryTracesActivity.this, "轨迹数为:"+tracecount, Toast.LENGTH_LONG).show();
			try{
				// Posting defers the first run until onCreate returns, by which time the adapter
				// set below is attached and lv.getAdapter() is non-null.
				handler.post(updateThread);
			}catch(Exception e){}
			mSearch=GeoCoder.newInstance();
			OnGetGeoCoderResultListener listener=new OnGetGeoCoderResultListener(){
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					// Only reverse lookups are requested, so this callback has no effect.
					if (result == null || result.error == SearchResult.ERRORNO.NO_ERROR) 
					{
					}
				}
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					// On success, the address fills the slot of the point just requested and done
					// lets updateThread move on. On failure, the loop stops, done stays false and
					// the later addresses remain null.
					if(result!=null&&result.error==SearchResult.ERRORNO.NO_ERROR){								
						Address[address_i-1]=result.getAddress().toString();
						done=true;
					}else{
						Toast.makeText(HistoryTracesActivity.this, "搜索地址失败!", Toast.LENGTH_LONG).show();
						handler.removeCallbacks(updateThread);
					}
				}
			};
			mSearch.setOnGetGeoCodeResultListener(listener);

			// Builds a new row for every position without reusing convertView and reads the
			// parallel arrays directly. Addresses not yet looked up print as "null".
			BaseAdapter adapter=new BaseAdapter(){				
				@Override
				public int getCount() {
					return count;
				}
				@Override
				public Object getItem(int position) {
					return null;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					LinearLayout line=new LinearLayout(HistoryTracesActivity.this);
					line.setOrientation(LinearLayout.HORIZONTAL);				
					TextView text = new TextView(HistoryTracesActivity.this);
					text.setText("北斗/GPS时间:" +GPStime[position]
							+"\n速度:"+Speed[position]+"km/h\n里程:"+Mileage[position]+"km\n地址:"+Address[position]+"\n");			
					text.setTextSize(16);
					text.setTextColor(Color.BLACK);
					line.addView(text);
					return line;
				}
			};
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else if ("Timeout".equals(Status_all)) {
			Toast.makeText(HistoryTracesActivity.this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
			finish();
		} else if ("Error".equals(Status_all)) {
			Toast.makeText(HistoryTracesActivity.this, "没有轨迹数据!", Toast.LENGTH_LONG).show();
			finish();
		}else if(!ishttp){
			Toast.makeText(HistoryTracesActivity.this, "请求失败530!", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Runs on the worker thread. Clearing Status_all keeps a Success left over from onCreate from
	 * being reused. On Success, the original extras go to HistoryTracesChart; otherwise message 0
	 * triggers the error toast. The activity finishes in both cases.
	 */
	private void goHiatoryTraces() {
		Message message = new Message();
		Status_all = null;
		saveHistory_All(clientID,vehicleNum, date_start, date_end);
		if ("Success".equals(Status_all)) {			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, HistoryTracesChart.class);
			startActivity(intent);
			finish();
		}else{
			message.what = 0;
			myHandler_item.sendMessage(message);	
			finish();
		}
	}
	/**
	 * Constructed with the activity, so posted runnables execute on the main thread.
	 */
	Handler handler = new Handler();
	// Reverse-geocodes one point at a time, polling until the previous lookup has finished
	Runnable updateThread =new Runnable() {
		@Override
		public void run() {
			if(done){
				BaseAdapter sAdapter=(BaseAdapter) lv.getAdapter();				
		        sAdapter.notifyDataSetChanged();
		        // Because done is checked first, this branch runs only after the last lookup's
		        // address is stored and the list has just been refreshed. The loop then ends
		        // without re-posting and the geocoder is released.
		        if(address_i>=count){
		        	handler.removeCallbacks(updateThread); 
		        	Toast.makeText(HistoryTracesActivity.this, "搜索完毕", Toast.LENGTH_LONG).show();
		        	mSearch.destroy();
				}else{		        	
		        	// The stored coordinates are converted from GPS to the map SDK's coordinate
		        	// type before lookup. Points whose values failed to parse are looked up at
		        	// 0.0, 0.0.
		        	gpsPoint[address_i]=new LatLng(Lat[address_i],Lon[address_i]);
			        converter  = new CoordinateConverter();
			        converter.from(CoordinateConverter.CoordType.GPS);
			        converter.coord(gpsPoint[address_i]);
			        bauduPoint[address_i] = converter.convert();
			        done=false;
		        	// address_i++ sends the current point and then advances the index, which is
		        	// why the listener stores at address_i-1.
		        	mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(bauduPoint[address_i++])); 
		        	handler.postDelayed(updateThread,100);

				}
			}else{  
				// A lookup is still pending, so the loop checks again in 100 ms.
				handler.postDelayed(updateThread,100); 
			}
		}         
	};

	/**
	 * Copies up to count entries of LonLat_All into the arrays. With count 50 and 60 points
	 * returned, points 50 to 59 are ignored; with 40 returned, slots 40 to 49 keep their empty
	 * values. A missing or unparsable field becomes "null" or 0.0 without skipping the point.
	 * Status mapping: a null reply or a JSONException gives Timeout, errcode 0 gives Success,
	 * errcode 1 gives Error, and any other errcode leaves Status_all unchanged.
	 */
	public void saveHistory_All(String clientId,String vehNum,
			String startTime,String endTime) {
		JSONObject js = JsonGetinfo.saveHistory_All(clientId, vehNum,startTime,endTime);
		if (js == null) {
			Status_all = "Timeout";				
			ishttp=true;
		}else {
			try {				
				if (js.getString("errcode").trim().equals("0")) {
					JSONArray ja=js.getJSONArray("LonLat_All");					
					for (int i = 0; i < ja.length() && i < count; i++) {
						JSONObject item = ja.getJSONObject(i);	
						try{
							GPStime[i] = item.getString("GPSTime");
						}catch(Exception e){
							GPStime[i]="null";
						}
						try{
							Rcvtime[i] = item.getString("RcvTime");
						}catch(Exception e){
							Rcvtime[i]="null";
						}
						try{
							Lon[i] =  Double.parseDouble(item.getString("Lon"));
						}catch(Exception e){
							Lon[i]=0.0;
						}
						try{
							Lat[i] =  Double.parseDouble(item.getString("Lat"));
						}catch(Exception e){
							Lat[i]=0.0;
						}
						try{
							Speed[i] = item.getString("Speed");
						}catch(Exception e){
							Speed[i]="null";
						}
						try{
							Direct[i] =  Double.parseDouble(item.getString("Direct"));
						}catch(Exception e){
							Direct[i]=0.0;
						}		
						try{
							Mileage[i] = item.getString("Mileage");
						}catch(Exception e){
							Mileage[i]="null";
						}
						try{
							GPSflag[i] = item.getString("GPSFlag");
						}catch(Exception e){
							GPSflag[i]="null";
						}
					}
					ishttp=true;
					Status_all = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {
					Status_all = "Error";
					ishttp=true;
				}
			} catch (JSONException e) {
				Status_all = "Timeout";
				ishttp=true;
			}
		}
	}
	/**
	 * Created on the main thread, so messages sent from the worker thread in goHiatoryTraces are
	 * handled there; only what 0 shows a toast.
	 */
	Handler myHandler_item = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(HistoryTracesActivity.this, "获取数据异常!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onRestart() {
		super.onRestart();		
		// Redraws the rows on return so that addresses stored while the activity was stopped
		// appear.
		BaseAdapter adapter=(BaseAdapter) lv.getAdapter();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// Stops any pending poll and releases the geocoder so neither keeps running after the
		// activity is destroyed.
		handler.removeCallbacks(updateThread);
		if (mSearch != null) {
			mSearch.destroy();
		}
		finish();
		super.onDestroy();
	}
}
