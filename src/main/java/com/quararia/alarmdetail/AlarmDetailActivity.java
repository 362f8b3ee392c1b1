/*
 * Shows a vehicle's alarms for a date range as a list and fills in each alarm's street address in
 * the background. onCreate reads the alarm count and dates from the intent extras and sizes the
 * parallel Alarm_* arrays to that count. It then fetches the alarms through saveAlarm_Detail,
 * whose Status_d result decides between showing the list and finishing with a message. On success,
 * updateThread polls on the main handler every 100 ms and sends one reverse geocode request at a
 * time; the listener stores each answer in Address and sets done so the next request can go. The
 * chart button refetches on a worker thread and opens AlarmDetailChart with the same extras when
 * that succeeds.
 */
package com.quararia.alarmdetail;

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

public class AlarmDetailActivity extends Activity {
	
	private Button button_chart,button_list;
	private String clientID,vehicleNum;
	
	private String date_start,date_end;
	/**
	 * Outcome of the last fetch: "Success", "Error" or "Timeout". It is left unchanged when
	 * errcode is neither 0 nor 1.
	 */
	private String Status_d;
	private Bundle bundle;
	/**
	 * Number of alarms from the "count" extra. It sizes every per-alarm array and is what the
	 * adapter reports, so rows exist even for indexes the response did not fill.
	 */
	private int count;
    private String[] Alarm_type;
    private double[] Alarm_Lon;
    private double[] Alarm_Lat;
    private String[] Alarm_Speed;
    private String[] Alarm_GPSFlag;
    private String[] Alarm_Direct;
    private String[] Alarm_GPSTime;
    private String[] Alarm_RcvTime;
    private String[] Alarm_StatusDes;
    private String[] Alarm_Mileage;
    private String[] Alarm_OilNum;
    CoordinateConverter converter;

	
	private ProgressDialog proDialog;
	ListView lv;
	/**
	 * Resolved addresses by alarm index. Entries stay null until their reverse geocode answer
	 * arrives, so rows show "null" until then.
	 */
	public String [] Address;
	GeoCoder mSearch=null;
	/**
	 * Index of the next alarm to geocode. It is advanced as the request is sent, so the listener
	 * writes each answer to address_i-1.
	 */
	int address_i=0;
	/**
	 * True when no reverse geocode request is waiting for an answer. It starts true so the first
	 * run of updateThread sends a request at once.
	 */
	private boolean done=true;
	/**
	 * Set whenever saveAlarm_Detail reaches a known outcome. It stays false only when errcode is
	 * neither 0 nor 1, which sends onCreate to its last branch.
	 */
	private boolean ishttp=false; 
	private static final String LTAG = MapKeyApplication.class.getSimpleName();
	private LatLng[] bauduPoint;
	private LatLng[] gpsPoint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.activity_detail_listview);
		button_chart=(Button)findViewById(R.id.button_chart);
		button_list=(Button)findViewById(R.id.button_list);
		button_list.setEnabled(false);
		lv=(ListView)findViewById(R.id.lv_d);
		lv.setCacheColorHint(Color.TRANSPARENT);
		TextView title=(TextView)findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title=(TextView)findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("数据");	
		midle_title.setText("报警明细表");
		LinearLayout block_back=(LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});

		MapKeyApplication setstring=(MapKeyApplication)getApplicationContext();
		clientID=setstring.getClientID();
		vehicleNum=setstring.getCarNum();
		bundle = this.getIntent().getExtras();
		count=bundle.getInt("count");
		date_start=bundle.getString("date_start");
		date_end=bundle.getString("date_end");
		Alarm_type=new String[count];
		Alarm_Lon=new double[count];
		Alarm_Lat=new double[count];
		Alarm_Speed=new String[count];
	    Alarm_GPSFlag=new String[count];
	    Alarm_Direct=new String[count];
	    Alarm_GPSTime=new String[count];
	    Alarm_RcvTime=new String[count];
	    Alarm_StatusDes=new String[count];
	    Alarm_Mileage=new String[count];
	    Alarm_OilNum=new String[count];
	    bauduPoint=new LatLng[count];
	    gpsPoint  =new LatLng[count];
	    Address=new String[count];

		button_chart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
				// The dialog can be cancelled by the user; the worker thread dismisses it once
				// goAlarmDetail returns.
				proDialog=ProgressDialog.show(AlarmDetailActivity.this, "切换中", "正在切换...",true, true);
				new Thread(new Runnable(){
					public void run(){
						goAlarmDetail();
						proDialog.dismiss();						
						}}).start();
	    		}catch(Exception e){
	    			Toast.makeText(AlarmDetailActivity.this, "错误(117)!!", Toast.LENGTH_LONG).show();	
	    		}
				
			}
			
		});
		
		String alarmcount=String.valueOf(count);
		Toast.makeText(this,"报警数为"+alarmcount,Toast.LENGTH_LONG).show();
		// The fetch runs here, before any branch below reads Status_d.
		saveAlarm_Detail(clientID,vehicleNum,date_start,date_end);	
		if("Success".equals(Status_d)){
			try{
				// Posting only queues updateThread. It runs after onCreate returns, by which time
				// mSearch, its listener and the list adapter below have been set up.
				handler.post(updateThread); 				
			}catch(Exception e){
				
			}
			
			mSearch=GeoCoder.newInstance();
			OnGetGeoCoderResultListener listener=new OnGetGeoCoderResultListener(){

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					// Forward geocoding is not used here.
				}

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {		
			           	Toast.makeText(AlarmDetailActivity.this, "搜索地址失败!",Toast.LENGTH_LONG).show();
			           	// Removing the pending run ends the polling chain, so no later addresses
			           	// are requested and the failed entry stays null.
			           	handler.removeCallbacks(updateThread);
					}
					else{
						// address_i was already advanced when the request was sent, so the answer
						// belongs to the previous index. Example: the first request goes out with
						// address_i at 0 and leaves it at 1, so its result lands in Address[0].
						Address[address_i-1]=result.getAddress().toString();
						done=true;
					}					
				}				
			};
		mSearch.setOnGetGeoCodeResultListener(listener);
		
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
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// A new row is built on every call rather than reusing convertView, so the text
				// always reflects the current arrays.
				LinearLayout line =new LinearLayout(AlarmDetailActivity.this);			
				line.setOrientation(LinearLayout.HORIZONTAL);//设置线性布局的排列方式
				TextView text=new TextView(AlarmDetailActivity.this);
				text.setText(
						"报警类型:"+Alarm_type[position]+
						"\n" +"报警时间:"+Alarm_GPSTime[position]+
						"\n" +"车辆速度:"+Alarm_Speed[position]+ "km/h "+
						"\n" +"地址:"+Address[position]
						);
				text.setTextSize(16);
				text.setTextColor(Color.BLACK);
				line.addView(text);					
				return line;
			}
			
		};
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
			
	}else if("Error".equals(Status_d)){
		Toast.makeText(this, "没有报警信息!", Toast.LENGTH_LONG).show();
		finish();
	}else if("Timeout".equals(Status_d)){
		Toast.makeText(this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
		finish();
	}
	else if(!ishttp){
		Toast.makeText(this, "错误510", Toast.LENGTH_LONG).show();
		finish();
	}	
}
	private void goAlarmDetail() {
		Message message = new Message();
		// Cleared so that an errcode other than 0 or 1 is not mistaken for the earlier success
		// from onCreate.
		Status_d = null;
		saveAlarm_Detail(clientID,vehicleNum,date_start,date_end);	
		if("Success".equals(Status_d)){
			Intent intent = new Intent();
			intent.putExtras(bundle);	
			intent.setClass(this, AlarmDetailChart.class);
			startActivity(intent);
			finish();
	}else
	{
		// The toast has to be shown on the main thread, so the failure is handed to myHandler_item
		// instead of being shown from this worker thread.
		message.what=0;		   
		myHandler_item.sendMessage(message); 
		finish();
		
	}
	}
        
	
	Handler handler=new Handler();
	// Resolves the addresses one by one, waiting for each reverse geocode result before the next request.
    Runnable updateThread=new Runnable(){
    public void run(){
    	// While a request is still waiting for its answer, the runnable only reschedules itself.
    	if(done){
    		// Refreshing first lets the address stored by the last answer appear before the next
    		// request goes out.
    		BaseAdapter sAdapter=(BaseAdapter)lv.getAdapter();
            sAdapter.notifyDataSetChanged();
    	// With count 0 this branch runs on the first pass, so no request is ever made.
    	if(address_i>=count){
    		handler.removeCallbacks(updateThread);  
    		Toast.makeText(AlarmDetailActivity.this,"搜索完毕",Toast.LENGTH_LONG).show();
    		mSearch.destroy();
    	}else{
    		// LatLng takes latitude first. The raw GPS position is converted into the map SDK's
    		// coordinate system before geocoding.
    		gpsPoint[address_i] = new LatLng(Alarm_Lat[address_i], Alarm_Lon[address_i]);
    		converter = new CoordinateConverter();
    		converter.from(CoordinateConverter.CoordType.GPS);
    		converter.coord(gpsPoint[address_i]);
    		bauduPoint[address_i] = converter.convert();
    		// done is cleared before the request, so the following polls wait for the listener to
    		// set it back.
    		done=false;
    		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(bauduPoint[address_i++]));
    		handler.postDelayed(updateThread,100); 
    	}
    	}else{
    		handler.postDelayed(updateThread,100); 
    	}
    }
    };
	public void saveAlarm_Detail(String clientId,String vehicleNo,String startDate,String endDate) {
		JSONObject js=JsonGetinfo.saveAlarm_Detail(clientId, vehicleNo, startDate, endDate);
		// A null response is reported as a network failure.
		if(js==null){
			Status_d="Timeout";
			ishttp=true;
		}else{
			try {
				// errcode 0 means the alarm list follows; 1 means no alarms were found.
				if(js.getString("errcode").trim().equals("0")){
					JSONArray ja=js.getJSONArray("Alarm_All");					
					// Results are written by index into arrays sized from the "count" extra, so
					// alarms past count are left out.
					for(int i=0;i<ja.length() && i<count;i++){
						JSONObject item=ja.getJSONObject(i);
						try{
							// Each field is read in its own try block, so one missing key falls
							// back to the text "null" without losing the alarm's other fields.
							Alarm_type[i]=item.getString("Alarmtype");
						}catch(Exception e){
							Alarm_type[i]="null";
						}
						try{
							// A missing or non-numeric coordinate becomes 0. For example, Lon
							// "abc" throws NumberFormatException and 0 is stored; that point is
							// still geocoded later.
							Alarm_Lon[i]=Double.parseDouble(item.getString("Lon"));
						}catch(Exception e){
							Alarm_Lon[i]=0;
						}
						try{
							Alarm_Lat[i]=Double.parseDouble(item.getString("Lat"));
						}catch(Exception e){
							Alarm_Lat[i]=0;
						}
						try{
							Alarm_Speed[i]=item.getString("Speed");
						}catch(Exception e){
							Alarm_Speed[i]="null";
						}
						try{
							Alarm_GPSFlag[i]=item.getString("GPSFlag");
						}catch(Exception e){
							Alarm_GPSFlag[i]="null";
						}
						try{
							Alarm_Direct[i]=item.getString("Direct");
						}catch(Exception e){
							Alarm_Direct[i]="null";
						}
						try{
							Alarm_GPSTime[i]=item.getString("GPSTime");
						}catch(Exception e){
							Alarm_GPSTime[i]="null";
						}
						try{
							Alarm_RcvTime[i]=item.getString("RcvTime");
						}catch(Exception e){
							Alarm_RcvTime[i]="null";
						}
						try{
							Alarm_StatusDes[i]=item.getString("StatusDes");
						}catch(Exception e){
							Alarm_StatusDes[i]="null";
						}
						try{
							Alarm_Mileage[i]=item.getString("Mileage");
						}catch(Exception e){
							Alarm_Mileage[i]="null";
						}
						try{
							Alarm_OilNum[i]=item.getString("OilNum");
						}catch(Exception e){
							Alarm_OilNum[i]="null";
						}
						
					}
					Status_d="Success";
					ishttp=true;
				}else{
					if(js.getString("errcode").trim().equals("1")){
						Status_d="Error";
						ishttp=true;
					}
				}} catch (JSONException e) {
						// A missing errcode or Alarm_All key is reported the same way as no
						// response.
						Status_d="Timeout";
						ishttp=true;
			}
			
		
		}
		
		
	}
	/**
	 * Runs on the main thread so worker threads can show messages through it; what 0 marks a
	 * failed chart fetch.
	 */
	Handler myHandler_item= new Handler() {
		@Override
		public void handleMessage(Message msg) {   
			 switch (msg.what) {   
		     	case 0:   
		     		   Toast.makeText(AlarmDetailActivity.this, "获取数据异常!", Toast.LENGTH_LONG).show();	      	
		           break;    
		     }   
			 super.handleMessage(msg);
		}   
		}; 
		
         @Override
         protected void onRestart(){
        	super.onRestart();
        	// Refreshes the rows when the screen comes back to the front, picking up any addresses
        	// resolved in the meantime.
        	BaseAdapter adapter=(BaseAdapter)lv.getAdapter();
    		adapter.notifyDataSetChanged();
        }		
        
         @Override
         protected void onDestroy(){
        	// Stops the polling chain and releases the geocoder, which is created only on the
        	// success path.
        	handler.removeCallbacks(updateThread); 
        	if(mSearch!=null){
        		mSearch.destroy();
        	}
        	finish();
        	super.onDestroy();
        }
}
