/*
 * Loads and saves a stored date and an interval in days for one vehicle. On creation the date
 * field starts at the current time, and a worker thread reads the client id and vehicle number
 * from the application object, fetches the stored values through GetMaintain and signals the
 * handler, which fills the fields only on success. The save button normalizes the typed date,
 * sends it with the interval through SetMaintainInfo, toasts the status and dismisses the dialog.
 * The ids set by the worker thread are the ones each save sends.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.funtion.JsonOtherInfo;
import com.common.funtion.MapKeyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMaintainDialog extends Dialog implements
		android.view.View.OnTouchListener, android.view.View.OnClickListener {

	private EditText et_datetime;
	private EditText et_interval;
	private Button bt_save;

	public ArrayList<String> spentList;
	public ClickListenerInterface clickListenerInterface;
	private String clientID;
	private String vehicleNum;

	private String Status_d;
	private Context context;
	private boolean ishttp = false;

	private int mIntervalDays;
	private String maintainTime;
	private String maintainStatus;

	@SuppressWarnings("rawtypes")
	private ArrayAdapter<String> arrayAdapter;

	public RefreshListener refreshListener;

	/**
	 * Stores the ids onClick later sends, then fetches, and posts message 0 only after GetMaintain
	 * has set maintainStatus.
	 */
	Runnable initData = new Runnable() {

		@Override
		public void run() {
			MapKeyApplication getstring = ((MapKeyApplication) context
					.getApplicationContext());
			clientID = getstring.getClientID();
			vehicleNum = getstring.getCarNum();

			// 车辆设置
			GetMaintain(clientID, vehicleNum);
			handler.sendEmptyMessage(0);
		}

	};

	/**
	 * Bound by the no-argument constructor to the looper of the thread building the dialog, so the
	 * EditTexts are updated there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Error, Timeout and a still-null status leave the current time and the layout's
				// interval text in place.
				if ("Error".equals(maintainStatus)
						|| "Timeout".equals(maintainStatus)) {

				} else if ("Success".equals(maintainStatus)) {
					et_datetime.setText(maintainTime);
					et_interval.setText(Integer.toString(mIntervalDays));
				}
				break;
			}
		}
	};

	public interface ClickListenerInterface {
		void Cancel();

	}

	/**
	 * 刷新界面接口
	 */
	public interface RefreshListener {
		void refresh();
	}

	public MyMaintainDialog(Context context) {
		super(context, R.style.syssettingdialog);
		this.context = context;
	}

	public MyMaintainDialog(Context context, RefreshListener refreshListener) {
		super(context, R.style.syssettingdialog);
		this.context = context;
		this.refreshListener = refreshListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_maintain, null);

		bt_save = (Button) view.findViewById(R.id.button_save);
		bt_save.setOnClickListener(this);
		et_datetime = (EditText) view.findViewById(R.id.datetime_spent);
		et_interval = (EditText) view.findViewById(R.id.et_interval);

		// 设置初始时间为系统时间
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		String dateString = formatter.format(currentTime);
		et_datetime.setText(dateString);
		et_datetime.setOnTouchListener(this);
		// The fields already exist on the inflated view, so the result can be applied whenever
		// this thread finishes.
		new Thread(initData).start();

		setContentView(view);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Consumes every event; the picker opens only on ACTION_DOWN and writes back only when the
	 * touched view is datetime_spent.
	 */
	public boolean onTouch(final View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			final MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
					context,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Month 3, day 9, hour 8, minute 5 give -03-09 08:05 after the year,
							// the shape the save step parses.
							String yearm = new StringBuilder()
									.append(year)
									.append("-")
									.append(addzero(monthOfYear))
									.append("-")
									.append(addzero(dayOfMonth))
									.append(" ")
									.append(addzero(hour))
									.append(":")
									.append(addzero(minute)).toString();
							try {
								if (v.getId() == R.id.datetime_spent) {
									et_datetime.setText(yearm);
								}
							} catch (Exception e) {
								Toast.makeText(context, "时间错误",
										Toast.LENGTH_LONG).show();
							}
						}
					});
			dialog.show();
		}
		return true;
	}

	/**
	 * 7 becomes 07; 10 and above are returned as they are.
	 */
	private String addzero(int daym) {
		String num;
		if (daym < 10)
			num = "0" + daym;
		else
			num = String.valueOf(daym);
		return num;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_save:
			String dateTime = et_datetime.getText().toString();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date;
			try {
				// SimpleDateFormat is lenient by default, so parse accepts one-digit parts and
				// rolls over out-of-range ones: hour 8 with minute 75 is formatted back as 09:15.
				// Text after the pattern is ignored and dropped by the reformat.
				date = sdf.parse(dateTime);
				dateTime = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String intervalTime = et_interval.getText().toString();
			// Only an empty interval is rejected; other text is sent as typed.
			if (intervalTime.equals("")) {
				Toast.makeText(context, "间隔不能为空", Toast.LENGTH_LONG).show();
			} else {
				// Returns once the request does, so maintainStatus reflects this save when tested
				// below.
				SetMaintainInfo(clientID, vehicleNum, dateTime, intervalTime);

				if ("Error".equals(maintainStatus)
						|| "Timeout".equals(maintainStatus)) {
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
				} else if ("Success".equals(maintainStatus)) {
					Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				}

				// Reached whatever the status, including null, which shows no toast; only the
				// empty-interval case keeps the dialog open.
				this.dismiss();
			}
			break;
		}
	}

	/**
	 * 获取维修数据
	 * 
	 * @param cliendID
	 * @param carNum
	 */
	public void GetMaintain(String cliendID, String carNum) {
		// A null reply gives Timeout; errcode 0 gives Success, with maintainTime defaulting to an
		// empty string and intervalDays to 0 when missing or unreadable; errcode 1 gives Error; a
		// missing errcode gives Timeout; any other errcode leaves maintainStatus unchanged.
		JSONObject jsonObject = JsonOtherInfo.GetMaintainInfo(cliendID, carNum);

		if (jsonObject == null) {
			maintainStatus = "Timeout";
			ishttp = true;
		} else {
			try {
				if (jsonObject.getString("errcode").trim().equals("0")) {

					try {
						maintainTime = jsonObject.getString("maintainTime");
					} catch (Exception err) {
						maintainTime = "";
					}

					try {
						mIntervalDays = jsonObject.getInt("intervalDays");
					} catch (Exception err) {
						mIntervalDays = 0;
					}
					ishttp = true;
					maintainStatus = "Success";

				} else if (jsonObject.getString("errcode").trim().equals("1")) {
					maintainStatus = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				maintainStatus = "Timeout";
				ishttp = true;
			}
		}
	}

	/**
	 * 设置维修数据
	 * 
	 * @param cliendID
	 * @param carNum
	 * @param maintainTime
	 * @param intervalDays
	 */
	public void SetMaintainInfo(String cliendID, String carNum,
			String maintainTime, String intervalDays) {
		// Same status mapping as GetMaintain, without reading any fields from the reply. Any other
		// errcode leaves maintainStatus null, so no earlier result is reported for this save.
		maintainStatus = null;
		JSONObject jsonObject = JsonOtherInfo.SetMaintainInfo(cliendID, carNum,
				maintainTime, intervalDays);

		if (jsonObject == null) {
			maintainStatus = "Timeout";
			ishttp = true;
		} else {
			try {
				if (jsonObject.getString("errcode").trim().equals("0")) {

					ishttp = true;
					maintainStatus = "Success";

				} else if (jsonObject.getString("errcode").trim().equals("1")) {
					maintainStatus = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				maintainStatus = "Timeout";
				ishttp = true;
			}
		}
	}

}
