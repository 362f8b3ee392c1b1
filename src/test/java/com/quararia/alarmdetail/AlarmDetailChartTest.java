/*
 * Tests the alarm pie chart screen. It takes a date range and an alarm count from its intent,
 * fetches vehicle V1001's alarms, groups them into typed slices, and labels the slice under the
 * pointer with its count and share. touch() sends synthetic touch events at a given angle around
 * the pie's centre, so a test can drag the pie round. Other tests cover the spin settling, an
 * empty range, an unknown error code and the list button. picked() is also used by the list
 * screen's tests, so both screens get identical extras.
 */
package com.quararia.alarmdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.funtion.MapKeyApplication;
import com.quararia.historytrace.HistoryTracesActivityTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmDetailChartTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
	}

	/** The extras AlarmDetailDatePicker sends: the range and the number of alarms it counted. */
	static Intent picked(String start, String end, int count) {
		// The intent targets the chart, and callers that open the list retarget it with setClass
		// while keeping its extras.
		return new Intent(RuntimeEnvironment.getApplication(), AlarmDetailChart.class)
				.putExtra("date_start", start).putExtra("date_end", end).putExtra("count", count);
	}

	private static void touch(View view, int action, double degrees) {
		// The pointer is placed on a circle whose radius is a third of the view's smaller side,
		// inside the pie, with the angle turning clockwise on screen because y grows downward; for
		// a 480 by 480 view, r = 160, so 0° is (400, 240) and 90° is (240, 400).
		float r = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float x = view.getWidth() / 2f + (float) (r * Math.cos(Math.toRadians(degrees)));
		float y = view.getHeight() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Idling after each event lets the redraw and the label update run before the caller reads
		// the label.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void turningThePieShowsEachAlarmTypeWithItsShare() {
		AlarmDetailChart chart = Robolectric.buildActivity(AlarmDetailChart.class,
				picked("2026-03-05 08:00", "2026-03-05 11:00", 7)).setup().get();
		TextView label = (TextView) chart.findViewById(R.id.MyTV);
		View pie = chart.findViewById(R.id.lotteryView);
		// touch() works from the view's size, so the pie must already be laid out with a nonzero
		// width.
		assertTrue(pie.getWidth() > 0);
		// 7 alarms: 3 speeding, 2 fence exits, 1 power cut and 1 type outside the eight buckets.
		Set<String> seen = new HashSet<String>();
		touch(pie, MotionEvent.ACTION_DOWN, 0);
		seen.add(label.getText().toString());
		// Steps of 5° up to 400° make a full turn plus 40°, so every slice passes under the
		// pointer at least once.
		for (int angle = 5; angle <= 400; angle += 5) {
			touch(pie, MotionEvent.ACTION_MOVE, angle);
			seen.add(label.getText().toString());
		}
		touch(pie, MotionEvent.ACTION_UP, 400);
		// Shares are cut off rather than rounded: 1/7 = 14.2857 shows as 14.28, 3/7 = 42.857 as
		// 42.85 and 2/7 = 28.571 as 28.57.
		assertEquals(new HashSet<String>(Arrays.asList("车辆断电,数量: 1,占总数14.28%",
				"车辆超速,数量: 3,占总数42.85%", "电子围栏出界,数量: 2,占总数28.57%")), seen);
	}

	@Test
	public void spinStopsWithTheLabelOnTheSliceUnderThePointer() {
		AlarmDetailChart chart = Robolectric.buildActivity(AlarmDetailChart.class,
				picked("2026-03-05 09:00", "2026-03-05 11:00", 4)).setup().get();
		TextView label = (TextView) chart.findViewById(R.id.MyTV);
		// The label is filled before the pie moves: the first bucket with alarms.
		assertEquals("车辆断电,数量: 1,占总数25.0%", label.getText().toString());
		// Five seconds of looper time let the spin run to its end, whichever of the four one-alarm
		// slices it stops on.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		Set<String> shares = new HashSet<String>(Arrays.asList("车辆断电,数量: 1,占总数25.0%",
				"车辆超速,数量: 1,占总数25.0%", "电子围栏出界,数量: 1,占总数25.0%"));
		// The slice it stops on isn't fixed, so any of the three labelled one-alarm slices is
		// accepted, each 1 of 4, which is 25.0%; the message shows the actual label if none match.
		assertTrue(label.getText().toString(), shares.contains(label.getText().toString()));
	}

	@Test
	public void rangeWithoutAlarmsSaysSoAndCloses() {
		AlarmDetailChart chart = Robolectric.buildActivity(AlarmDetailChart.class,
				picked("2026-03-04 08:00", "2026-03-04 11:00", 3)).setup().get();
		// The count extra says 3, but the stub server has no alarms on that day, so the fetched
		// result decides: a toast, and the screen finishes.
		assertEquals("没有报警信息!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(chart.isFinishing());
	}

	@Test
	public void listButtonOpensTheAlarmListWithTheSameRange() {
		AlarmDetailChart chart = Robolectric.buildActivity(AlarmDetailChart.class,
				picked("2026-03-05 08:00", "2026-03-05 11:00", 7)).setup().get();
		chart.findViewById(R.id.button_list).performClick();
		// The button's work finishes the chart, so the test waits for that before it reads the
		// started intent.
		AppTestSupport.waitFor(() -> chart.isFinishing());
		Intent next = shadowOf(chart).getNextStartedActivity();
		assertEquals(AlarmDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2026-03-05 08:00", next.getStringExtra("date_start"));
		// The list receives the same start and count that the chart was given.
		assertEquals(7, next.getIntExtra("count", 0));
	}

	@Test
	public void anUnknownErrorCodeSaysTheRequestFailedAndCloses() throws Exception {
		// With reply code "2", which is neither success nor the no-alarm case, the chart shows the
		// toast below and finishes.
		AppTestSupport.server().override.put("alarm_all", StubServer.reply("2"));
		try {
			AlarmDetailChart chart = Robolectric.buildActivity(AlarmDetailChart.class,
					picked("2026-03-05 08:00", "2026-03-05 11:00", 7)).setup().get();
			assertEquals("错误510", ShadowToast.getTextOfLatestToast());
			assertTrue(chart.isFinishing());
		} finally {
			AppTestSupport.server().override.remove("alarm_all");
		}
	}

	@Test
	public void anAlarmArrivingAfterTheCountLeavesPieAndListToTheCountedOnes() {
		// HistoryTracesActivityTest.arrived wraps the block around a V1001 alarm at 10:30:00,
		// inside the range; the power-cut share stays 1 of 7 (14.28%) and the list keeps 7 rows,
		// so neither screen goes beyond the count extra.
		HistoryTracesActivityTest.arrived("alarms", "V1001", "2026-03-05 10:30:00", () -> {
			AlarmDetailChart chart = Robolectric.buildActivity(AlarmDetailChart.class,
					picked("2026-03-05 08:00", "2026-03-05 11:00", 7)).setup().get();
			assertEquals("车辆断电,数量: 1,占总数14.28%", ((TextView) chart.findViewById(R.id.MyTV)).getText().toString());
			chart.findViewById(R.id.button_list).performClick();
			AppTestSupport.waitFor(() -> chart.isFinishing());
			AlarmDetailActivity list = Robolectric.buildActivity(AlarmDetailActivity.class,
					shadowOf(chart).getNextStartedActivity()).setup().get();
			assertEquals(7, ((ListView) list.findViewById(R.id.lv_d)).getAdapter().getCount());
		});
	}
}
