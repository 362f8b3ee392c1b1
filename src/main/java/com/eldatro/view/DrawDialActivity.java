/*
 * Shows a vehicle's OBD readings passed in the launching intent, then keeps them current by
 * polling the server. onCreate copies the extras into static fields and schedules mThread_new on
 * the main-thread handler. Each run calls getOBD, which overwrites those fields from the JSON
 * reply and sets Status and ishttp; the runnable then shows a toast on failure and posts itself
 * again. The loop runs while isRunning is true, and onDestroy ends it by clearing the flag and
 * removing the pending callback.
 */
package com.eldatro.view;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawDialActivity extends Activity{
    
	Bundle bundle;
	
    public String objectid;
     	
    /**
     * Readings are static, so they are shared through the class rather than held per instance;
     * each is first set from the intent and then replaced by every successful poll.
     */
    public static String updatetime;
    public static double vol;
    public static double rpm;
    public static double speed;
    public static double throttle;
    public static double engine_load;
    public static double temp;
    public static double instant_oil;
    public static double avg_oil;
    public static double mil;
    public static double total_mil;
    public static double cur_oil;
    public static double total_oil;
    public static double error_num;
    public static double speed_up;
    public static double speed_down;
    public String errorcode;
    /**
     * Result of the last getOBD call: "Success", "Error", "Timeout", or null when errcode was
     * neither "0" nor "1".
     */
    private String Status;
    private TextView code;
    private boolean isRunning;
    /**
     * Set true once getOBD has received any reply or handled a timeout, and never reset to false,
     * so the generic failure toast can only appear before that first happens.
     */
    private boolean ishttp=false;

    public String error_code= "";
    
    Handler handler = new Handler();
    
    Runnable mThread_new = new Runnable() {
		public void run() {
			if (isRunning) {				
				getOBD(objectid);
				if(!"Success".equals(Status)){					
					if("Error".equals(Status)){
						Toast.makeText(DrawDialActivity.this, "没有OBD数据!", Toast.LENGTH_LONG).show();
					}else if("Timeout".equals(Status)){
						Toast.makeText(DrawDialActivity.this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
					}else
					if(!ishttp){
						Toast.makeText(DrawDialActivity.this, "请求失败100 !", Toast.LENGTH_LONG).show();
					}
				}
				// Posts itself again 15000 ms later whether or not the poll succeeded, so polling
				// repeats every 15 seconds until isRunning is false.
				handler.postDelayed(mThread_new, 1000*15);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obd_view);

		View top_til = findViewById(R.id.top_til);
		LinearLayout block_back = (LinearLayout) top_til
				.findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DrawDialActivity.this.finish();
			}
		});
     
		
	    bundle = this.getIntent().getExtras();
     	
     	// Extras are read without a null check, so the activity must be started with an extras
     	// bundle; a missing double comes back as 0.0 and a missing string as null.
     	objectid = bundle.getString("objectid");
     	
     	updatetime = bundle.getString("updatetime");
		vol = bundle.getDouble("vol");
		rpm = bundle.getDouble("rpm");
		speed = bundle.getDouble("speed");
		throttle = bundle.getDouble("throttle");
		engine_load = bundle.getDouble("engine_load");
		temp = bundle.getDouble("temp");
		instant_oil = bundle.getDouble("instant_oil");
		avg_oil = bundle.getDouble("avg_oil");
		mil = bundle.getDouble("mil");
		total_mil = bundle.getDouble("total_mil");
		cur_oil = bundle.getDouble("cur_oil");
		total_oil = bundle.getDouble("total_oil");
		error_num = bundle.getDouble("error_num");
		speed_up = bundle.getDouble("speed_up");
		speed_down = bundle.getDouble("speed_down");
		error_code = bundle.getString("error_code");
     	isRunning = true;
    	// The first poll runs 1500 ms after creation; later ones follow the 15 s delay set inside
    	// the runnable.
    	handler.postDelayed(mThread_new, 1500);
    }

 private void getOBD(String obj){
		
		// Cleared first so that a reply with an unrecognised errcode leaves Status null instead of
		// keeping the previous result.
		Status= null;
		JSONObject js = JsonGetinfo.getOBD(obj);
		
		// A null result from JsonGetinfo.getOBD is treated as a network timeout.
		if (js == null) {
			Status = "Timeout";
			ishttp=true;
		} else {

			try {
				// errcode is trimmed before comparison, so " 0 " counts as success; a missing
				// errcode throws JSONException and is handled as Timeout below.
				if (js.getString("errcode").trim().equals("0")) {
					// Each field is read in its own try, so one missing or non-numeric key resets
					// only that value (to 0, or to the text "null" for updatetime) while the rest
					// still update.
					try {
						updatetime =  js.getString("updatetime");
					} catch (Exception e) {
						updatetime = "null";
					}
					
					try {
						vol =  js.getDouble("vol");
					} catch (Exception e) {
						vol = 0;
					}
					
					try {
						rpm =  js.getDouble("rpm");
					} catch (Exception e) {
						rpm = 0;
					}
					
					try {
						speed=  js.getDouble("speed");
					} catch (Exception e) {
						speed = 0;
					}
					
					try {
						throttle =  js.getDouble("throttle");
					} catch (Exception e) {
						throttle = 0;
					}
					
					try {
						engine_load =  js.getDouble("engine_load");
					} catch (Exception e) {
						engine_load = 0;
					}
					
					try {
						temp =  js.getDouble("temp");
					} catch (Exception e) {
						temp = 0;
					}
					
					try {
						instant_oil =  js.getDouble("instant_oil");
					} catch (Exception e) {
						instant_oil = 0;
					}
					
					try {
						avg_oil =  js.getDouble("avg_oil");
					} catch (Exception e) {
						avg_oil = 0;
					}	
					
					try {
						mil =  js.getDouble("mil");
					} catch (Exception e) {
						mil = 0;
					}	
					
					try {
						total_mil =  js.getDouble("total_mil");
					} catch (Exception e) {
						total_mil = 0;
					}
					
					try {
						cur_oil =  js.getDouble("cur_oil");
					} catch (Exception e) {
						cur_oil = 0;
					}
					
					try {
						total_oil =  js.getDouble("total_oil");
					} catch (Exception e) {
						total_oil = 0;
					}
					
					try {
						error_num =  js.getDouble("error_num");
					} catch (Exception e) {
						error_num = 0;
					}
					
					try {
						speed_up =  js.getDouble("speed_up");
					} catch (Exception e) {
						speed_up = 0;
					}
					
					try {
						speed_down =  js.getDouble("speed_down");
					} catch (Exception e) {
						speed_down = 0;
					}	
					// Falls back to an empty string, the same as the field's initial value.
					try {
						error_code =  js.getString("error_code");
					} catch (Exception e) {
						error_code = "";
					}	
					
					ishttp = true;
					Status= "Success";
				} else if(js.getString("errcode").trim().equals("1")){
						Status = "Error";	
						ishttp = true;
				}
			} catch (JSONException e) {
				Status = "Timeout";
				ishttp = true;
			}
		}
	}	
	
	@Override
	 protected void onDestroy()   
	 {  
		 super.onDestroy(); 
		 // Both steps are needed to stop the loop: removeCallbacks drops the queued post, and the
		 // cleared flag makes any run that still executes skip both polling and posting again.
		 isRunning = false;
		 handler.removeCallbacks(mThread_new);
	 }     
}
