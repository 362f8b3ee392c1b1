/*
 * Shows a weather forecast for the device's current city. onCreate binds the views and calls
 * getWeather, which starts the Baidu location client. Each location fix triggers a reverse
 * geocode, and that callback extracts the city name, starts a worker thread running
 * Thread_weather, and posts Thread_noti on the main thread. The worker fetches and parses the
 * forecast into this activity's fields and sets done and Status. Thread_noti polls done every 100
 * ms, then calls showWeather to fill the header and list. onDestroy releases the location client
 * and geocoder and removes pending callbacks.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.funtion.JsonGetinfo;
import com.quararia.tools.SetImageViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity {
	private GeoCoder mSearch_add = null;
	private LocationClient mLocClient;
	/**
	 * Only the first fix sets nowPoint, so later fixes reverse-geocode that same first point.
	 */
	private boolean isFirstLoc = true;
	private MyLocationListenner myListener = new MyLocationListenner();
	private LatLng nowPoint;
	/**
	 * An empty city means no city was resolved, and Thread_weather then skips the fetch and
	 * reports "Error".
	 */
	private String city = "";
	private ListView ls_weather;
	/**
	 * Holds forecast days 1 onward (today is excluded). It is built on the worker thread and
	 * handed to the adapter in showWeather.
	 */
	private ArrayList<WeatherData> ls_weatherData;
	private TextView tv_city;
	private TextView tv_temperature;
	private TextView tv_weather;
	private TextView tv_date;
	private ImageView iv_day;
	private String weather = null;
	private String nowTem = null;
	private String temperature = null;
	private String wind = null;
	private String dayPictureUrl;
	private String date;
	/**
	 * Set by the worker thread at the end of every outcome, and polled by Thread_noti on the main
	 * thread.
	 */
	private boolean done = false;
	private String weatherTomorrow;
	private String weatherAfter;
	/**
	 * Holds "Success", "Error" or "Timeout". Starting from null, any outcome other than "Success"
	 * leaves the views unfilled.
	 */
	private String Status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		// The title views live inside the included top_til layout, so they are looked up through
		// it.
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("服务");
		midle_title.setText("天气预报");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ls_weather = (ListView) findViewById(R.id.ls_weather);
		tv_city = (TextView) findViewById(R.id.city);
		tv_temperature = (TextView) findViewById(R.id.temperature);
		tv_weather = (TextView) findViewById(R.id.weather);
		tv_date = (TextView) findViewById(R.id.date);
		iv_day = (ImageView) findViewById(R.id.day);
		// Views are bound before this call because showWeather writes to them once the
		// asynchronous chain finishes.
		getWeather();

	}

	/**
	 * Starts GPS location in bd09ll coordinates and installs the reverse geocode listener that
	 * carries the chain on to the weather fetch.
	 */
	private void getWeather() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		mSearch_add = GeoCoder.newInstance();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		option.setCoorType("bd09ll"); // 设置坐标类型

		mLocClient.setLocOption(option);
		mLocClient.start();
		listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null) {
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {

					}
				}
			}

			// On a null or failed result, this releases the geocoder and location client and shows
			// a toast, but execution still reaches the try block below. Any exception there leaves
			// city empty, so the worker reports "Error".
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					mSearch_add.destroy();
					mLocClient.stop();
					Toast.makeText(WeatherActivity.this, "定位失败!",
							Toast.LENGTH_LONG).show();
				}
				try {

					if (result.getAddressDetail().city.equals("")) {
						city = "";
					} else {
						city = result.getAddressDetail().city;
					}

				} catch (Exception e) {
					city = "";
				}
				// The fetch runs on a new thread, off the main thread. Thread_noti is posted to
				// the main handler so the views are updated only on the UI thread.
				new Thread(Thread_weather).start();
				handler_noti.post(Thread_noti);
				// Stopping the client here ends further fixes, so normally one lookup drives one
				// fetch.
				mLocClient.stop();

			}
		};
		mSearch_add.setOnGetGeoCodeResultListener(listener);

	}

	Handler handler_weather = new Handler();

	/**
	 * Runs on the thread started in the geocode callback. With no city, it marks the result as
	 * "Error" without any network call.
	 */
	Runnable Thread_weather = new Runnable() {
		@Override
		public void run() {

			if (!city.equals("")) {
				getWeatherjson(city);
			} else {
				done = true;
				Status = "Error";

			}

		}
	};

	/**
	 * Fetches JSON through JsonGetinfo.getWeather; a null reply becomes "Timeout". When error is
	 * "0", results[0].weather_data is read: element 0 is today, and elements 1 and 2 give tomorrow
	 * and the day after. For example, four elements yield three list rows.
	 */
	public void getWeatherjson(String city) {
		ls_weatherData = new ArrayList<WeatherData>();
		JSONObject js = JsonGetinfo.getWeather(city);
		if (js == null) {
			Status = "Timeout";
			done = true;
		} else {
			try {
				if (js.getString("error").trim().equals("0")) {

					JSONArray weather_data = js.getJSONArray("results")
							.getJSONObject(0).getJSONArray("weather_data");
					// Each of today's fields falls back to "" on its own if missing, so one absent
					// key does not abort the parse.
					JSONObject today = weather_data.getJSONObject(0);
					try {
						weather = today.getString("weather");
					} catch (JSONException e2) {
						weather = "";
					}
					try {
						dayPictureUrl = today.getString("dayPictureUrl");
					} catch (JSONException e1) {
						dayPictureUrl = "";
					}
					try {
						date = today.getString("date");
					} catch (JSONException e1) {
						date = "";
					}
					try {
						nowTem = today.getString("data");
					} catch (JSONException e1) {
						nowTem = "";
					}
					try {
						temperature = today.getString("temperature");
					} catch (JSONException e1) {
						temperature = "";
					}
					try {
						wind = today.getString("wind");
					} catch (JSONException e1) {
						wind = "";
					}

					// getJSONObject(1) and (2) throw when fewer than three days arrive. The outer
					// catch then sets "Timeout".
					JSONObject jsonObject = weather_data.getJSONObject(1);
					try {
						weatherTomorrow = jsonObject.getString("weather");
					} catch (JSONException e2) {
						weatherTomorrow = "";
					}
					JSONObject jsonObject1 = weather_data.getJSONObject(2);
					try {
						weatherAfter = jsonObject1.getString("weather");
					} catch (JSONException e2) {
						weatherAfter = "";
					}
					// The loop starts at 1 so today, shown in the header, is not repeated. Here a
					// missing key throws to the outer catch instead of defaulting.
					for (int i = 1; i < weather_data.length(); i++) {
						WeatherData wd = new WeatherData();
						JSONObject jsonObject2 = weather_data.getJSONObject(i);
						wd.setWeather(jsonObject2.getString("weather"));
						wd.setTemperature(jsonObject2.getString("temperature"));
						wd.setWind(jsonObject2.getString("wind"));
						wd.setDayPictureUrl(jsonObject2
								.getString("dayPictureUrl"));
						wd.setNightPictureUrl(jsonObject2
								.getString("nightPictureUrl"));
						wd.setDate(jsonObject2.getString("date"));
						ls_weatherData.add(wd);
					}
					Status = "Success";
					done = true;
				} else {
					// Checks status "-3", then error "-2". Any other code keeps the prior Status
					// while done still becomes true.
					if (js.getString("status").trim().equals("-3")) {
						Status = "Error";
					} else if (js.getString("error").trim().equals("-2")) {
						Status = "Error";
					}
					done = true;
				}

			} catch (JSONException e) {
				Status = "Timeout";
				done = true;
			}
		}
	}

	Handler handler_noti = new Handler();

	/**
	 * Re-posts itself every 100 ms until done is true. It then calls showWeather once and clears
	 * its pending callbacks.
	 */
	Runnable Thread_noti = new Runnable() {
		@Override
		public void run() {
			if (done) {
				showWeather();
				handler_weather.removeCallbacks(Thread_weather);
				handler_noti.removeCallbacks(Thread_noti);

			} else {
				handler_noti.postDelayed(Thread_noti, 100);

			}

		}
	};

	private OnGetGeoCoderResultListener listener;

	/**
	 * Turns each location fix into a reverse geocode request whose result arrives in the listener
	 * set in getWeather.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				nowPoint = new LatLng(location.getLatitude(),
						location.getLongitude());
			}
			// Because nowPoint is fixed at the first fix, repeated calls query the same
			// coordinates.
			mSearch_add.reverseGeoCode(new ReverseGeoCodeOption()
					.location(nowPoint));
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Rows are inflated from weather_listitem in getView, not from the resource id passed to the
	 * constructor. Count and items come straight from weatherlist.
	 */
	private class WeatherAdapter extends ArrayAdapter {
		private LayoutInflater layoutInflater = null;
		private List<WeatherData> weatherlist;

		public WeatherAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = LayoutInflater.from(context);
			weatherlist = objects;
		}

		// 控件的缓冲工具类
		private class ViewHolder {
			private TextView weather, wind, temperature, date;
			private ImageView day, night;
		}

		@Override
		public int getCount() {

			return weatherlist.size();
		}

		@Override
		public Object getItem(int position) {
			return weatherlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView reuses the ViewHolder stored in its tag, avoiding repeated
		 * findViewById calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 自定义视图
			ViewHolder listViewHolder = null;
			if (convertView == null) {

				// 获取weather_listitem布局文件的视图
				convertView = layoutInflater.inflate(
						R.layout.weather_listitem, null);

				listViewHolder = new ViewHolder();
				// 获取控件对象

				listViewHolder.weather = (TextView) convertView
						.findViewById(R.id.weather);
				listViewHolder.wind = (TextView) convertView
						.findViewById(R.id.wind);
				listViewHolder.temperature = (TextView) convertView
						.findViewById(R.id.temperature);
				listViewHolder.day = (ImageView) convertView
						.findViewById(R.id.day);
				listViewHolder.night = (ImageView) convertView
						.findViewById(R.id.night);
				listViewHolder.date = (TextView) convertView
						.findViewById(R.id.date);
				// 设置控件集到convertView

				convertView.setTag(listViewHolder);
			} else {

				listViewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			listViewHolder.weather.setText(weatherlist.get(position)
					.getWeather());
			listViewHolder.wind.setText(weatherlist.get(position).getWind());
			listViewHolder.temperature.setText(weatherlist.get(position)
					.getTemperature());
			listViewHolder.date.setText(weatherlist.get(position).getDate());
			// Day and night icons are loaded from the forecast's URLs through SetImageViewUtil.
			SetImageViewUtil.setImageToImageView(listViewHolder.day,
					weatherlist.get(position).getDayPictureUrl());
			SetImageViewUtil.setImageToImageView(listViewHolder.night,
					weatherlist.get(position).getNightPictureUrl());
			return convertView;
		}
	}

	/**
	 * One forecast day, with every field stored as the string taken from the JSON.
	 */
	private class WeatherData {
		String weather;
		String temperature;
		String wind;
		String date;
		String nightPictureUrl;
		String dayPictureUrl;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getWeather() {
			return weather;
		}

		public void setWeather(String weather) {
			this.weather = weather;
		}

		public String getDayPictureUrl() {
			return dayPictureUrl;
		}

		public void setDayPictureUrl(String dayPictureUrl) {
			this.dayPictureUrl = dayPictureUrl;
		}

		public String getNightPictureUrl() {
			return nightPictureUrl;
		}

		public void setNightPictureUrl(String nightPictureUrl) {
			this.nightPictureUrl = nightPictureUrl;
		}

		public String getWind() {
			return wind;
		}

		public void setWind(String wind) {
			this.wind = wind;
		}

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

	}

	/**
	 * Runs on the main thread from Thread_noti. On anything but "Success" it only logs. Otherwise
	 * it fills the header with today's values and attaches the list adapter.
	 */
	private void showWeather() {
		if (!"Success".equals(Status)) {
			System.out.println("天气获取json失败");
		} else {
			tv_city.setText(city);
			tv_temperature.setText(temperature);
			
			tv_weather.setText(weather);
			tv_date.setText(date);

			SetImageViewUtil.setImageToImageView(iv_day,
					dayPictureUrl);
			WeatherAdapter weatherAdapter = new WeatherAdapter(
					WeatherActivity.this, R.layout.main, ls_weatherData);
			ls_weather.setAdapter(weatherAdapter);
		}
	}

	/**
	 * Releases the geocoder and location client and removes pending polls, so Thread_noti does not
	 * run after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		mSearch_add.destroy();
		mLocClient.stop();
		handler_weather.removeCallbacks(Thread_weather);
		handler_noti.removeCallbacks(Thread_noti);
		super.onDestroy();
	}
}
