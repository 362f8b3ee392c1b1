/*
 * Tests the maintenance dialog and holds the static helpers shared with the insurance and
 * annual-inspection dialog tests. open() puts the vehicle into the application and waits for the
 * interval loaded from the stub server. pick() drives the date-time picker. answersErrcodeTwo()
 * runs the errcode-2 case through the settings screen. Records are held in the stub server's JSON
 * data, and setUp removes V1003 so each test starts without one.
 */
package com.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.common.funtion.MapKeyApplication;
import com.quararia.activity.SystemSetActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyMaintainDialogTest {

	private JSONObject records;

	@Before
	public void setUp() throws Exception {
		records = AppTestSupport.server().data.getJSONObject("maintainRecords");
		records.remove("V1003");
	}

	/** Shows the dialog as the settings screen does, for the given vehicle, once it shows the interval given. */
	static Dialog open(Dialog dialog, String id, String plate, String interval) {
		// The dialogs take the vehicle's id and plate from the application, so these must be set
		// before show().
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID(id);
		app.setCarNum(plate);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// The load runs off the main thread. Waiting for the expected interval text means its
		// result has been applied to the field.
		AppTestSupport.waitFor(() -> text(dialog, R.id.et_interval).equals(interval));
		return dialog;
	}

	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String text(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	/** Touches the date field and confirms the picker at the given date and time. */
	static void pick(Dialog d, int year, int month, int day, int hour, int minute) {
		// The picker opens on a touch-down event rather than a click, and it then becomes the
		// latest dialog.
		d.findViewById(R.id.datetime_spent).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.picker_date)).updateDate(year, month - 1, day);
		((TimePicker) picker.findViewById(R.id.picker_time)).setHour(hour);
		((TimePicker) picker.findViewById(R.id.picker_time)).setMinute(minute);
		// The positive button writes the chosen date and time into the dialog's field.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, so the field is updated before the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the dialog twice from the settings screen's row, while the server answers errcode 2: to the
	 * load (the fields keep their defaults), then, after a good load, to the save (not shown as saved).
	 */
	static void answersErrcodeTwo(int row, String kind, JSONObject records, JSONObject record, String interval)
			throws Exception {
		StubServer server = AppTestSupport.server();
		SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID("V1003");
		app.setCarNum("苏A67890");
		try {
			// Overrides are keyed by "get" or "set" plus the kind, for example "getmaintain".
			server.override.put("get" + kind, StubServer.reply("2"));
			// The threads alive before the click are recorded so the load thread it starts can be
			// found and joined. Waiting on the field cannot work here, because the field must stay
			// at its default.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			settings.findViewById(row).performClick();
			Dialog failed = ShadowDialog.getLatestDialog();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t)) t.join(10000); // the load
			// Runs whatever the load thread posted back to the main thread before the field is
			// checked.
			ShadowLooper.idleMainLooper();
			// With errcode 2 on the load, the interval field stays empty.
			assertEquals("", text(failed, R.id.et_interval));
			// The get override is removed so the second opening loads the record normally.
			server.override.remove("get" + kind);

			// The record is added only now, so the first opening had nothing to show apart from
			// the error.
			records.put("V1003", record);
			server.override.put("set" + kind, StubServer.reply("2"));
			settings.findViewById(row).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			// The good load shows the record's interval before save is tapped.
			AppTestSupport.waitFor(() -> text(d, R.id.et_interval).equals(interval));
			d.findViewById(R.id.button_save).performClick();
			// No toast after the save means errcode 2 is not reported as success.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			// Both overrides are cleared even if an assertion failed; removing the get override a
			// second time is harmless.
			server.override.remove("get" + kind);
			server.override.remove("set" + kind);
		}
	}

	@Test
	public void errcodeTwoIsNoSuccess() throws Exception {
		// The maintenance interval is in days, so the record's 30 must be shown as "30".
		answersErrcodeTwo(R.id.ll_maintain, "maintain", records,
				new JSONObject().put("maintainTime", "2026-01-01 08:00:00").put("intervalDays", 30), "30");
	}

	@Test
	public void savesANewRecord() throws Exception {
		records.put("V1003", new JSONObject().put("maintainTime", "2026-01-01 08:00:00").put("intervalDays", 30));
		Activity host = host();
		Dialog d = open(new MyMaintainDialog(host, () -> {}), "V1003", "苏A67890", "30");
		pick(d, 2027, 3, 5, 9, 7);
		// The picked value is shown to the minute, without seconds. Month 3 was passed to
		// DatePicker as 2.
		assertEquals("2027-03-05 09:07", text(d, R.id.datetime_spent));
		((EditText) d.findViewById(R.id.et_interval)).setText("180");
		d.findViewById(R.id.button_save).performClick();

		// A successful save shows a toast and closes the dialog.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		Dialog again = open(new MyMaintainDialog(host, () -> {}), "V1003", "苏A67890", "180");
		// After reloading, the time stored by the server comes back with ":00" seconds.
		assertEquals("2027-03-05 09:07:00", text(again, R.id.datetime_spent));
	}

	@Test
	public void anEmptyIntervalIsRefused() {
		Dialog d = open(new MyMaintainDialog(host(), () -> {}), "V1003", "苏A67890", "");
		d.findViewById(R.id.button_save).performClick();

		assertEquals("间隔不能为空", ShadowToast.getTextOfLatestToast());
		// A refused save keeps the dialog open and sends nothing to the server.
		assertTrue(d.isShowing());
		assertFalse(records.has("V1003"));
	}
}
