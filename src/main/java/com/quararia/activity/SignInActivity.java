/*
 * Shows the user's monthly sign-in progress and records at most one sign-in per day for the client
 * and default vehicle held by MapKeyApplication. On start, initData runs on a worker thread, fills
 * the point, streak and date fields from JsonOtherInfo.GetSignInImg and then sends message 0 so
 * handler calls showSignStatus on the main thread. Tapping the sign-in button reads the last
 * record, lets addupSignIn work out the new points and streak and send them through
 * JsonOtherInfo.AddupSignIn, and then starts initData again so the screen shows the stored values.
 * The worker thread and the main thread both write the point fields and Status_d.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonOtherInfo;
import com.common.funtion.MapKeyApplication;
import com.ui.component.SpringProgressView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SignInActivity extends Activity {

	/**
	 * Last sign-in date as "yyyy-MM-dd", or empty when the server holds none; showSignStatus
	 * parses it to decide whether today is already signed.
	 */
	private String updateTime;
	private int inputPoint; // 经验值输入值
	private int totalPoint; // 总经验值
	private int serialDay; // 连续签到天数
	/**
	 * Progress toward the monthly cap of 450 used in showSignStatus; only GetSignInImg sets it.
	 */
	private int monthBounds; // 月当前进度
	/**
	 * Holds "Success", "Error" or "Timeout" from the last request; handler refreshes the views
	 * only after "Success".
	 */
	private String Status_d; // 判断网络
	private boolean ishttp = false;// 判断网络

	// 控件
	private SpringProgressView sign_progress;
	private TextView tv;
	private TextView tv_percent;
	private TextView tv_inputPoint;
	private TextView tv_totalPoint;
	private TextView tv_serialDay;
	private TextView tv_issign;
	private SpringProgressView signProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signin);
		
		TextView barTextCenter = (TextView)this.findViewById(R.id.top_til).findViewById(R.id.midle_title);
		barTextCenter.setText("签到");

		sign_progress = (SpringProgressView) findViewById(R.id.sign_progress);
		tv_percent = (TextView) findViewById(R.id.percent);

		tv_issign = (TextView) findViewById(R.id.tv_issigned);
		tv_totalPoint = (TextView) findViewById(R.id.totalPoint);
		tv_inputPoint = (TextView) findViewById(R.id.inputPoint);
		tv_serialDay = (TextView) findViewById(R.id.serialDay);

		// 显示签到当前进度
		new Thread(initData).start();

		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    });
		
		
		View sigin = findViewById(R.id.signinbutton);
		sigin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}

		});
	}

	private void signIn() {
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		String clientID = setstring.getClientID(); // 客户编号
		String vehicleNum = setstring.getCarNum(); // 默认车辆的车牌号

		// 写入当天的签到记录并获取签到进度
		GetSignInImgAndSignIn(clientID, vehicleNum);
		// Re-reads progress on a worker thread after the upload, so the views show the server's
		// stored totals rather than the values computed locally.
		new Thread(initData).start();
	}

	/**
	 * Runs off the main thread, so it only fills fields and leaves all view changes to handler.
	 */
	Runnable initData = new Runnable() {
		public void run() {

			// 读取当前进度
			MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
			String clientID = setstring.getClientID(); // 客户编号
			String vehicleNum = setstring.getCarNum(); // 默认车辆的车牌号

			GetSignInImg(clientID, vehicleNum);
			// Sent even when the request failed; the handler checks Status_d before touching any
			// view.
			handler.sendEmptyMessage(0);
		}
	};

	// 自定义handler
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// On "Timeout" or "Error" the views keep whatever they showed before.
				if (Status_d == "Success") {
					showSignStatus();
				}
				break;
			}
		}
	};

	// 写入签到记录
	public void GetSignInImgAndSignIn(String objectid, String vehicle) {

		// Uses the same read request as GetSignInImg; on errcode 0 the record passes on to
		// addupSignIn, which makes the upload.
		JSONObject js = JsonOtherInfo.GetSignInImg(objectid, vehicle);
		if (js == null) {
			Status_d = "Timeout";
			ishttp = true;
		} else {
			try {
				// 返回成功
				if (js.getString("errcode").trim().equals("0")) {

					inputPoint = js.getInt("inputPoint");
					totalPoint = js.getInt("totalPoint");
					serialDay = js.getInt("serialDay");
					updateTime = js.getString("updateTime");

					// Nothing is uploaded if the read times out, returns errcode 1, or returns any
					// other errcode, which also leaves Status_d unchanged.
					addupSignIn(objectid, vehicle, inputPoint, totalPoint,
							serialDay, updateTime);

					Status_d = "Success";
					ishttp = true;
				} else if (js.getString("errcode").trim().equals("1")) {
					Status_d = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				// A reply missing one of the expected keys is treated like no reply.
				Status_d = "Timeout";
				ishttp = true;
			}
		}
	}

	/**
	 * The parameters hide the fields of the same name, so the values changed here are only sent to
	 * the server; the fields are refreshed by the initData run that follows.
	 */
	public void addupSignIn(String objectid, String vehicle, int inputPoint,
			int totalPoint, int serialDay, String updateTime) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date datetime = new Date();
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(datetime);
		// Default of two days ago, used when there is no earlier sign-in date.
		calendar.add(Calendar.DATE, -2);
		datetime = calendar.getTime();

		try {
			// An empty updateTime keeps the two-days-ago default, so daysBetween is 2, which
			// counts as a broken streak and resets serialDay to 0.
			if (!updateTime.equals("")) {
				datetime = sdf.parse(updateTime);
			}

			// 返回当前时间
			Date nowDate = new Date();

			// 返回当日时间与上次签到日期时间差值
			int daysBetween = daysBetween(datetime, nowDate);

			// 判断当天是否签到
			boolean isSign = (daysBetween == 0) ? true : false;

			// A daysBetween of 0 means the last record is from today, so nothing is sent.
			if (isSign) {
				Toast.makeText(this, "你当天已经签到,不能重复签到", Toast.LENGTH_SHORT).show();
			} else {

				// Example: last sign-in yesterday with serialDay 6 gives 7; a gap of two or more
				// days resets the streak to 0.
				if (daysBetween == 1) {
					serialDay++;
				} else if (daysBetween > 1) {
					serialDay = 0;
				}

				// A first sign-in (totalPoint 0) starts the total at 30 and awards 20, giving a
				// total of 50; later days award 10.
				if (totalPoint == 0) {
					totalPoint = 30;
					inputPoint = 20;
				} else {
					inputPoint = 10;
				}

				// Bonus of 50 when the streak reaches 7, 37, 67 and so on. Example: serialDay 7
				// with a non-zero total gives 10 + 50 = 60 points.
				if (serialDay % 30 == 7) {
					inputPoint = inputPoint + 50;
				}
				// Bonus of 100 at streaks of 30, 60 and so on; the non-zero check stops a streak
				// that was just reset to 0 from getting it.
				if (serialDay != 0 && serialDay % 30 == 0) {
					inputPoint = inputPoint + 100;
				}

				totalPoint = totalPoint + inputPoint; // 总经验值

				// Today's date is sent as the new updateTime, so a second tap on the same day
				// finds daysBetween 0.
				JSONObject js = JsonOtherInfo.AddupSignIn(objectid, vehicle,
						Integer.toString(inputPoint),
						Integer.toString(totalPoint),
						Integer.toString(serialDay), sdf.format(nowDate));

				// A null reply is reported as a lost connection.
				if (js == null) {
					Status_d = "Timeout";
					ishttp = true;
					// 处理：未连接网络 ?
					Toast.makeText(this, "未连接网络?,请求失败!", Toast.LENGTH_LONG)
							.show();

				} else {
					try {
						// 返回成功
						if (js.getString("errcode").trim()
								.equals("0")) {

							Status_d = "Success";
							ishttp = true;

							Toast.makeText(this, "签到成功", Toast.LENGTH_LONG)
									.show();

						} else if (js.getString("errcode").trim().equals("1")) {
							Status_d = "Error";
							ishttp = true;

							Toast.makeText(this, "签到失败!", Toast.LENGTH_LONG)
									.show();

						} else {

							if (!ishttp) {
								Toast.makeText(this, "错误510", Toast.LENGTH_LONG)
										.show();
							}
						}
					} catch (JSONException e) {
						Status_d = "Timeout";
						ishttp = true;
					}
				}
			}
		} catch (ParseException e) {
			// An updateTime that does not match "yyyy-MM-dd" ends the method here with no upload
			// and no toast.
			e.printStackTrace();
		}
	}

	// 读取签到进度
	public void GetSignInImg(String objectid, String vehicle) {
		// Unlike GetSignInImgAndSignIn, this also reads monthBounds, which the progress bar and
		// percentage need.
		JSONObject js = JsonOtherInfo.GetSignInImg(objectid, vehicle);

		if (js == null) {
			Status_d = "Timeout";
			ishttp = true;
		} else {
			try {
				// 返回成功
				if (js.getString("errcode").trim().equals("0")) {

					inputPoint = js.getInt("inputPoint");
					totalPoint = js.getInt("totalPoint");
					serialDay = js.getInt("serialDay");
					updateTime = js.getString("updateTime");
					monthBounds = js.getInt("monthBounds");

					Status_d = "Success";
					ishttp = true;
				} else if (js.getString("errcode").trim().equals("1")) {
					Status_d = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_d = "Timeout";
				ishttp = true;
			}
		}
	}

	/**
	 * Fills the progress bar and, for a day not yet signed, shows a preview of the points a
	 * sign-in would award, using the same rules as addupSignIn but without saving anything.
	 */
	private void showSignStatus() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date datetime = new Date();

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(datetime);
		calendar.add(Calendar.DATE, -2);
		datetime = calendar.getTime();

		final int totalMonthBounds = 450; // 每月进度上限

		// Example: monthBounds 225 gives 225 / 450 = 0.5, shown as "50%"; the cast to int drops
		// any fraction.
		float scale = (float) monthBounds / totalMonthBounds;
		String total = ((int) (scale * 100)) + "%";

		tv_percent.setText(total);

		sign_progress.setMaxCount(totalMonthBounds);
		sign_progress.setCurrentCount(monthBounds);

		try {
			// Same two-days-ago default as addupSignIn when there is no earlier date.
			if (!updateTime.equals("")) {
				datetime = sdf.parse(updateTime);
			}

			// 返回当前时间
			Date nowDate = new Date();

			// 返回当日时间与上次签到日期时间差值
			int daysBetween = daysBetween(datetime, nowDate);

			// 判断当天是否签到
			boolean isSign = (daysBetween == 0) ? true : false;

			// Already signed today: shows the stored values from the server unchanged.
			if (isSign) {
				tv_issign.setText("天,今天已经签到领取");
				tv_inputPoint.setText(Integer.toString(inputPoint));
				tv_totalPoint.setText(Integer.toString(totalPoint));
				tv_serialDay.setText(Integer.toString(serialDay));
			} else {
				tv_issign.setText("天,今天签到领取");

				// These assignments change the fields, so the preview values stay in memory until
				// the next GetSignInImg overwrites them.
				if (totalPoint == 0) {
					totalPoint = 30;
					inputPoint = 20;
				} else {
					inputPoint = 10;
				}

				// The preview uses serialDay + 1 because the streak has not yet grown, and gives a
				// bonus only when yesterday was signed. Example: serialDay 6 and daysBetween 1
				// give 10 + 50 = 60.
				if ((serialDay + 1) % 30 == 7 && daysBetween == 1) {
					inputPoint = inputPoint + 50;
				}
				// Example: serialDay 29 and daysBetween 1 make the next streak 30, so 10 + 100 =
				// 110 is shown.
				if (serialDay != 0 && (serialDay + 1) % 30 == 0
						&& daysBetween == 1) {
					inputPoint = inputPoint + 100;
				}

				tv_inputPoint.setText(Integer.toString(inputPoint));
				tv_totalPoint.setText(Integer.toString(totalPoint));
				tv_serialDay.setText(Integer.toString(serialDay));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts whole calendar days from smdate to bdate. Formatting to "yyyy-MM-dd" and parsing back
	 * sets both dates to local midnight, so 23:59 yesterday and 00:01 today give 1, not 0. The
	 * millisecond difference is divided by 86,400,000 and truncated toward zero; a result outside
	 * the int range makes Integer.parseInt throw NumberFormatException.
	 */
	public static int daysBetween(Date smdate, Date bdate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * 字符串的日期格式的计算
	 */
	public static int daysBetween(String smdate, String bdate)
			throws ParseException {
		// The strings must already be "yyyy-MM-dd" (trailing text is ignored by parse); a value
		// that cannot be parsed throws ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(smdate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(bdate));
		long time2 = cal.getTimeInMillis();
		// Example: "2-01" to "2-03" of the same year is 172,800,000 ms, which gives 2 days.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}
}
