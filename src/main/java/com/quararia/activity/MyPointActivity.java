/*
 * Fetches the driving score for the current client and vehicle, then shows the total and the
 * detail values. onCreate takes both ids from the application object, binds the views, shows a
 * progress dialog and starts a worker thread that calls setPoint. setPoint runs getMyPoint, which
 * fills the score and text fields from the JSONObject returned by JsonGetinfo.getPoint and sets
 * Status and ishttp. setPoint then posts a code to myHandler_item, which either shows a toast or
 * sums the scores into the views.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 驾驶评分
 * @FileName: MyPointActivity.java 
 * @ClassName: MyPointActivity
 *
 */
public class MyPointActivity extends Activity {
	//驾驶评分控件
	private TextView point;
	//注册时间
	private TextView registration_date;
	//报警次数
	private TextView alarmtimes;
	//定位时间
	private TextView location_date;
	//正常定位
	private TextView normal_locate;
	//车速
	private TextView speed;
	//总里程
	private TextView totalMile;
	private String vehicleNum;
	private String clientID;
	private ProgressDialog proDialog;
	private String _point="";
	private String _datetime="";// 记录时间
	private String _gpstime = "";// 定位时间
	private String _speed = "";// 车速
	private String _mile = "";// 里程
	private String _alarm = "";// 报警次数
	private String _loc = "";// 定位

	/**
	 * Written by getMyPoint and read by setPoint on the same worker thread. Status stays null when
	 * errcode is neither "0" nor "1".
	 */
	private String Status;
	private boolean ishttp=false;

