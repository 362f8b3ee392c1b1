/*
 * Builds an AlertDialog around an inflated view holding a DatePicker and a TimePicker, both preset
 * from a Calendar of the current moment. The positive button reads both pickers and passes the
 * values to the listener; the negative button only closes the dialog.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date and a time, starting at now. On confirm the listener gets the year, the month
 * counted from 1, the day, the hour (0-23) and the minute, once.
 */
public class MyDateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	private DatePicker datePicker;
	private TimePicker timePicker;

	public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.my_datetime_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.picker_date);
		timePicker = (TimePicker) view.findViewById(R.id.picker_time);
		Calendar now = Calendar.getInstance();
		// updateDate takes the Calendar month unchanged, since both count months from 0.
		datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		// HOUR_OF_DAY gives 0-23, matching the 24-hour view set just above.
		timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(now.get(Calendar.MINUTE));
		setTitle("选择日期时间");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus commits a value still being typed into a picker field before it
				// is read.
				datePicker.clearFocus();
				timePicker.clearFocus();
				// getMonth counts from 0, hence the +1: March reads as 2 and is reported as 3.
				// With a null listener, confirm only closes the dialog.
				if (listener != null)
					listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
