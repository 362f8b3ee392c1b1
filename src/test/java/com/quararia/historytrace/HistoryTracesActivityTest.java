/*
 * Checks the track lists for a vehicle (HistoryTracesActivity) and for a person
 * (HistoryTracesForHumActivity). Each is opened with the range and count extras built by
 * HistoryTracesChartTest.fromMap, fills a ListView from the stub server, and then looks up an
 * address for each point. row waits for the toast that ends the address lookups before reading a
 * row. arrived appends a point to the stub data for the length of a test, to show that the lists
 * stop at the count they were given. The error tests override the lonlat_all reply and check the
 * toast and that the screen finishes.
 */
package com.quararia.historytrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.funtion.MapKeyApplication;
import com.quararia.historymap.HistoryMapActivity;
import com.quararia.historymap.HistoryMapActivityTest;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class HistoryTracesActivityTest {
	private MapKeyApplication app;

	@Before
	public void setUp() {
		AppTestSupport.server();
		app = (MapKeyApplication) RuntimeEnvironment.getApplication();
	}

	/** The text of list row i, once every address has been looked up. */
	public static String row(Activity screen, int i) {
		// Addresses come in after the list is filled, so a row is only read once the toast that
		// ends the search shows; runUntil is borrowed from the map tests.
		HistoryMapActivityTest.runUntil(() -> "搜索完毕".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) screen.findViewById(R.id.lv_d);
		// The adapter builds a fresh view for position i instead of using a laid-out child, so
		// rows beyond the visible ones can be read too; the row's first child holds the text.
		LinearLayout line = (LinearLayout) list.getAdapter().getView(i, null, list);
		return ((TextView) line.getChildAt(0)).getText().toString();
	}

	/**
	 * Runs the steps while the server holds one more entry of the vehicle's key ("tracks" or
	 * "alarms"), at the given time, than the screen before counted: it arrived in between.
	 */
	public static void arrived(String key, String id, String time, Runnable steps) {
		// This is the array stored inside the server's data, not a copy, so adding to it changes
		// what the server answers, and the finally must take the entry out again.
		JSONArray all = AppTestSupport.server().data.optJSONObject(key).optJSONArray(id);
		try {
			// The last entry is copied through its JSON text, so the original keeps its fields,
			// and only the copy gets the new GPSTime.
			all.put(new JSONObject(all.getJSONObject(all.length() - 1).toString()).put("GPSTime", time));
			steps.run();
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			// Removes the last element, the added copy, even when the steps fail, so later tests
			// see the original data.
			all.remove(all.length() - 1);
		}
	}

	@Test
	public void vehicleRowsShowTimeSpeedMileageAndAddress() {
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
		// Count 10 matches the V1001 points between 08:00 and 10:30 in the stub data, as the
		// picker test finds.
		Intent fromChart = HistoryTracesChartTest.fromMap(HistoryTracesActivity.class, "2026-03-05 08:00",
				"2026-03-05 10:30", 10, "车");
		HistoryTracesActivity screen = Robolectric.buildActivity(HistoryTracesActivity.class, fromChart).setup().get();
		// The opening toast reports the count passed in the intent.
		assertEquals("轨迹数为:10", ShadowToast.getTextOfLatestToast());
		assertEquals(10, ((ListView) screen.findViewById(R.id.lv_d)).getAdapter().getCount());
		// Row 0 is the first point at 08:05:30 and row 4 the fifth at 09:05:30; each line of a
		// vehicle row, the last one included, ends in a newline, and mileage shows one decimal.
		assertEquals("北斗/GPS时间:2026-03-05 08:05:30\n速度:32km/h\n里程:1200.0km\n地址:江苏省南京市玄武区中山路1号\n",
				row(screen, 0));
		assertEquals("北斗/GPS时间:2026-03-05 09:05:30\n速度:0km/h\n里程:1227.5km\n地址:江苏省南京市玄武区龙蟠路20号\n",
				row(screen, 4));

		// Switching to the chart is expected to finish this screen, so the test waits for that
		// before reading the started intent.
		screen.findViewById(R.id.button_chart).performClick();
		AppTestSupport.waitFor(() -> screen.isFinishing());
		Intent chart = shadowOf(screen).getNextStartedActivity();
		assertEquals(HistoryTracesChart.class.getName(), chart.getComponent().getClassName());
		assertEquals("2026-03-05 08:00", chart.getStringExtra("date_start_map"));
	}

	@Test
	public void personTrackFromTheMapListsTimeAndAddress() {
		app.setClientID("V1002");
		app.setCarNum("人员001");
		// With vehType "人" the map's list button must open the person list, whose rows leave out
		// speed and mileage.
		Intent picked = HistoryTracesChartTest.fromMap(HistoryMapActivity.class, "2026-03-05 08:00",
				"2026-03-05 10:00", 5, "人");
		HistoryMapActivity map = Robolectric.buildActivity(HistoryMapActivity.class, picked).setup().get();
		map.findViewById(R.id.button_list).performClick();
		Intent list = shadowOf(map).getNextStartedActivity();
		assertEquals(HistoryTracesForHumActivity.class.getName(), list.getComponent().getClassName());

		HistoryTracesForHumActivity screen = Robolectric.buildActivity(HistoryTracesForHumActivity.class, list)
				.setup().get();
		assertEquals(5, ((ListView) screen.findViewById(R.id.lv_d)).getAdapter().getCount());
		assertEquals("北斗/GPS时间:2026-03-05 08:10:10\n地址:江苏省南京市秦淮区建康路8号\n", row(screen, 0));
		assertEquals("北斗/GPS时间:2026-03-05 09:30:10\n地址:江苏省南京市秦淮区建康路8号\n", row(screen, 4));
	}

	@Test
	public void pointsArrivingAfterTheCountLeaveTheListsToTheCountedOnes() {
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
		// 10:25:30 falls inside 08:00 to 10:30 but beyond the counted 10 points, so the list must
		// still show 10 rows; the person case does the same with 09:40:10 and count 5.
		arrived("tracks", "V1001", "2026-03-05 10:25:30", () -> {
			HistoryTracesActivity screen = Robolectric.buildActivity(HistoryTracesActivity.class,
					HistoryTracesChartTest.fromMap(HistoryTracesActivity.class, "2026-03-05 08:00",
							"2026-03-05 10:30", 10, "车")).setup().get();
			assertEquals(10, ((ListView) screen.findViewById(R.id.lv_d)).getAdapter().getCount());
		});
		app.setClientID("V1002");
		app.setCarNum("人员001");
		arrived("tracks", "V1002", "2026-03-05 09:40:10", () -> {
			HistoryTracesForHumActivity screen = Robolectric.buildActivity(HistoryTracesForHumActivity.class,
					HistoryTracesChartTest.fromMap(HistoryTracesForHumActivity.class, "2026-03-05 08:00",
							"2026-03-05 10:00", 5, "人")).setup().get();
			assertEquals(5, ((ListView) screen.findViewById(R.id.lv_d)).getAdapter().getCount());
		});
	}

	@Test
	public void anUnknownErrorCodeSaysTheRequestFailedAndCloses() throws Exception {
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
		// Both list screens meet the same failing reply, and each must show the same
		// request-failed toast and finish during setup.
		AppTestSupport.server().override.put("lonlat_all", StubServer.reply("2"));
		try {
			for (Class<? extends Activity> list : Arrays.asList(HistoryTracesActivity.class,
					HistoryTracesForHumActivity.class)) {
				Activity screen = Robolectric.buildActivity(list, HistoryTracesChartTest.fromMap(list,
						"2026-03-05 08:00", "2026-03-05 10:30", 10, "车")).setup().get();
				assertEquals("请求失败530!", ShadowToast.getTextOfLatestToast());
				assertTrue(screen.isFinishing());
			}
		} finally {
			AppTestSupport.server().override.remove("lonlat_all");
		}
	}

	@Test
	public void aSwitchWhoseFetchFailsSaysSoInsteadOfOpeningTheOtherView() throws Exception {
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
		// From the list the chart button is tapped and from the chart the list button; the
		// override is set only after the screen is built, so the first load succeeds and only the
		// switch fails.
		for (Class<? extends Activity> from : Arrays.asList(HistoryTracesActivity.class, HistoryTracesChart.class)) {
			Activity screen = Robolectric.buildActivity(from, HistoryTracesChartTest.fromMap(from,
					"2026-03-05 08:00", "2026-03-05 10:30", 10, "车")).setup().get();
			AppTestSupport.server().override.put("lonlat_all", StubServer.reply("2"));
			try {
				screen.findViewById(from == HistoryTracesChart.class ? R.id.button_list : R.id.button_chart)
						.performClick();
				// The screen finishes even though the fetch failed; the looper is idled after the
				// finally so posted work, such as the toast, runs before the checks.
				AppTestSupport.waitFor(() -> screen.isFinishing());
			} finally {
				AppTestSupport.server().override.remove("lonlat_all");
			}
			ShadowLooper.idleMainLooper();
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertEquals("获取数据异常!", ShadowToast.getTextOfLatestToast());
		}
	}
}
