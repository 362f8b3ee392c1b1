/*
 * Saves a named fence area for one user. The save button packs the typed area name and the
 * position list given at construction into a JSON object, passes its text to
 * JsonFenceInfo.setCarArea, and turns the reply into a status string. On success it shows a toast,
 * calls the refresh listener and cancels the dialog; otherwise it shows a failure toast and stays
 * open. A touch handler can also open a date-time picker and write its result into a start or end
 * field, chosen by the touched view's id.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.funtion.JsonFenceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFenceDialog extends Dialog implements
		android.view.View.OnTouchListener, android.view.View.OnClickListener {

	private EditText et_endtime;
	private EditText et_starttime;
	private Button bt_save;

	public ArrayList<String> spentList;
	public ClickListenerInterface clickListenerInterface;
	private String Status_area;
	private String Status_d;
	private Context context;
	private boolean ishttp = false;
	/**
	 * Sent as pos_list on every save; only the four-argument constructor sets it, so the
	 * one-argument constructor leaves it null.
	 */
	private JSONArray pos_list;
	private String userID; // 用户号码

	@SuppressWarnings("rawtypes")
	private ArrayAdapter<String> arrayAdapter;
	private EditText area_name;
	/**
	 * Reused across saves: each save puts the same three keys again, overwriting their previous
	 * values instead of adding new ones.
	 */
	private JSONObject area = new JSONObject();
	public RefreshListener refreshListener;

	public interface ClickListenerInterface {
		void Cancel();

	}

	/**
	 * 刷新界面接口
	 */
	public interface RefreshListener {
		void refresh();
	}

	public MyFenceDialog(Context context) {
		super(context, R.style.checkdialog);
		this.context = context;
	}

	public MyFenceDialog(Context context, JSONArray posList, String userID,
			RefreshListener refreshListener) {
		super(context, R.style.checkdialog);
		this.context = context;
		this.pos_list = posList;
		this.userID = userID;
		this.refreshListener = refreshListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_elefence_save, null);

		bt_save = (Button) view.findViewById(R.id.button_save);
		bt_save.setOnClickListener(this);

		area_name = (EditText) view.findViewById(R.id.area_name);

		setContentView(view);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Consumes every event by returning true, but opens the picker only on ACTION_DOWN, so one
	 * press opens one picker; v is captured so the callback can pick the target field by id.
	 */
	public boolean onTouch(final View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			final MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
					context,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Builds year-MM-dd HH:mm text; for month 3, day 9, hour 8, minute 5
							// the part after the year reads -03-09 08:05, with monthOfYear
							// appended exactly as the picker reports it.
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
								if (v.getId() == R.id.datetime_start) {
									et_starttime.setText(yearm);
								} else if (v.getId() == R.id.datetime_end) {
									et_endtime.setText(yearm);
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
	 * Pads to two digits: 7 gives 07, while 10 and above are returned unchanged.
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
			try {
				area.put("mode", "area");
				area.put("area_name", area_name.getText());
				area.put("pos_list", pos_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs on the thread that delivered the click and returns only after setCarArea does,
			// so every branch of setFenceInfo has assigned Status_area before the check below.
			setFenceInfo(userID, area.toString());

			if (Status_area.equals("Success")) {
				Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
				refreshListener.refresh();
				cancel();
			} else {
				Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * A null reply or one without a readable ret gives Timeout, ret equal to 0 after trimming
	 * gives Success (so " 0 " counts), and any other ret gives Error.
	 */
	public void setFenceInfo(String clienID, String area) {
		JSONObject jsonObject = JsonFenceInfo.setCarArea(clienID, area);
		if (jsonObject == null) {
			Status_area = "Timeout";
			ishttp = true;
		} else {
			try {
				if (jsonObject.getString("ret").trim().equals("0")) {
					ishttp = true;
					Status_area = "Success";
				} else {
					Status_area = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_area = "Timeout";
				ishttp = true;
			}
		}
	}
}
