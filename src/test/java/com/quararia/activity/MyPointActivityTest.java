/*
 * Tests for the score screen, which takes the client ID and car number from the application
 * object, fetches data from the stub server in the background and fills in a total score plus five
 * detail fields. open() sets both values before building the activity, so they are in place when
 * the screen starts. The results arrive asynchronously, so each test waits until the score field
 * is non-empty, or until the failure toast appears, before it asserts anything. The cases cover a
 * good record, a poor one without a position fix, and a vehicle with no score at all.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.common.funtion.MapKeyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class MyPointActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	private MyPointActivity open(String clientID, String carNum) {
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID(clientID);
		app.setCarNum(carNum);
		return Robolectric.buildActivity(MyPointActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheScoreTotalAndTheFiveValues() {
		MyPointActivity activity = open("V1001", "苏A12345");
		// Waiting on the score text keeps the asserts from running before the background fetch has
		// updated the views.
		AppTestSupport.waitFor(() -> text(activity, R.id.point).length() > 0);
		// 20 (fix known) + 25 (top speed 98) + 12 (12345 km) + 20 (2 alarms) + 10 (locating)
		assertEquals("87", text(activity, R.id.point));
		assertEquals("2026-01-05 09:30", text(activity, R.id.registration_date));
		assertEquals("2026-12-15 08:12", text(activity, R.id.location_date));
		assertEquals("98", text(activity, R.id.speed));
		assertEquals("12345公里", text(activity, R.id.Totalmileage));
		assertEquals("2", text(activity, R.id.alarmtimes));
		assertEquals("是", text(activity, R.id.normal_locate));
	}

	@Test
	public void poorDrivingScoresLowAndShowsNotLocating() {
		MyPointActivity activity = open("V1004", "苏B24680");
		AppTestSupport.waitFor(() -> text(activity, R.id.point).length() > 0);
		// 0 (no fix) + 22 (top speed 132) + 15 + 0 (7 alarms) + 0
		assertEquals("37", text(activity, R.id.point));
		// With no position fix, the location time field is left empty, which matches the "否"
		// locating answer below.
		assertEquals("", text(activity, R.id.location_date));
		assertEquals("否", text(activity, R.id.normal_locate));
	}

	@Test
	public void vehicleWithoutScoreToastsFailure() {
		MyPointActivity activity = open("V1003", "苏A67890");
		// Vehicle V1003 has no score on the stub server, so the only sign of failure is this
		// toast, and the score field stays empty.
		AppTestSupport.waitFor(() -> "获取失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(activity, R.id.point));
	}
}
