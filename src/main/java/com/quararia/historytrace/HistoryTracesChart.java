/*
 * Shows a vehicle's speed as a line chart, one hour of the chosen range at a time. onCreate reads
 * the range and point count from the intent extras and sizes the per-point arrays from that count.
 * It then loads the first hour through nextHistory and draws it with showChart. The back and next
 * buttons move the window one hour through lastHistory or nextHistory, and each of those calls
 * saveHistory_All, which refills GPStime, Speed and Mileage and sets count and Status_all for
 * showChart to read. The list button fetches the whole range on a worker thread and opens
 * HistoryTracesActivity on success.
 */
package com.quararia.historytrace;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.achartengine.GraphUtils;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表绘制
 *
 */

@SuppressLint("SimpleDateFormat")
public class HistoryTracesChart extends Activity {
	private Button button_chart,button_list, lasthour, nexthour;
	private LinearLayout layout;
	private Intent intent;
	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private GraphicalView charView;
	String tracecount;
	private List<HashMap<String, String>> speedList = new ArrayList<HashMap<String, String>>();

	private Map<String, String> apeedMap;
	private ProgressDialog proDialog;
	private String Status_all;
	private boolean ishttp = false;
	/**
	 * date_start and date_end bound the whole range chosen in the picker; every hour window stays
	 * inside them.
	 */
	private String date_start, date_end, clientID, vehicleNum;
	private Bundle bundle;
	/**
	 * Starts as the picker's point count for the whole range and sizes the arrays; saveHistory_All
	 * then lowers it to the points in the current window.
	 */
	private int count;
	/**
	 * count is still 0 when these initializers run, so onCreate replaces GPStime, Speed, Mileage,
	 * hour and miniute once count is known.
	 */
	private String[] GPStime = new String[count];
	private String[] Rcvtime = new String[count];
	private String[] Speed = new String[count];
	private String[] Mileage = new String[count];
	private String[] hour = new String[count];
	private String[] miniute = new String[count];
	/**
	 * Start of the next hour window to fetch; "" means nothing has been loaded yet.
	 */
	private String nexttime = "";
	private String last;
	/**
	 * Start of the window now shown, and the end of the window one back step would fetch.
	 */
	private String lasttime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_chart);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("历史轨迹");
		midle_title.setText("轨迹明细表");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);

		block_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		button_chart = (Button) findViewById(R.id.button_chart);
		button_chart.setEnabled(false);

		button_list = (Button) findViewById(R.id.button_list);
		layout = (LinearLayout) findViewById(R.id.chart);
		lasthour = (Button) findViewById(R.id.lasthour);
		nexthour = (Button) findViewById(R.id.nexthour);

		// 传递参数
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();

		bundle = getIntent().getExtras();// 得到传过来的bundle
		// The number of points the picker found for the whole range, an upper bound for any one
		// hour inside it.
		count = bundle.getInt("count");
		date_start = bundle.getString("date_start_map");
		date_end = bundle.getString("date_end_map");
		tracecount = String.valueOf(count);

		button_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {

					// ★★★★★★★跳转数据处理,等待进度条★★★★★★★★★★★★

					proDialog = ProgressDialog.show(HistoryTracesChart.this,
							"查找中", "正在切换...", true, true);
					// The fetch runs off the UI thread, and failure reaches the user through
					// myHandler_item.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// ★★★★★★★网络加载★★★★★★★★★★★★
							goHiatoryTraces();
							proDialog.dismiss();
						}
					}).start();

				} catch (Exception e) {
					Toast.makeText(HistoryTracesChart.this, "错误(116)!!",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// Sized to the full-range count so that saveHistory_All, which caps count at
		// GPStime.length, never writes past the end.
		GPStime = new String[count];
		Speed = new String[count];
		Mileage = new String[count];
		hour = new String[count];
		miniute = new String[count];

		if (nexttime.equals("")) {
			nexttime = date_start;
		}

		// The first hour is fetched here; false means the range ends within it, so there is
		// nothing left to step forward into.
		if (!nextHistory(nexttime)) {
			nexthour.setEnabled(false);
		}

		// The first window starts at date_start, so there is no earlier hour to go back to.
		lasthour.setEnabled(false);

		showChart();

		lasthour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nexthour.setEnabled(true);
				if (lasttime.equals("")) {
					lasttime = date_start;
				}
				if (!lastHistory(lasttime)) {
					lasthour.setEnabled(false);
				}
				showChart();
			}
		});

		nexthour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lasthour.setEnabled(true);
				if (nexttime.equals("")) {
					nexttime = date_start;
				}
				if (!nextHistory(nexttime)) {
					nexthour.setEnabled(false);
				}
				showChart();
			}
		});
	}

	// Handle用于更改UI
	Handler myHandler_item = new Handler() {
		// Posted from the worker thread in goHiatoryTraces, so the Toast is shown on the thread
		// that owns this handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(HistoryTracesChart.this, "获取数据异常!",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取轨迹列表
	private void goHiatoryTraces() {
		// 通过JsonGetInfo获取JSON
		Message message = new Message();// 申明
		// Cleared first so that a reply with an errcode other than 0 or 1, which leaves Status_all
		// untouched, ends in the failure branch.
		Status_all = null;
		saveHistory_All(clientID, vehicleNum, date_start, date_end);
		if ("Success".equals(Status_all)) {
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(HistoryTracesChart.this, HistoryTracesActivity.class);
			this.startActivity(intent);
			finish();
		} else {
			message.what = 0;
			myHandler_item.sendMessage(message);// 传递
			finish();
		}
	}

	private void gethour() {
		for (int i = 0; i < count; i++) {
			// GPSTime begins in "yyyy-MM-dd HH:mm" form; for "yyyy-MM-dd 14:05" this gives hour
			// "14" and minute "05". A shorter value (the "null" of a missing time) is kept whole.
			boolean timed = GPStime[i].length() >= 16;
			hour[i] = timed ? GPStime[i].substring(11, 13) : GPStime[i];
			miniute[i] = timed ? GPStime[i].substring(14, 16) : GPStime[i];
		}
	}

	private void setOnClickListener(OnClickListener onClickListener) {
	}

	private void showChart() {

		// Success and Error fall through to drawing; Error has set count to 0, so an empty chart
		// is drawn. A null status when ishttp is already true also draws, using the data still
		// held.
		if ("Success".equals(Status_all)) {
			// 将服务器得到的数据展示在页面上
			speedList.clear();
			try {

				// Builds one map per point that holds its speed string; speedList is cleared first
				// so that the previous window's points do not remain.
				for (int i = 0; i < count; ++i) {
					apeedMap = new HashMap<String, String>();
					apeedMap.put("speed", Speed[i]);
					speedList.add((HashMap<String, String>) apeedMap);
				}
			} catch (Exception e) {
			}

		} else if ("Timeout".equals(Status_all)) {
			Toast.makeText(HistoryTracesChart.this, "未连接网络,请求失败!",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		} else if ("Error".equals(Status_all)) {
			Toast.makeText(HistoryTracesChart.this, "没有轨迹数据!",
					Toast.LENGTH_SHORT).show();
		} else if (ishttp == false) {
			Toast.makeText(HistoryTracesChart.this, "请求失败530!", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		// Labels must be rebuilt from the current GPStime values before drawing.
		gethour();
		GraphUtils.getInstance();
		charView = (GraphicalView) GraphUtils.getLineChartView(HistoryTracesChart.this,
				speedList, "速度", count, hour, miniute);
		// The old chart view is removed so that only one chart shows.
		layout.removeAllViews();
		layout.addView(charView);
		
	}
	

	/**
	 * With next at 10:00 and date_end at 10:40, the step end 11:00 is not before 10:40, so 10:00
	 * to 10:40 is fetched and false is returned; with date_end at 12:00, 10:00 to 11:00 is fetched
	 * and true is returned.
	 */
	private boolean nextHistory(String next){
		boolean ishaveAction = true;
		String time = next;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date start = sdf.parse(time);
			Calendar setStartTime = Calendar.getInstance();
			setStartTime.setTime(start);
			setStartTime.add(Calendar.HOUR_OF_DAY, 1);
			Date st = setStartTime.getTime();
			String nextnexttime = sdf.format(st);

			if (timeCompare(nextnexttime, date_end)) {
				saveHistory_All(clientID, vehicleNum, time, nextnexttime);
				// nexttime must move on while lasttime takes the old start, so the back button
				// then fetches the hour before this window.
				nexttime = nextnexttime; /* 这里必须注意先后 */
				lasttime = time;
			} else {
				saveHistory_All(clientID, vehicleNum, time, date_end);
				ishaveAction = false;
				lasttime = time;
			}

		} catch (ParseException e) {
			System.out.println(e);
			ishaveAction = false;
		}
		return ishaveAction;
	}

	/**
	 * With last at 10:00 and date_start at 09:00, 09:00 is not after date_start, so 09:00 to 10:00
	 * is fetched and false is returned; with date_start at 08:00, the same window is fetched and
	 * true is returned.
	 */
	private boolean lastHistory(String last){
		boolean ishaveAction = false;
		String time = last;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date start = sdf.parse(time);
			Calendar setStartTime = Calendar.getInstance();
			setStartTime.setTime(start);
			setStartTime.add(Calendar.HOUR_OF_DAY, -1);
			Date st = setStartTime.getTime();
			String lastlasttime = sdf.format(st);

			if (timeCompare(date_start, lastlasttime)) {
				saveHistory_All(clientID, vehicleNum, lastlasttime, last);
				ishaveAction = true;
				// After stepping back, the next forward step starts at the end of the window now
				// shown.
				nexttime = last;
				lasttime = lastlasttime;
			} else {
				saveHistory_All(clientID, vehicleNum, date_start, last);
				nexttime = last;
			}

		} catch (ParseException e) {
			System.out.println(e);
		}
		return ishaveAction;
	}

	/* 时间对比函数 */
	private boolean timeCompare(String nextnext, String end) {
		boolean isok = false;
		int c = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar st = Calendar.getInstance();
			Calendar en = Calendar.getInstance();
			st.setTime(sdf.parse(nextnext));
			en.setTime(sdf.parse(end));
			c = st.compareTo(en);
		} catch (ParseException e) {
			System.out.println(e);
		}
		if (c != 0 && c < 0) {
			isok = true;
		}
		return (isok);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Restores the series and renderer stored in onSaveInstanceState under the same keys.
		mSeries = (CategorySeries) savedState.getSerializable("current_series");
		mRenderer = (DefaultRenderer) savedState
				.getSerializable("current_renderer");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("current_series", mSeries);
		outState.putSerializable("current_renderer", mRenderer);
	}

	/**
	 * Sets Status_all to "Timeout" on no reply or malformed JSON, to "Success" with the arrays
	 * filled on errcode 0, and to "Error" with count 0 on errcode 1. Any other errcode changes
	 * neither Status_all nor ishttp.
	 */
	public void saveHistory_All(String obj, String vn, String st, String et) {
		// 接口请求参数
		JSONObject js;
		js = JsonGetinfo.saveHistory_All(obj, vn, st, et);
		if (js == null) {
			// 请求超时
			Status_all = "Timeout";
			ishttp = true;
		} else {
			// 数据处理
			try {
				if (js.getString("errcode").trim().equals("0")) {
					JSONArray ja;
					ja = js.getJSONArray("LonLat_All");
					// count becomes the number of points in this response, at most the arrays'
					// size (the count passed in); showChart and gethour loop over this value.
					count = Math.min(ja.length(), GPStime.length);
					for (int i = 0; i < count; i++) {
						JSONObject item = ja.getJSONObject(i);
						try {
							GPStime[i] = item.getString("GPSTime");
						} catch (Exception e) {
							// A missing field is stored as the string "null"; gethour keeps it
							// whole because it is shorter than 16 characters.
							GPStime[i] = "null";
						}
						try {
							Speed[i] = item.getString("Speed");
						} catch (Exception e) {
							Speed[i] = "null";
						}
						try {
							Mileage[i] = item.getString("Mileage");
						} catch (Exception e) {
							Mileage[i] = "null";
						}
						System.out.println(GPStime[i] + "*********" + Speed[i]);
					}
					ishttp = true;
					Status_all = "Success";
					return;
				} else if (js.getString("errcode").trim().equals("1")) {
					// No points in this window: the chart shows none.
					count = 0;
					Status_all = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_all = "Timeout";
				ishttp = true;
			}
		}

	}

}
