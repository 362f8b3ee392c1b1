/*
 * Inflates a form in onCreate: two "HH:mm" time fields that open a TimePickerDialog, a radio group
 * for the alarm type, and save and cancel buttons. Save splits both times into hour and minute
 * strings and calls setBindInfo, which runs JsonFenceInfo.setBindArea and leaves its outcome in
 * Status_bind, read right after. On success the dialog closes and refreshListener is told. Cancel
 * goes to clickListenerInterface, which must be set through setClicklistener before the button can
 * be pressed.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.common.funtion.JsonFenceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that binds the chosen cars and teams to a fence: it asks for the daily start and end time
 * and the alarm type, then saves them for userID with setBindArea.
 */
public class MyFenceBindDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView text_start;
	private TextView text_end;
	private RadioGroup radioGroup;
	private Button bt_save;
	private Button bt_cancel;

	public ClickListenerInterface clickListenerInterface;
	public RefreshListener refreshListener;
	/**
	 * Written by setBindInfo just before onClick reads it; holds "Success", "Error" or "Timeout".
	 */
	private String Status_bind;
	private Context context;
	private String userID;
	/**
	 * Shown at the top of the form and sent as the area to bind.
	 */
	private String areaName;
	private String selcar;
	private String selteam;

	public interface ClickListenerInterface {
		void Cancel();
	}

	/**
	 * 刷新界面接口
	 */
	public interface RefreshListener {
		void refresh();
	}

	/**
	 * selcar and selteam are sent as given, in the "|id,name" form.
	 */
	public MyFenceBindDialog(Context context, String userID, String areaName, String selcar,
			String selteam, RefreshListener refreshListener) {
		super(context, R.style.checkdialog);
		this.context = context;
		this.userID = userID;
		this.areaName = areaName;
		this.selcar = selcar;
		this.selteam = selteam;
		this.refreshListener = refreshListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_fencebind_save, null);

		((TextView) view.findViewById(R.id.areaname)).setText(areaName);
		text_start = (TextView) view.findViewById(R.id.text_start);
		text_end = (TextView) view.findViewById(R.id.text_end);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
		bt_save = (Button) view.findViewById(R.id.button_save);
		bt_cancel = (Button) view.findViewById(R.id.cancel);
		text_start.setOnClickListener(this);
		text_end.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

		setContentView(view);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Pads to two digits: 7 becomes "07", 12 stays "12".
	 */
	private String addzero(int daym) {
		String num;
		if (daym < 10)
			num = "0" + daym;
		else
			num = String.valueOf(daym);
		return num;
	}

	/**
	 * Opens a 24-hour time picker on the "HH:mm" shown in the field, and writes the choice back.
	 */
	private void pickTime(final TextView field) {
		// The field must already hold "HH:mm" text, from the layout or an earlier pick, since both
		// parts are parsed as the picker's starting hour and minute.
		String[] hm = field.getText().toString().split(":");
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// addzero keeps the "HH:mm" form that this method and the save branch split on
				// ':'; a pick of 9 and 5 is written as "09:05".
				field.setText(addzero(hourOfDay) + ":" + addzero(minute));
			}
		}, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_start:
		case R.id.text_end:
			pickTime((TextView) v);
			break;
		case R.id.button_save:
			// start[0] is the hour and start[1] the minute, still as padded strings: "08:30" gives
			// "08" and "30".
			String[] start = text_start.getText().toString().split(":");
			String[] end = text_end.getText().toString().split(":");
			// radio0 驶入报警 is type 0, radio1 驶出报警 is type 1
			String type = radioGroup.getCheckedRadioButtonId() == R.id.radio1 ? "1" : "0";
			// setBindInfo runs synchronously on this thread, so Status_bind is set by the time the
			// next line reads it.
			setBindInfo(start[0], start[1], end[0], end[1], type);
			if (Status_bind.equals("Success")) {
				Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
				dismiss();
				// Dismissed first, then refreshed, so the caller's screen reloads after the dialog
				// is gone.
				refreshListener.refresh();
			} else {
				// The dialog stays open so the user can retry.
				Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.cancel:
			clickListenerInterface.Cancel();
			break;
		}
	}

	/**
	 * Null reply or unreadable "ret" gives "Timeout", "ret" of "0" after trimming gives "Success",
	 * any other value gives "Error".
	 */
	private void setBindInfo(String bt, String btmin, String et, String etmin, String type) {
		// bt and btmin are the start hour and minute, et and etmin the end hour and minute, as
		// split from the fields.
		JSONObject jsonObject = JsonFenceInfo.setBindArea(userID, areaName, bt, btmin, et, etmin,
				type, selcar, selteam);
		if (jsonObject == null) {
			Status_bind = "Timeout";
		} else {
			try {
				if (jsonObject.getString("ret").trim().equals("0")) {
					Status_bind = "Success";
				} else {
					Status_bind = "Error";
				}
			} catch (JSONException e) {
				Status_bind = "Timeout";
			}
		}
	}
}
