/*
 * Follows the same flow as MyDateTimePickerDialog but with two NumberPickers, one for the year and
 * one for the month. The confirm button reads both and fills the remaining listener arguments with
 * fixed values, so callers share the five-argument signature.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Picks a year and a month, starting at this month. On confirm the listener gets the year and the
 * month counted from 1 (day 1, 00:00 for the rest), once.
 */
public class MyDateTimePickerDialog_noday extends AlertDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;

	public MyDateTimePickerDialog_noday(Context context, final OnDateTimeSetListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.my_datetime_picker_noday, null);
		yearPicker = (NumberPicker) view.findViewById(R.id.picker_year);
		monthPicker = (NumberPicker) view.findViewById(R.id.picker_month);
		Calendar now = Calendar.getInstance();
		// With current year Y the range is Y-10 to Y+10, fixed when the dialog is built; years
		// outside it cannot be picked.
		yearPicker.setMinValue(now.get(Calendar.YEAR) - 10);
		yearPicker.setMaxValue(now.get(Calendar.YEAR) + 10);
		yearPicker.setValue(now.get(Calendar.YEAR));
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar months count from 0 and this picker from 1, hence the +1: March is 2 in
		// Calendar and 3 here.
		monthPicker.setValue(now.get(Calendar.MONTH) + 1);
		setTitle("选择年月");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus commits a value typed into a picker before getValue reads it.
				yearPicker.clearFocus();
				monthPicker.clearFocus();
				if (listener != null)
					listener.onDateTimeSet(yearPicker.getValue(), monthPicker.getValue(), 1, 0, 0);
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
