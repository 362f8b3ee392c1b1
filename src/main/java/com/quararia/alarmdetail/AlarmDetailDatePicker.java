/*
 * Lets the user choose a start and end time, defaulting to the last hour, and checks that the end
 * is later than the start. The search button then counts the alarms for the client and vehicle
 * held in the application context on a worker thread. If there are at most 1000 and the status is
 * "Success", it opens AlarmDetailChart with the range and count. Other outcomes post a code to
 * myHandler_item, which shows a toast on the UI thread. Touching either time field opens a
 * date-time picker that writes the formatted value back.
 */
package com.quararia.alarmdetail;

import SWZ.MobileService.R;
import SWZ.MobileService.SwzLoginActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.ui.component.MyDateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmDetailDatePicker extends Activity implements View.OnTouchListener,ComponentCallbacks{
	private EditText starttime;
	private EditText endtime;
	private Button button_search;
	private String date_start;
	private String date_end;
	private String clientID;
	private String vehicleNum;
	SwzLoginActivity spa = new SwzLoginActivity();
	/**
	 * Set only by saveAlarm_Detail_Count, to "Success", "Error" or "Timeout". It is null before
	 * any reply with a known errcode.
	 */
	private String Status_dc;
	/**
	 * The length of the returned alarm array. AlarmDetailChart receives it as the "count" extra
	 * and uses it as both its array size and the denominator of every share.
	 */
	private int count;
	private boolean ishttp = false;
	private ProgressDialog proDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_datetimepicker);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("数据");
		midle_title.setText("报警明细表");
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		 block_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AlarmDetailDatePicker.this.finish();     
			}
		 });
		MapKeyApplication setstring = (MapKeyApplication)getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		Date currentTime = new Date();
        // The default start is one hour (3,600,000 ms) before now.
        Date startDay = new Date(currentTime.getTime()-(60*60*1000));
        // This pattern must match the one used to parse the fields in the search handler, and the
        // text built in onTouch.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(currentTime);
        String startString = formatter.format(startDay);
        starttime = (EditText)findViewById(R.id.datetime_start);
        endtime = (EditText)findViewById(R.id.datetime_end);
        button_search = (Button)findViewById(R.id.button_search);
		starttime.setText(startString);
		endtime.setText(dateString);
		starttime.setOnTouchListener(this);
		endtime.setOnTouchListener(this);
		// With no key listener and no focus, the fields can only change through the picker opened
		// in onTouch.
		starttime.setKeyListener(null);
		starttime.setFocusable(false);
		endtime.setKeyListener(null);
		endtime.setFocusable(false);
		// Setting a listener again replaces the identical one set above.
		block_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AlarmDetailDatePicker.this.finish();     
			}
		 });
		button_search.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				try {
					  date_start = starttime.getText().toString();
					  date_end = endtime.getText().toString();
				      //日期转化  
				      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
				      Date get_start = sdf.parse(date_start);     
				      Date get_end = sdf.parse(date_end);
				      // The end must be strictly later, so equal times are rejected. Text that
				      // fails to parse falls to the outer catch.
				      if (get_end.getTime()>get_start.getTime()){  
				    	  try{
				    		  proDialog = ProgressDialog.show(AlarmDetailDatePicker.this, "查找中", "正在查找报警信息...请稍后...", true, true);
				    		  // The count request blocks, so it runs off the UI thread. Results
				    		  // come back as toasts through myHandler_item.
				    		  new Thread(new Runnable()
				    		  {
				    			  public void run()
				    			  {
				    				  showalarm();
				    				  proDialog.dismiss();
				    			  }
				    		  }).start();
				    	  }
				    	  catch(Exception e){
				    		  Toast.makeText(AlarmDetailDatePicker.this, "没有报警信息!!", Toast.LENGTH_LONG).show();
				    	  }
				       
				           }else{  
				        	   Toast.makeText(AlarmDetailDatePicker.this, "时间输入有误", Toast.LENGTH_LONG).show();
				           }  

				   	} catch (Exception e) {
				   		Toast.makeText(AlarmDetailDatePicker.this, "没有报警信息!", Toast.LENGTH_LONG).show();
				   	}
			}					  
		});
	}
	private void showalarm(){
		try{
			saveAlarm_Detail_Count(clientID,vehicleNum,date_start,date_end);
			Message message =new Message();
			// The cap is checked before the status: 1000 alarms pass and 1001 gives what=3 with no
			// navigation.
			if(count>1000){
				message.what =3;
				myHandler_item.sendMessage(message);
			}
			else if ((Status_dc).equals("Success")) {
			Intent intent = new Intent();
			Bundle bundle =new Bundle();
			bundle.putString("date_start", date_start);
			bundle.putString("date_end", date_end);
			bundle.putInt("count", count);
			intent.putExtras(bundle);
			intent.setClass( this, AlarmDetailChart.class);
			startActivity(intent);
			} else if (((Status_dc).equals("Error"))) {
				message.what =0;
				myHandler_item.sendMessage(message);
			}
			else if ((Status_dc).equals("Timeout")) {
				message.what =1;
				myHandler_item.sendMessage(message);
			}
			else if(ishttp == false){
				message.what =2;
				myHandler_item.sendMessage(message);
			}
		}
		catch(Exception e1){
			
		}
	}
    
	/**
	 * Codes: 0 means no alarms (errcode "1"), 1 means no reply or bad JSON, 2 means an unknown
	 * errcode, and 3 means too many alarms. The Handler is bound to the main thread, where the
	 * field is initialized.
	 */
	Handler myHandler_item = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(AlarmDetailDatePicker.this, "没有报警信息!", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(AlarmDetailDatePicker.this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(AlarmDetailDatePicker.this, "请求失败000", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(AlarmDetailDatePicker.this, "报警数太多!请缩短搜索范围", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_DOWN. Returning true consumes every touch event on the field.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
	            @Override
	            public void onDateTimeSet(int year, int monthOfYear,int dayOfMonth, int hour, int minute) { 
	            	// Each part is zero-padded so the text fits "yyyy-MM-dd HH:mm". For example,
	            	// hour 9 and minute 5 become "09:05".
	            	String monthflag = addzero(monthOfYear);
	            	String dayflag = addzero(dayOfMonth);
	            	String hourflag = addzero(hour);
	            	String minuteflag = addzero(minute);
	            	String date = new StringBuilder().append(year).append("-").append(monthflag).append("-").append(dayflag).append(" ").append(hourflag).append(":").append(minuteflag).toString();
	            		try{
		            		// The touched view's id decides which field receives the picked value.
		            		if(v.getId()==R.id.datetime_start)
		            			starttime.setText(date);
		            		else if(v.getId()==R.id.datetime_end)
		            			endtime.setText(date);
	            		}
	            		catch(Exception e){
	            			Toast.makeText(AlarmDetailDatePicker.this, "时间错误", Toast.LENGTH_LONG).show();
	                	}
	            }
	        }).show();
      }
        return true;
	}
	/**
	 * Values below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
	 */
	private String addzero(int daym){
		String num;
		if (daym<10)
			num = "0"+daym;
		else
			num = String.valueOf(daym);
    	return num;
	}
	@Override
	public void onConfigurationChanged(Configuration arg) {
		
	}
	@Override
	public void onLowMemory() {
		// Asks the runtime for a garbage collection when the system reports low memory.
		Runtime.getRuntime().gc();
	}
	/**
	 * Sends the same request as AlarmDetailChart.saveAlarm_Detail but keeps only the array length.
	 * A null reply or a JSONException gives "Timeout", and errcode "1" gives "Error". Any other
	 * errcode leaves Status_dc, ishttp and count as they were.
	 */
	public void saveAlarm_Detail_Count(String obj,String vn,String st,String et){
		JSONObject js = JsonGetinfo.saveAlarm_Detail(obj,vn, st, et);
		if(js == null){
			Status_dc="Timeout";
			ishttp = true;
		}
		else{
			try {
				if ((js.getString("errcode").trim()).equals("0")) {
					JSONArray ja = js.getJSONArray("Alarm_All"); 
					count = ja.length();
					Status_dc = "Success";
					ishttp = true;
				} else if (((js.getString("errcode").trim()).equals("1"))) {
					Status_dc = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {  
				Status_dc="Timeout";
				ishttp = true;
			}  
		}
	}
}