	// 分数
	private int score20 = 0;
	private int score25 = 0;
	private int score15 = 0;
	private int score30 = 0;
	private int score10 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.driving_score);
	    MapKeyApplication getstring = (MapKeyApplication)getApplicationContext();
		clientID = getstring.getClientID();
		vehicleNum = getstring.getCarNum();
		
	    TextView title=(TextView)findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title=(TextView)findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("行程");
		midle_title.setText("驾驶评分");
		LinearLayout block_back=(LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		
		registration_date=(TextView) findViewById(R.id.registration_date);
		alarmtimes=(TextView) findViewById(R.id.alarmtimes);
		location_date=(TextView) findViewById(R.id.location_date);
		normal_locate=(TextView) findViewById(R.id.normal_locate);
		speed=(TextView) findViewById(R.id.speed);
		totalMile=(TextView) findViewById(R.id.Totalmileage);
		point=(TextView) findViewById(R.id.point);
		//弹出进度条
		proDialog = ProgressDialog.show(MyPointActivity.this, "获取中", "正在获取分数...请稍后...", true, true);
    	// Runs the fetch off the main thread. Its outcome reaches the UI only through
    	// myHandler_item, and the dialog is dismissed after setPoint returns.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				//获取驾驶评分
				setPoint(clientID, vehicleNum);
				proDialog.dismiss();
			}
		}).start();
	}
	
	
	
	/**
	 * 获取评分并通知界面处理结果
	 */
    private void setPoint(String tapClientID,String tapvehicleNum) {
    	getMyPoint(tapClientID, tapvehicleNum);
    	
    	
    	// Codes: 3 means success, 0 a server error, and 1 a null response or a parse failure. Code
    	// 2 is sent when errcode was something else, which leaves Status null and ishttp false.
    	Message message = new Message();
    	if("Success".equals(Status)){
			//显示评分
    		message.what=3;
    		myHandler_item.sendMessage(message);
	    }else if("Error".equals(Status)){
	    	message.what=0;
			myHandler_item.sendMessage(message);
	    }else if("Timeout".equals(Status)){
	    	message.what=1;
			myHandler_item.sendMessage(message);
	    }else if(!ishttp){
	    	message.what=2;
			myHandler_item.sendMessage(message);
	    }
    	
    }
	
	
	

	/**
	 * 得到分数
	 */
	public void getMyPoint(String obj, String vn) {
		// A null response counts as "Timeout". Any JSON error below also lands in the outer catch
		// as "Timeout", for example a missing errcode or a result array with fewer than five
		// items. Fields already read before the error keep their new values.
		JSONObject js = JsonGetinfo.getPoint(obj, vn);
		if (js == null) {
			Status = "Timeout";
			ishttp = true;
		} else {
			try {
				
				if (js.getString("errcode").trim().equals("0")) {
					_datetime = js.getString("datetime");
					JSONArray ja = js.getJSONArray("result");
					// Items are read by fixed index: 0 gives the GPS time, 1 the speed, 2 the
					// mileage, 3 the alarm count and 4 the location flag, each with its own score.
					// A missing or non-int score becomes 0 and a missing value becomes "", so one
					// bad field does not stop the rest.
					JSONObject item = ja.getJSONObject(0);
					try {
						score20 = item.getInt("score");
					} catch (Exception e) {
						score20 = 0;
					}
					try {
						_gpstime = item.getString("value");
					} catch (Exception e) {
						_gpstime = "";
					}
					JSONObject item1 = ja.getJSONObject(1);
					try {
						score25 = item1.getInt("score");
					} catch (Exception e) {
						score25 = 0;
					}
					try {
						_speed = item1.getString("value");
					} catch (Exception e) {
						_speed = "";
					}
					JSONObject item2 = ja.getJSONObject(2);
					try {
						score15 = item2.getInt("score");
					} catch (Exception e) {
						score15 = 0;
					}
					try {
						_mile = item2.getString("value");
					} catch (Exception e) {
						_mile = "";
					}
					JSONObject item3 = ja.getJSONObject(3);
					try {
						score30 = item3.getInt("score");
					} catch (Exception e) {
						score30 = 0;
					}
					try {
						_alarm = item3.getString("value");
					} catch (Exception e) {
						_alarm = "";
					}
					JSONObject item4 = ja.getJSONObject(4);
					try {
						score10 = item4.getInt("score");
					} catch (Exception e) {
						score10 = 0;
					}
					try {
						_loc = item4.getString("value");
					} catch (Exception e) {
						_loc = "";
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

	
	/**
	 * 处理获取到的服务器数据
	 */
	Handler myHandler_item = new Handler() {
		// Created as a field while the activity is built on the main thread, so handleMessage runs
		// there and may update the views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MyPointActivity.this, "获取失败!", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(MyPointActivity.this, "未连接网络,获取失败!", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(MyPointActivity.this, "错误000", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// culPoint must run before setText, because setText shows _point.
				culPoint();
				setText();
				break;
			}
			super.handleMessage(msg);
		}
	};

		/**
		 * @Title: setText 
		 * @Description: 显示评分数据
		 */
	private void setText() {
		point.setText(_point);
		registration_date.setText(formatDate(_datetime));
		location_date.setText(formatDate(_gpstime));
		speed.setText(_speed);
		totalMile.setText(_mile+"公里");
		alarmtimes.setText(_alarm);
		// "1" shows 是 and "0" shows 否; any other value leaves the field blank.
		if (_loc.equals("1")) {
			normal_locate.setText("是");
		} else if (_loc.equals("0")) {
			normal_locate.setText("否");
		} else {
			normal_locate.setText("");
		}
		
	}

		/**
		 * @Title: culPoint 
		 * @Description: 计算评分
		 */
		private void culPoint() {
			// Plain sum with no weighting or cap; for example, 18 + 25 + 10 + 30 + 10 gives "93".
			int total = (score20 + score25 + score15 + score30 + score10);
			_point=String.valueOf(total);
		}
		
		/**
		 * @Title: formatDate
		 * @Description: 处理时间
		 * @param date
		 * @return String 返回类型
		 */
		public String formatDate(String date) {
			// Keeps minute precision, because parse(String) ignores text past the pattern, so
			// seconds are dropped. On a ParseException it prints the trace and returns the input
			// unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date dateparse = sdf.parse(date);
				date = sdf.format(dateparse);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}

}
