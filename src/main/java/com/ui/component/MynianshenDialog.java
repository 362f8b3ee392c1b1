/*
 * Lets the user view and save an examination date and an interval in years for the vehicle held by
 * the application object. On creation it shows the current time in the date field and starts
 * initData on a worker thread. initData reads clientID and vehicleNum from MapKeyApplication,
 * calls GetExamination, then posts message 0 so handler can fill both fields. Touching the date
 * field opens MyDateTimePickerDialog. Save calls SetExaminationInfo on the caller's thread, shows
 * a toast for the result and closes the dialog. examinationStatus is shared by the load and the
 * save.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MynianshenDialog extends Dialog implements View.OnTouchListener,
		View.OnClickListener {
	
	public ClickListenerInterface clickListenerInterface;
	private ArrayAdapter<String> arrayAdapter = null;
	private EditText et_datetime;
	private EditText et_interval;
	private Button bt_save;
	/**
	 * Filled by initData on the worker thread and null until that has run; onClick passes it
	 * unchanged to SetExaminationInfo, as it does vehicleNum.
	 */
	private String clientID;
	private String vehicleNum;
	private boolean ishttp = false;
	private String Status_d;
	public ArrayList<String> spentList;
	public RefreshListener refreshListener;

	private Context context;
	private String examinationTime;
	private int eIntervalYears;
	/**
	 * One of "Success", "Error", "Timeout" or null. SetExaminationInfo resets it to null first,
	 * but GetExamination keeps the old value when errcode is neither "0" nor "1".
	 */
	private String examinationStatus;

	public MynianshenDialog(Context context) {
		super(context, R.style.syssettingdialog);
		this.context = context;
	}
    
	public MynianshenDialog(Context context,RefreshListener refresh) {
		super(context, R.style.syssettingdialog);
		this.context = context;
		refreshListener=refresh;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_nianshen, null);
		bt_save = (Button) view.findViewById(R.id.button_save);
		bt_save.setOnClickListener(this);

		et_datetime = (EditText) view.findViewById(R.id.datetime_spent);
		et_interval = (EditText) view.findViewById(R.id.et_interval);

		Date currentTime = new Date();
		// Same layout as the string the picker callback builds, so the field holds year-month-day
		// hour:minute either way.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(currentTime);

		et_datetime.setText(dateString);
		et_datetime.setOnTouchListener(this);
		// The lookup runs off the UI thread and changes the fields only through handler.
		new Thread(initData).start();
		setContentView(view);
	}

	Runnable initData = new Runnable() {
		public void run() {
			MapKeyApplication getstring = (MapKeyApplication) context
					.getApplicationContext();
			clientID = getstring.getClientID();
			vehicleNum = getstring.getCarNum();
			GetExamination(clientID, vehicleNum);
			handler.sendEmptyMessage(0);
		}
	};

	private Handler handler = new Handler() {
		// "Error" and "Timeout" leave both fields as they are; only "Success" overwrites the date
		// and the interval.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if ("Error".equals(examinationStatus)) {

				} else if ("Timeout".equals(examinationStatus)) {

				} else if ("Success".equals(examinationStatus)) {
					et_datetime.setText(examinationTime);
					et_interval.setText(Integer.toString(eIntervalYears));
				}
				break;
			}
		}
	};

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		// Only ACTION_DOWN opens the picker, so one tap opens one picker. Returning true consumes
		// every touch, so the EditText's own touch handling does not run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MyDateTimePickerDialog myDateTimePickerDialog = new MyDateTimePickerDialog(context,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minutes) {

							String m_month = addzero(monthOfYear);
							String m_day = addzero(dayOfMonth);
							String m_hour = addzero(hourOfDay);
							String m_minute = addzero(minutes);

							String date = year + "-" + m_month + "-" + m_day
									+ " " + m_hour + ":" + m_minute;
							try {

								// The listener is attached only to et_datetime, so this check
								// passes for every picker opened here.
								if (v.getId() == R.id.datetime_spent) {
									et_datetime.setText(date);
								}
							} catch (Exception ex) {
								Toast.makeText(context, "时间错误",
										Toast.LENGTH_LONG).show();
							}
						}
					});
			myDateTimePickerDialog.show();
		}
		return true;
	}

	/**
	 * Pads single digits to two characters: 7 gives "07" and 12 gives "12".
	 */
	private String addzero(int daym) {
		String num;
		if (daym < 10) {
			num = "0" + daym;
		} else {
			num = String.valueOf(daym);
		}
		return num;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:

			String datetime = et_datetime.getText().toString();
			String intervalTime = et_interval.getText().toString();

			// Only an empty interval is rejected here, and the dialog stays open in that case.
			if (intervalTime.equals("")) {
				Toast.makeText(context, "间隔不能为空", Toast.LENGTH_LONG).show();
			} else {
				// Blocks the caller's thread until the save returns. The dialog closes afterwards
				// whatever the status, and when the status is null no toast is shown.
				SetExaminationInfo(clientID, vehicleNum, datetime, intervalTime);

				if ("Error".equals(examinationStatus)) {
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
				} else if ("Timeout".equals(examinationStatus)) {
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
				} else if ("Success".equals(examinationStatus)) {
					Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				}
				this.dismiss();
			}

			break;
		}

	}

	public void GetExamination(String clientId, String vehicleNum) {
		JSONObject js = null;
		// On errcode "0" it reads examinationTime and intervalYears, falling back to "" and 0 when
		// either is missing. Errcode "1" gives "Error", and a null reply or a missing errcode
		// gives "Timeout".
		js = JsonOtherInfo.GetExaminationInfo(clientId, vehicleNum);
		if (js == null) {
			examinationStatus = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					try {
						examinationTime = js.getString("examinationTime");
					} catch (Exception e) {
						examinationTime = "";
					}
					try {
						eIntervalYears = js.getInt("intervalYears");
					} catch (Exception e) {
						eIntervalYears = 0;
					}

					ishttp = true;
					examinationStatus = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {
					examinationStatus = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				examinationStatus = "Timeout";
				ishttp = true;
			}
		}
	}

	public void SetExaminationInfo(String objectid, String vehicle,
			String maintainTime, String intervalDays) {
		JSONObject js = null;
		// Cleared first, so a reply whose errcode is neither "0" nor "1" leaves it null and
		// onClick shows no toast.
		examinationStatus = null;
		js = JsonOtherInfo.SetExaminationInfo(objectid, vehicle, maintainTime,
				intervalDays);
		if (js == null) {
			examinationStatus = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {

					ishttp = true;
					examinationStatus = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {
					examinationStatus = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				examinationStatus = "Timeout";
				ishttp = true;
			}
		}
	}

	public interface ClickListenerInterface {

		public void Cancel();

	}

	public interface RefreshListener {

		public void refresh();

	}

}
