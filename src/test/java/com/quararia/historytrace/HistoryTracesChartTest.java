/*
 * Checks the speed chart screen, HistoryTracesChart, which shows one hour of points at a time and
 * has buttons that step to the previous or next hour inside the requested range. shown reads the
 * drawn chart back as text, one "HH:mm speed" pair per point, so each test compares what the user
 * would see. fromMap builds the extras that the map and list screens pass on and is reused by the
 * list tests. Further tests cover the picker opening the chart, the list button, a failing first
 * hour, a point without a time and a point that arrives beyond the count.
 */
package com.quararia.historytrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.funtion.MapKeyApplication;
import com.quararia.historymap.HistoryMapDatePickerTest;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTracesChartTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
	}

	/** The extras HistoryMapActivity's list button passes on for a vehicle. */
	public static Intent fromMap(Class<?> screen, String start, String end, int count, String vehType) {
		// Takes any screen class, so the same extras can start the chart, the lists or the map.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("date_start_map", start)
				.putExtra("date_end_map", end).putExtra("count", count).putExtra("vehType", vehType);
	}

	/** The chart as drawn: "HH:mm speed" for each point. */
	private static String shown(HistoryTracesChart screen) {
		// The chart view is expected as the first child of the R.id.chart layout; the casts fail
		// if something else is there.
		LinearLayout chart = (LinearLayout) screen.findViewById(R.id.chart);
		XYChart line = (XYChart) ((GraphicalView) chart.getChildAt(0)).getChart();
		XYSeries speeds = line.getDataset().getSeriesAt(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < speeds.getItemCount(); i++) {
			// The renderer's X text label is used, so the time is the text the axis shows, not the
			// raw X value; speed is cut to an int, and commas only go between items, so an empty
			// hour gives "".
			text.append(line.getRenderer().getXTextLabel(speeds.getX(i))).append(' ')
					.append((int) speeds.getY(i)).append(i + 1 < speeds.getItemCount() ? "," : "");
		}
		return text.toString();
	}

	@Test
	public void hourButtonsMoveTheWindowAndStopAtTheRangeEnds() {
		HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
				fromMap(HistoryTracesChart.class, "2026-03-05 08:00", "2026-03-05 10:30", 10, "车")).setup().get();
		Button last = (Button) screen.findViewById(R.id.lasthour);
		Button next = (Button) screen.findViewById(R.id.nexthour);
		// 08:00 to 10:30 splits into three windows: four points from 08:00, four from 09:00 and
		// two from 10:00. The previous button is off in the first window and the next button in
		// the last.
		assertEquals("08:05 32,08:20 45,08:35 60,08:50 28", shown(screen));
		assertFalse(last.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals("09:05 0,09:20 15,09:35 52,09:50 38", shown(screen));
		assertTrue(last.isEnabled());
		next.performClick();
		assertEquals("10:05 41,10:20 0", shown(screen));
		assertFalse(next.isEnabled());
		last.performClick();
		assertEquals("09:05 0,09:20 15,09:35 52,09:50 38", shown(screen));
		assertTrue(last.isEnabled());
		assertTrue(next.isEnabled());
		last.performClick();
		assertEquals("08:05 32,08:20 45,08:35 60,08:50 28", shown(screen));
		assertFalse(last.isEnabled());
	}

	@Test
	public void anHourWithoutPointsShowsAnEmptyChart() {
		HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
				fromMap(HistoryTracesChart.class, "2026-03-05 06:50", "2026-03-05 08:30", 2, "车")).setup().get();
		assertEquals("", shown(screen));
		screen.findViewById(R.id.nexthour).performClick();
		assertEquals("08:05 32,08:20 45", shown(screen));
		screen.findViewById(R.id.lasthour).performClick();
		assertEquals("", shown(screen));
	}

	@Test
	public void tracePickerOpensTheChartWithTheRangeItReads() {
		// The trace picker is built without extras; its search is expected to start the chart
		// directly with the picked 09:00 to 10:00 range, which shows the same four points as the
		// second hour above.
		HistoryTracesDatePicker picker = Robolectric.buildActivity(HistoryTracesDatePicker.class).setup().get();
		HistoryMapDatePickerTest.pick(picker, R.id.datetime_start, 2026, 3, 5, 9, 0);
		HistoryMapDatePickerTest.pick(picker, R.id.datetime_end, 2026, 3, 5, 10, 0);
		picker.findViewById(R.id.button_search).performClick();
		Intent chart = shadowOf(picker).getNextStartedActivity();
		HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class, chart).setup().get();
		assertEquals("09:05 0,09:20 15,09:35 52,09:50 38", shown(screen));
	}

	@Test
	public void rangeWithinOneHourStartsWithBothButtonsOff() {
		// 09:10 to 09:40 is shorter than an hour, so there is one window and both buttons start
		// off; only 09:20 and 09:35 fall inside.
		HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
				fromMap(HistoryTracesChart.class, "2026-03-05 09:10", "2026-03-05 09:40", 2, "车")).setup().get();
		assertEquals("09:20 15,09:35 52", shown(screen));
		assertFalse(screen.findViewById(R.id.lasthour).isEnabled());
		assertFalse(screen.findViewById(R.id.nexthour).isEnabled());
	}

	@Test
	public void listButtonOpensTheTrackListWithTheSameRange() {
		HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
				fromMap(HistoryTracesChart.class, "2026-03-05 08:00", "2026-03-05 10:30", 10, "车")).setup().get();
		screen.findViewById(R.id.button_list).performClick();
		// The list button finishes the chart, and the test waits for that before reading the
		// started intent.
		AppTestSupport.waitFor(() -> screen.isFinishing());
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(HistoryTracesActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2026-03-05 10:30", list.getStringExtra("date_end_map"));
		assertEquals(10, list.getIntExtra("count", 0));
	}

	@Test
	public void aFirstHourThatFailsSaysSoAndCloses() throws Exception {
		// An empty reply must give the no-network toast and reply("2") the request-failed toast;
		// each case builds a new screen under its own override, which the finally removes.
		Object[][] cases = { { "", "未连接网络,请求失败!" }, { StubServer.reply("2"), "请求失败530!" } };
		for (Object[] c : cases) {
			AppTestSupport.server().override.put("lonlat_all", c[0]);
			try {
				HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
						fromMap(HistoryTracesChart.class, "2026-03-05 08:00", "2026-03-05 10:30", 10, "车")).setup().get();
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
				assertTrue(screen.isFinishing());
			} finally {
				AppTestSupport.server().override.remove("lonlat_all");
			}
		}
	}

	@Test
	public void aPointWithoutItsTimeIsChartedWithoutOne() throws Exception {
		// The first point has no GPSTime and the second does; both are sent under LonLat_All with
		// reply("0") in place of the stub data.
		JSONArray points = new JSONArray().put(new JSONObject().put("Speed", "32"))
				.put(new JSONObject().put("GPSTime", "2026-03-05 08:20:30").put("Speed", "45"));
		AppTestSupport.server().override.put("lonlat_all", StubServer.reply("0").put("LonLat_All", points));
		try {
			HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
					fromMap(HistoryTracesChart.class, "2026-03-05 08:00", "2026-03-05 08:30", 2, "车")).setup().get();
			// The point without a time is still plotted, and its label is expected to read
			// null:null.
			assertEquals("null:null 32,08:20 45", shown(screen));
		} finally {
			AppTestSupport.server().override.remove("lonlat_all");
		}
	}

	@Test
	public void aPointArrivingAfterTheCountLeavesTheHourToTheCountedOnes() {
		// With count 2 for 10:00 to 10:30, the added 10:25:30 point must not show; the window
		// keeps the counted 10:05 and 10:20 points.
		HistoryTracesActivityTest.arrived("tracks", "V1001", "2026-03-05 10:25:30", () -> {
			HistoryTracesChart screen = Robolectric.buildActivity(HistoryTracesChart.class,
					fromMap(HistoryTracesChart.class, "2026-03-05 10:00", "2026-03-05 10:30", 2, "车")).setup().get();
			assertEquals("10:05 41,10:20 0", shown(screen));
		});
	}
}
