/*
 * Tests the alarm list screen, which receives the same range and count extras as the alarm pie and
 * lists each alarm with its type, time, speed and address. setUp points the application at vehicle
 * V1001. The chart button finishes the list and opens the pie with the same extras, but only when
 * the pie's data fetch succeeds; otherwise the screen shows a toast and opens nothing. Row text is
 * read with HistoryTracesActivityTest.row.
 */
package com.quararia.alarmdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.content.Intent;
import android.widget.ListView;

import com.common.funtion.MapKeyApplication;
import com.quararia.historytrace.HistoryTracesActivityTest;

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
public class AlarmDetailActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
	}

	@Test
	public void listShowsEachAlarmWithItsAddressAndGoesBackToThePie() {
		// The pie passes its own extras on to the list.
		Intent fromPie = AlarmDetailChartTest.picked("2026-03-05 08:00", "2026-03-05 11:00", 7)
				.setClass(RuntimeEnvironment.getApplication(), AlarmDetailActivity.class);
		AlarmDetailActivity screen = Robolectric.buildActivity(AlarmDetailActivity.class, fromPie).setup().get();
		// All seven alarms that the pie counted for 08:00 to 11:00 become rows, matching the count
		// extra.
		assertEquals(7, ((ListView) screen.findViewById(R.id.lv_d)).getAdapter().getCount());
		// Row 0 is a speeding alarm and row 3 is a power cut; each row puts its fields on separate
		// lines, with a space after the speed unit.
		assertEquals("报警类型:车辆超速\n报警时间:2026-03-05 08:21:00\n车辆速度:85km/h \n地址:江苏省南京市玄武区中山路1号",
				HistoryTracesActivityTest.row(screen, 0));
		assertEquals("报警类型:车辆断电\n报警时间:2026-03-05 09:06:00\n车辆速度:0km/h \n地址:江苏省南京市玄武区龙蟠路20号",
				HistoryTracesActivityTest.row(screen, 3));

		screen.findViewById(R.id.button_chart).performClick();
		// The button's fetch runs in the background, so the test waits until the list has finished
		// before it looks for the started pie.
		AppTestSupport.waitFor(() -> screen.isFinishing());
		Intent pie = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlarmDetailChart.class.getName(), pie.getComponent().getClassName());
		assertEquals(7, pie.getIntExtra("count", 0));
	}

	@Test
	public void aPieWhoseFetchFailsSaysSoInsteadOfOpening() throws Exception {
		AlarmDetailActivity screen = Robolectric.buildActivity(AlarmDetailActivity.class,
				AlarmDetailChartTest.picked("2026-03-05 08:00", "2026-03-05 11:00", 7)
						.setClass(RuntimeEnvironment.getApplication(), AlarmDetailActivity.class)).setup().get();
		// The override is set after the list has loaded normally, so only the pie's fetch gets
		// error code "2".
		AppTestSupport.server().override.put("alarm_all", StubServer.reply("2"));
		try {
			screen.findViewById(R.id.button_chart).performClick();
			AppTestSupport.waitFor(() -> screen.isFinishing());
		} finally {
			AppTestSupport.server().override.remove("alarm_all");
		}
		// Idling the main looper runs any pending posts first, so a late start of the pie or a
		// late toast would show before the asserts.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("获取数据异常!", ShadowToast.getTextOfLatestToast());
	}
}
