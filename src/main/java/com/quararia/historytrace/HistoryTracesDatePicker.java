/*
 * Lets the user pick a start and end time, checks the span, and asks the server how many track
 * points fall inside it. The time fields accept no typing: a touch opens a date-time dialog, which
 * writes zero-padded "yyyy-MM-dd HH:mm" text. On a valid span with data, it opens
 * HistoryTracesChart with the start, the end and the point count. saveHistory_All_Count sets
 * Status_count and count, and the search click handler reads them straight after the call.
 */
package com.quararia.historytrace;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.ui.component.MyDateTimePickerDialog;
import com.ui.component.MyDateTimePickerDialog.OnDateTimeSetListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期选择组件，相应选择该车辆的历史轨迹
 */

/*
 * 判断代码结构：   
 * 1.如果日期选择存在异常（如格式不正确，结束时间小于开始等等）
 * 2.如果时间跨度大于24小时
 * 3.如果开始肯结束没有记录
 * 4.如果请求错误 
 */
public class HistoryTracesDatePicker extends Activity implements
		OnTouchListener { /* 实现点击该控件处会弹出组件 */
	private EditText starttime, endtime;
	private String date_start, date_end, clientID, vehicleNum;
	private Button button_search, button_cancle;
	private String Status_count;
	private boolean ishttp = false;
	/**
	 * The number of points in the searched range, passed on as the size of the chart's arrays.
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_datetimepicker);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("行程");
		midle_title.setText("轨迹明细表");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);

		block_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();

		Date currentTime = new Date();

		// The default start is one hour before now.
		Date startDay = new Date(currentTime.getTime() - 1000 * 60 * 60);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(currentTime);
		String startString = formatter.format(startDay);


		starttime = (EditText) findViewById(R.id.datetime_start);
		endtime = (EditText) findViewById(R.id.datetime_end);

		button_search = (Button) findViewById(R.id.button_search);

		/* 赋予默认值 */
		starttime.setText(startString);
		endtime.setText(dateString);

		starttime.setOnTouchListener(this);
		endtime.setOnTouchListener(this);

		// With no key listener and no focus, the text can only be changed through the dialog
		// opened in onTouch.
		starttime.setKeyListener(null);
		starttime.setFocusable(false);
		endtime.setKeyListener(null);
		endtime.setFocusable(false);

		block_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		button_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					date_start = starttime.getText().toString();
					date_end = endtime.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					Date get_start = sdf.parse(date_start);
					Date get_end = sdf.parse(date_end);
					// The hour division truncates, so a span of 24 h 59 min counts as 24 and
					// passes, while 25 h is rejected.
					if ((get_end.getTime() - get_start.getTime()) / (1000 * 60 * 60) > 24) {
						Toast.makeText(HistoryTracesDatePicker.this,
								"时间间隔必须在24小时之内!", Toast.LENGTH_LONG).show();
					} else if (get_end.getTime() > get_start.getTime()) {

						// Cleared first so that a status left over from an earlier search cannot
						// send the user to the chart.
						Status_count = null;
						saveHistory_All_Count(clientID, vehicleNum, date_start,
								date_end);

						if ("Success".equals(Status_count)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();// 创建Bundle对象
							bundle.putString("date_start_map", date_start);
							bundle.putString("date_end_map", date_end);
							// The chart activity sizes its per-point arrays from this value.
							bundle.putInt("count", count);
							intent.putExtras(bundle);// 放入Bundle
							intent.setClass(HistoryTracesDatePicker.this,
									HistoryTracesChart.class);
							startActivity(intent);
						} else if ("Error".equals(Status_count)) {
							Toast.makeText(HistoryTracesDatePicker.this,
									"没有轨迹信息!", Toast.LENGTH_LONG).show();
						} else if ("Timeout".equals(Status_count)) {
							Toast.makeText(HistoryTracesDatePicker.this,
									"未连接网络,请求失败!", Toast.LENGTH_LONG).show();
						} else if (ishttp == false) {
							Toast.makeText(HistoryTracesDatePicker.this,
									"请求失败531!", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(HistoryTracesDatePicker.this, "时间输入有误",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(HistoryTracesDatePicker.this, "错误",
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	// 不足两位时补零
	private String addzero(int daym) {
		String num;
		if (daym < 10) {
			num = 0 + "" + daym;
		} else {
			num = String.valueOf(daym);
		}

		return num;
	}

	/* 点击获取时间的核心 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {

		// The dialog opens only on ACTION_DOWN, so each touch opens one dialog; returning true
		// consumes every event for the field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MyDateTimePickerDialog dateTimePicKDialog = new MyDateTimePickerDialog(
					HistoryTracesDatePicker.this, new OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minute) {

							String month = addzero(monthOfYear);
							String day = addzero(dayOfMonth);
							String hour = addzero(hourOfDay);
							String mnte = addzero(minute);
							String date = year + "-" + month + "-" + day
									+ " " + hour + ":" + mnte;

							/* 对用户操作进行整合逻辑 */
							try {
								// v is the touched field, which decides whether the start or the
								// end text is replaced.
								if (v.getId() == R.id.datetime_start) {
									starttime.setText(date);
								} else if (v.getId() == R.id.datetime_end) {
									endtime.setText(date);
								}
							} catch (Exception e) {
								Toast.makeText(HistoryTracesDatePicker.this,
										"时间错误", Toast.LENGTH_LONG).show();
							}

						}
					});
			dateTimePicKDialog.show();
		}
		return true;
	}

	// 获取轨迹记录数
	public void saveHistory_All_Count(String obj, String vn, String st,
			String et) {
		// 接口请求参数
		JSONObject js;
		js = JsonGetinfo.saveHistory_All(obj, vn, st, et);
		if (js == null) {
			// 请求超时
			Status_count = "Timeout";
			ishttp = true;// 声明已经请求过网络不必再次返回错误
		} else {
			// 数据处理
			try {
				if (js.getString("errcode").trim().equals("0")) {
					JSONArray ja;
					ja = js.getJSONArray("LonLat_All");
					count = ja.length();
					ishttp = true;
					Status_count = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {

					Status_count = "Error";
					ishttp = true;

				}
			} catch (JSONException e) {
				Status_count = "Timeout";
				ishttp = true;
			}
		}
	}

}
