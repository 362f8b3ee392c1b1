/*
 * Drives the map's date-range picker through its start and end fields and its search button
 * against the stub server. It checks which ranges open HistoryMapActivity with the counted points
 * and which ones end in a toast instead. setUp logs in vehicle V1001 before the screen is built,
 * so every search runs for that vehicle. pick is shared with the trace tests and must run once per
 * field before search is tapped. The assertions read the started intent or the latest toast right
 * after the click, so they expect the search to be finished by the time performClick returns.
 */
package com.quararia.historymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.common.funtion.MapKeyApplication;
import com.quararia.historytrace.HistoryTracesDatePicker;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryMapDatePickerTest {
	private HistoryMapDatePicker screen;

	@Before
	public void setUp() {
		// Called before the screen is built so the stub server is in place when the picker runs;
		// its return value is dropped.
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
		// LocationFragment opens the picker for a vehicle with vehType "车".
		screen = Robolectric.buildActivity(HistoryMapDatePicker.class,
				new Intent(app, HistoryMapDatePicker.class).putExtra("vehType", "车")).setup().get();
	}

	/** Touches the field, sets the date-time dialog and confirms it. */
	public static void pick(android.app.Activity screen, int field, int year, int month, int day, int hour, int minute) {
		// A single ACTION_DOWN at (5, 5) is sent with no ACTION_UP after it, so the field is
		// expected to open its dialog on the down event alone.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		screen.findViewById(field).dispatchTouchEvent(down);
		// The dialog the touch opened is the latest one Robolectric has seen, and the cast fails
		// if it is not an AlertDialog; the next line passes month - 1 because DatePicker months
		// start at 0, so March (3) goes in as 2.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.picker_date)).updateDate(year, month - 1, day);
		((TimePicker) dialog.findViewById(R.id.picker_time)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.picker_time)).setMinute(minute);
		// Confirming writes the chosen time into the field, and idling the main looper runs
		// whatever the click posted, so the field text is set before the caller reads it, as in
		// "2026-03-05 08:00".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void search() {
		screen.findViewById(R.id.button_search).performClick();
	}

	@Test
	public void searchCountsThePointsAndOpensTheMap() {
		// 08:00 to 10:30 on one day is well within 24 hours, and for V1001 the stub data holds 10
		// points in it, which must arrive as the count extra.
		pick(screen, R.id.datetime_start, 2026, 3, 5, 8, 0);
		pick(screen, R.id.datetime_end, 2026, 3, 5, 10, 30);
		assertEquals("2026-03-05 08:00", ((EditText) screen.findViewById(R.id.datetime_start)).getText().toString());
		search();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(HistoryMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(10, map.getIntExtra("count", 0));
		assertEquals("2026-03-05 08:00", map.getStringExtra("date_start_map"));
		assertEquals("2026-03-05 10:30", map.getStringExtra("date_end_map"));
		assertEquals("车", map.getStringExtra("vehType"));
	}

	@Test
	public void moreThanADayIsRefused() {
		// March 4 08:00 to March 5 09:00 is 25 hours, one hour over the limit, so the toast shows
		// and no map opens.
		pick(screen, R.id.datetime_start, 2026, 3, 4, 8, 0);
		pick(screen, R.id.datetime_end, 2026, 3, 5, 9, 0);
		search();
		assertEquals("时间间隔必须在24小时之内!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void endBeforeStartIsRefused() {
		// The end lies one hour before the start, which gets a different toast than the 24-hour
		// check.
		pick(screen, R.id.datetime_start, 2026, 3, 5, 10, 0);
		pick(screen, R.id.datetime_end, 2026, 3, 5, 9, 0);
		search();
		assertEquals("时间输入有误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rangeWithoutPointsSaysSo() {
		// The stub server has no V1001 points between 11:00 and 12:00, so the count is zero and
		// the search stops with a toast.
		pick(screen, R.id.datetime_start, 2026, 3, 5, 11, 0);
		pick(screen, R.id.datetime_end, 2026, 3, 5, 12, 0);
		search();
		assertEquals("没有轨迹信息!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aSearchThatFailsAfterAGoodOneOpensNothing() throws Exception {
		// Runs the same steps on this map picker and on the trace picker: a good search first
		// opens a screen with 10 points, then a search answered with reply("2") must start
		// nothing.
		for (android.app.Activity picker : Arrays.asList(screen,
				Robolectric.buildActivity(HistoryTracesDatePicker.class).setup().get())) {
			pick(picker, R.id.datetime_start, 2026, 3, 5, 8, 0);
			pick(picker, R.id.datetime_end, 2026, 3, 5, 10, 30);
			picker.findViewById(R.id.button_search).performClick();
			assertEquals(10, shadowOf(picker).getNextStartedActivity().getIntExtra("count", 0));
			// The override answers every lonlat_all request with reply("2") until the finally
			// removes it, so later tests get the normal data even if the click throws.
			AppTestSupport.server().override.put("lonlat_all", StubServer.reply("2"));
			try {
				picker.findViewById(R.id.button_search).performClick();
			} finally {
				AppTestSupport.server().override.remove("lonlat_all");
			}
			// The first intent was already taken off the queue at the earlier assertion, so null
			// here means the failing search started no screen.
			assertNull(shadowOf(picker).getNextStartedActivity());
		}
	}
}
