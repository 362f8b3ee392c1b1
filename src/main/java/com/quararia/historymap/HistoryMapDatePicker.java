/*
 * Lets the user pick a time range, which defaults to the last hour, and checks that it runs
 * forward and spans at most about 24 hours. It then asks the server through
 * JsonGetinfo.saveHistory_All how many trace points exist in that range. saveHistory_All_Count
 * writes its outcome into the shared Status, count and ishttp fields. The search click handler
 * reads those fields right after that synchronous call and either opens HistoryMapActivity with
 * the range and count or shows a toast. Both time fields are read-only and change only through a
 * MyDateTimePickerDialog that opens when they are touched.
 */
package com.quararia.historymap;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class HistoryMapDatePicker extends Activity implements View.OnTouchListener{
	
	private EditText starttime,endtime;
	private Button button_search,button_cancle;
	private String initDateTime,vehType;
	/**
	 * After saveHistory_All_Count, Status is Success, Error or Timeout, or it stays null when the
	 * server's errcode is neither 0 nor 1.
	 */
	private String Status,date_start_map,date_end_map,clientID,vehicleNum;
	private int count;
	/**
	 * Set true once a reply has been classified and never reset, so after the first classified
	 * reply the fallback failure toast no longer appears in this activity.
	 */
	private boolean ishttp=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_datetimepicker);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		// The launching intent must carry a vehType extra; it picks the back-button label here and
		// is forwarded to HistoryMapActivity.
		vehType=this.getIntent().getExtras().getString("vehType");
		if(vehType.equals("人")){
			title.setText("返回");
		}else{
			title.setText("行程");
		}		
		midle_title.setText("历史轨迹");	
		LinearLayout block_back=(LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID=setstring.getClientID();
		vehicleNum=setstring.getCarNum();		
		Date currentTime = new Date();
		// The default range is the hour ending now, so a current time of 10:15 gives 09:15 to
		// 10:15.
		Date startDay=new Date(currentTime.getTime()-1*60*60*1000);
		// Minute precision, the same pattern the search handler parses with, so the default texts
		// round-trip.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");	  
		final String dateString = formatter.format(currentTime);
		final String startString= formatter.format(startDay);

		starttime = (EditText) findViewById(R.id.datetime_start);
		endtime = (EditText) findViewById(R.id.datetime_end);
		button_search =(Button)findViewById(R.id.button_search);
		starttime.setText(startString);
		endtime.setText(dateString);
		starttime.setOnTouchListener(this);
		endtime.setOnTouchListener(this);
		// With no key listener and no focus, the text changes only through the picker dialog,
		// which keeps it in the parseable format.
		starttime.setKeyListener(null);
		starttime.setFocusable(false);
		endtime.setKeyListener(null);		
		endtime.setFocusable(false);
		button_search.setOnClickListener(new View.OnClickListener()
		{   
			public void onClick(View v) {
				try{
					date_start_map=starttime.getText().toString();
					date_end_map=endtime.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");		          
					Date get_start=sdf.parse(date_start_map);
					Date get_end=sdf.parse(date_end_map);
					// Integer division truncates to whole hours, so a 24 h 59 min gap gives 24 and
					// passes, while a 25 h gap gives 25 and is rejected.
					if(((get_end.getTime()-get_start.getTime())/(1*60*60*1000))>24){
						Toast.makeText(HistoryMapDatePicker.this, "时间间隔必须在24小时之内!", Toast.LENGTH_LONG).show();
					}else if(get_end.getTime()>get_start.getTime()){
						Status = null;
						// A synchronous network call that fills Status, count and ishttp before
						// the checks below read them.
						saveHistory_All_Count(clientID,vehicleNum, date_start_map, date_end_map);
						// An errcode other than 0 or 1 leaves Status null, so no earlier search's
						// result is reused.
						if("Success".equals(Status)){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("date_start_map", date_start_map);
							bundle.putString("date_end_map", date_end_map);
							bundle.putInt("count", count);
							bundle.putString("vehType", vehType);
							intent.putExtras(bundle);
							intent.setClass(HistoryMapDatePicker.this, HistoryMapActivity.class);
							startActivity(intent);
						}else if("Error".equals(Status)){						
							Toast.makeText(HistoryMapDatePicker.this, "没有轨迹信息!", Toast.LENGTH_LONG).show();
						}else if("Timeout".equals(Status)){						
							Toast.makeText(HistoryMapDatePicker.this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
						}else if(!ishttp){
							Toast.makeText(HistoryMapDatePicker.this, "请求失败200!", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(HistoryMapDatePicker.this, "时间输入有误", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Toast.makeText(HistoryMapDatePicker.this, "错误101", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final View mView=v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MyDateTimePickerDialog mDTDialog = new MyDateTimePickerDialog(
					HistoryMapDatePicker.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Zero padding keeps the "yyyy-MM-dd HH:mm" shape, so hour 9 and
							// minute 7 become "09:07".
							String date = "" + year + "-"
									+ addzero(monthOfYear) + "-"
									+ addzero(dayOfMonth) + " "
									+ addzero(hour) + ":"
									+ addzero(minute);
							try {
								if (mView.getId() == R.id.datetime_start) {
									starttime.setText(date);
								} else if (mView.getId() == R.id.datetime_end) {
									endtime.setText(date);
								}
							} catch (Exception e) {
								Toast.makeText(HistoryMapDatePicker.this, "时间错误", Toast.LENGTH_LONG).show();
							}
						}
					});
			mDTDialog.show();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Pads values below 10 with a leading zero, so 7 becomes "07" while 12 stays "12".
	 */
	private String addzero(int daym) {
		String num="";
		if (daym < 10) {
			num = "0" + daym;
		} else {
			num =  String.valueOf(daym);
		}
		return num;
	}

	/**
	 * A null reply maps to Timeout. Errcode 0 stores the length of LonLat_All in count and sets
	 * Success. Errcode 1 sets Error. A missing errcode or LonLat_All throws JSONException, which
	 * also maps to Timeout. Any other errcode changes nothing.
	 */
	public void saveHistory_All_Count(String clientId,String vehNum,String startTime,String endTime){
		JSONObject js=JsonGetinfo.saveHistory_All(clientId, vehNum,startTime,endTime);
		if (js == null) {
			Status = "Timeout";
			ishttp=true;
		}else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					JSONArray ja=js.getJSONArray("LonLat_All");
					count=ja.length();
					ishttp=true;
					Status = "Success";					
				}else if(js.getString("errcode").trim().equals("1")) {
					Status = "Error";
					ishttp=true;
				}				
			} catch (JSONException e) {
				Status = "Timeout";
				ishttp=true;
			}
		}
	}
}
