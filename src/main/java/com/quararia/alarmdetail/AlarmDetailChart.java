/*
 * Fetches the alarm records of the client and vehicle held in the application context over a date
 * range given in the intent extras, tallies them into eight fixed alarm types and shows the shares
 * as a pie chart. onCreate calls saveAlarm_Detail on the UI thread, which fills Alarm_type and
 * sets Status_d. On "Success" it builds the color, percent and names arrays, and initItem copies
 * them into the PieView's slices. The list button repeats the same request on a worker thread,
 * then opens AlarmDetailActivity with the same extras. The handler field redraws the label and
 * swatch whenever the chart reports its current slice.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chart.ChartProp;
import com.chart.ChartPropChangeListener;
import com.chart.MyButton;
import com.chart.PieView;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmDetailChart extends Activity {
	private PieView pieView;
	private MyButton myButton;
	private TextView textView;
	private int[] itemColor;
	private String[] itemText;
	private Button button_chart;
	private Button button_list;
	private String vehicleNum;
	private int count;
	private String clientID;
	private ProgressDialog proDialog;
	private String date_start;
	private String date_end;
	/**
	 * Only saveAlarm_Detail sets this, to "Success", "Error" or "Timeout". It stays null when the
	 * reply's errcode is neither "0" nor "1".
	 */
	private String Status_d;
	private Bundle bundle;
	private String[] Alarm_type;
	private boolean done = true;
	/**
	 * Becomes true once saveAlarm_Detail has settled on a status. Otherwise it stays false, which
	 * selects the last branch in onCreate.
	 */
	private boolean ishttp=false;
	private float surfacViewWidth = 0;  
	private float surfacViewHeight = 0;
	/**
	 * These defaults reach initItem whenever the tally below is skipped or throws: all-zero
	 * colors, zero shares and null names.
	 */
	private int[] color = new int[8];
	private float[] percent = new float[8];
	private String[] names = new String[8];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_chart);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("数据");
		midle_title.setText("报警明细表");
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		 block_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AlarmDetailChart.this.finish();     
			}
		 });
		button_chart = (Button) findViewById(R.id.button_chart);
		// Only button_list gets a click handler; the chart button stays disabled.
		button_chart.setEnabled(false);
		button_list = (Button) findViewById(R.id.button_list);
		MapKeyApplication setstring = (MapKeyApplication)getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		bundle = this.getIntent().getExtras();
		// count sizes Alarm_type and is the denominator of every share; alarms the request returns
		// beyond count are left out.
		count = bundle.getInt("count");
		date_start = bundle.getString("date_start");
		date_end = bundle.getString("date_end");
		button_list.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				try{
					// The last argument makes the dialog cancelable. goAlarmDetail blocks on the
					// network, so it runs on a new thread.
					proDialog = ProgressDialog.show(AlarmDetailChart.this, "切换中", "正在切换...", true, true);
	            	new Thread(new Runnable()
	                {
	                	public void run()
	                	{
	                		goAlarmDetail();
	                		proDialog.dismiss();  
	                	}
	                }).start();}
				catch(Exception e1){
					Toast.makeText(AlarmDetailChart.this, "错误(118)!!", Toast.LENGTH_LONG).show();
				}
			}					  
		});
		
			// Alarm_type must exist before saveAlarm_Detail writes into it. With count 0 it is
			// empty and nothing is stored.
			Alarm_type = new String[count];
			saveAlarm_Detail(clientID,vehicleNum,date_start,date_end);
			if("Success".equals(Status_d)){
				try{
		        	int[] alarmcount = new int[8];
		        	// Each stored type is compared with eight fixed labels. A type matching none,
		        	// such as the "null" placeholder, is counted nowhere, so the eight shares can
		        	// sum below 1. Every slot below count must hold a string; a null slot throws,
		        	// and the empty catch then leaves the arrays at their defaults.
		        	for(int i =0;i<count;i++){
		        		if((Alarm_type[i]).equals("车辆断电")){
		        			alarmcount[0]++;
		        		}
			    		if((Alarm_type[i]).equals("电子围栏入界")){
			    			alarmcount[1]++;
			    		}
			    		if((Alarm_type[i]).equals("车辆劫持")){
			    			alarmcount[2]++;
			    		}
			    		if((Alarm_type[i]).equals("车辆防盗器")){
			    			alarmcount[3]++;
			    		}
			    		if((Alarm_type[i]).equals("车辆低速")){
			    			alarmcount[4]++;
			    		}
			    		if((Alarm_type[i]).equals("车辆超速")){
			    			alarmcount[5]++;
			    		}
			    		if((Alarm_type[i]).equals("电子围栏出界")){
			    			alarmcount[6]++;
			    		}
			    		if((Alarm_type[i]).equals("碰撞报警")){
			    			alarmcount[7]++;
			    		}
		        	}
		        	color = new int[]
					{       
						Color.argb(100, 255, 0, 0),Color.argb(100, 255, 0, 150),Color.argb(100, 132, 0, 255),Color.argb(100, 0, 18, 255),Color.argb(100, 0, 192, 255),Color.argb(100, 0, 255, 48),Color.argb(100, 228, 255, 0),Color.argb(100, 255, 144, 0),
					};//这个是每部分的颜色		
					// Each share is count-relative: 3 alarms of a type out of 10 gives 0.3f. With
					// count 0 every share is 0f/0, which is NaN.
					percent = new float[]
					{
						(float)alarmcount[0]/count,(float)alarmcount[1]/count,(float)alarmcount[2]/count,(float)alarmcount[3]/count,(float)alarmcount[4]/count,(float)alarmcount[5]/count,(float)alarmcount[6]/count,(float)alarmcount[7]/count,
					};	
					// Each label joins the type, its tally and its two-decimal share from
					// getPercent, in the same slot order as color and percent.
					names = new String[]
				   	{	
				   		"车辆断电,数量: "+alarmcount[0]+",占总数"+getPercent(alarmcount[0],count)+"%",
				   		"电子围栏入界,数量: "+alarmcount[1]+",占总数"+getPercent(alarmcount[1],count)+"%",
				   		"车辆劫持,数量: "+alarmcount[2]+",占总数"+getPercent(alarmcount[2],count)+"%",
				   		"车辆防盗器,数量: "+alarmcount[3]+",占总数"+getPercent(alarmcount[3],count)+"%",
				   		"车辆低速,数量: "+alarmcount[4]+",占总数"+getPercent(alarmcount[4],count)+"%",
				   		"车辆超速,数量: "+alarmcount[5]+",占总数"+getPercent(alarmcount[5],count)+"%",
				   		"电子围栏出界,数量: "+alarmcount[6]+",占总数"+getPercent(alarmcount[6],count)+"%",
				   		"碰撞报警,数量: "+alarmcount[7]+",占总数"+getPercent(alarmcount[7],count)+"%",
				   	};
				}
				catch(Exception e3){
					
				}

			}else if("Error".equals(Status_d)){
					Toast.makeText(AlarmDetailChart.this, "没有报警信息!", Toast.LENGTH_LONG).show();
					finish();
			}
			else if("Timeout".equals(Status_d)){
					Toast.makeText(AlarmDetailChart.this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
					finish();
			}
			else if(ishttp == false){
				Toast.makeText(AlarmDetailChart.this, "错误510", Toast.LENGTH_LONG).show();
				finish();
			}
				// initView runs on every path, including right after finish(), because finish()
				// does not end this method.
				initView();
		}

	/**
	 * This Handler is created during construction on the main thread, so a message sent from
	 * goAlarmDetail's worker thread shows its toast on the UI thread.
	 */
	Handler myHandler_item = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(AlarmDetailChart.this, "获取数据异常!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	    
	 /**
	  * Repeats the request rather than reusing the tally. On "Success" it forwards the received
	  * extras to AlarmDetailActivity. Otherwise it posts what=0. Both paths finish this screen.
	  */
	 private void goAlarmDetail(){
		 Message message = new Message();
		 	saveAlarm_Detail(clientID,vehicleNum,date_start,date_end);
	    	if((Status_d).equals("Success")){
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass( this, AlarmDetailActivity.class);
					startActivity(intent);
			    	finish();
	    	}else{
	    		message.what =0;
				myHandler_item.sendMessage(message);
				finish();
	    	}
	}
    /**
     * Truncates the share to two decimals, not rounding it. For 3 of 7: 0.428571 × 10000 =
     * 4285.71, cast to 4285, then / 100.00 gives 42.85.
     */
    public double getPercent(int alarmcount, int count) {  
        double per = (double)alarmcount/count;
        return (int) (per * 10000) / 100.00;  
     }  
	
	/**
	 * The current slice is posted once right away so the label is filled before any change. After
	 * that, the listener posts every later slice the chart reports.
	 */
	public void initView(){
		pieView = (PieView) findViewById(R.id.lotteryView);
		myButton = (MyButton) findViewById(R.id.MyBt);
		textView = (TextView) findViewById(R.id.MyTV);
		myButton.setVisibility(View.GONE);
		initItem();
		Message msg = new Message();
		msg.obj = pieView.getCurrentChartProp();
		handler.sendMessage(msg);
		pieView.setAlarmcount(count);
		pieView.setChartPropChangeListener(new ChartPropChangeListener() {
			@Override
			public void getChartProp(ChartProp chartProp) {
				Message msg = new Message();
				msg.obj = chartProp;
				handler.sendMessage(msg);
			}
		});
		pieView.start();
	}
	
	/**
	 * color, percent and names are indexed by slice position and hold eight entries, so
	 * createCharts must return at most eight props. initPercents is called only after every slice
	 * has its share.
	 */
	public void initItem(){
		ArrayList<ChartProp> acps = pieView.createCharts(8);
		int size = acps.size();
		ChartProp chartProp;
		for(int i = 0; i < size; i++){
			chartProp = acps.get(i);
			chartProp.setColor(color[i]);
			chartProp.setPercent(percent[i]);
			chartProp.setName(names[i]);
		}
		pieView.initPercents();
	}
	
	/**
	 * Each message's obj must be a ChartProp. The slice color goes to myButton even though
	 * initView hides it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ChartProp chartProp = (ChartProp) (msg.obj);
			myButton.setBackgroundPaintColor(chartProp.getColor());
			textView.setText(chartProp.getName());
			textView.setTextColor(Color.WHITE);
		}
	};
	public void onClick(View v) {
	}
	
	/**
	 * Blocking network call. A null reply or a JSON error becomes "Timeout", errcode "1" becomes
	 * "Error", and errcode "0" fills Alarm_type with the first count alarms in reply order. Any
	 * other errcode leaves Status_d and ishttp as they were.
	 */
	public void saveAlarm_Detail(String obj,String vn,String st,String et){
		JSONObject js = JsonGetinfo.saveAlarm_Detail(obj,vn, st, et);
		if(js == null){
			Status_d="Timeout";
			ishttp = true;
		}
		else{
			try {
				if ((js.getString("errcode").trim()).equals("0")) {
					JSONArray ja = js.getJSONArray("Alarm_All"); 
					// Bounded by both lengths so the count-sized Alarm_type is never overrun. A
					// reply shorter than count leaves the tail null.
					for(int i = 0;i<ja.length() && i<count;i++){
						JSONObject item = ja.getJSONObject(i);
						try{
							Alarm_type[i] = item.getString("Alarmtype");
						}catch(Exception e){
							// An item without "Alarmtype" stores the literal "null", which matches
							// none of the eight labels.
							Alarm_type[i] = "null";
						}
					}					
					Status_d = "Success";
					ishttp = true;
				} 
				else if (((js.getString("errcode").trim()).equals("1"))) {
					Status_d = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {  
				Status_d="Timeout";
				ishttp = true;
			}  
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate always reaches initView, so pieView is set before the first onResume.
		pieView.rotateEnable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pieView != null) pieView.rotateDisable();
	}
    /**
     * The view's layout params must be FrameLayout.LayoutParams, or the cast throws
     * ClassCastException.
     */
    private void mySetMargins(View view, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParam.setMargins(left, top, right, bottom);
    }
    
    /**
     * Returns the declared width, which can be MATCH_PARENT or WRAP_CONTENT rather than a pixel
     * size.
     */
    private int myGetWidth(View view) {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) view.getLayoutParams();
        return layoutParam.width;
    }
}
