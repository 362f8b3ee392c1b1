/*
 * Checks the history track screen for V1001 over a two-and-a-half-hour range holding 10 points.
 * setUp stores the vehicle in the application, starts the screen with the extras the date picker
 * sends, and keeps the play button and the Baidu map. One button runs the whole cycle of search,
 * play, pause, resume, finish and replay, and its label shows the current state. runUntil advances
 * the main clock in 100 ms rounds, and lines counts the route polylines drawn so far. Other tests
 * tap the car marker, make the search return code 2, add a point after the count, and step the
 * speed buttons to both limits.
 */
package com.quararia.historymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.common.funtion.MapKeyApplication;
import com.quararia.historytrace.HistoryTracesActivityTest;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
public class HistoryMapActivityTest {
	private HistoryMapActivity screen;
	private Button play;
	private BaiduMap map;

	@Before
	public void setUp() {
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		// The vehicle id and plate are set on the application before the screen is built.
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
		// The extras HistoryMapDatePicker sends after counting 10 points in the range.
		Intent picked = new Intent(app, HistoryMapActivity.class).putExtra("date_start_map", "2026-03-05 08:00")
				.putExtra("date_end_map", "2026-03-05 10:30").putExtra("count", 10).putExtra("vehType", "车");
		screen = Robolectric.buildActivity(HistoryMapActivity.class, picked).setup().get();
		play = (Button) screen.findViewById(R.id.button_start);
		map = ((MapView) screen.findViewById(R.id.bmapsView_history)).getMap();
	}

	/** Lets the screen's timers run (the clock moves 100 ms a round) until the condition holds. */
	public static void runUntil(BooleanSupplier condition) {
		// 600 rounds of 100 ms allow up to 60 s of simulated time, and the 10 ms real sleep gives
		// other threads time between rounds.
		for (int round = 0; round < 600; round++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Reached only if the condition never held in any round.
		fail("timed out waiting");
	}

	private int lines() {
		int n = 0;
		for (Overlay o : map.getOverlays())
			if (o instanceof Polyline) n++;
		return n;
	}

	private String popup() {
		return ((TextView) map.getInfoWindow().getView()).getText().toString();
	}

	@Test
	public void searchFindsEveryAddressThenPlayDrawsTheRouteStepByStep() {
		play.performClick();
		// During the search the button shows 搜索中... and stays disabled until the search completes.
		assertEquals("搜索中...", play.getText().toString());
		runUntil(() -> play.isEnabled());
		assertEquals("开始播放", play.getText().toString());
		assertEquals("搜索完毕\n轨迹数:10", ShadowToast.getTextOfLatestToast());
		Marker car = (Marker) map.getOverlays().get(0);
		// Before playing, the car marker stands at the first point facing east.
		assertEquals(R.drawable.car_east, car.getIcon().getResourceId());

		play.performClick();
		// Runs the first playback step so the popup shows the first point.
		ShadowLooper.idleMainLooper();
		assertEquals("暂停播放", play.getText().toString());
		assertTrue(popup(), popup().startsWith("速度:32km/h \n里程:1200.0km\n 北斗/Gps时间:2026-03-05 08:05:30\n  地址:江苏省南京市玄武区中山路1号"));
		// Four drawn segments put the car on the fifth point, whose time and address the popup
		// then shows.
		runUntil(() -> lines() == 4);
		assertTrue(popup(), popup().contains("2026-03-05 09:05:30\n  地址:江苏省南京市玄武区龙蟠路20号"));
		assertEquals(R.drawable.car_west, car.getIcon().getResourceId());

		play.performClick();
		assertEquals("继续播放", play.getText().toString());
		// Five seconds while paused draw nothing more.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(4, lines());

		play.performClick();
		runUntil(() -> play.getText().toString().equals("重新播放"));
		assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
		// Ten points give nine segments once playback ends.
		assertEquals(9, lines());

		play.performClick();
		assertEquals("暂停播放", play.getText().toString());
		// Replay clears the route at once, then draws it again step by step.
		assertEquals(0, lines());
		runUntil(() -> lines() == 2);
	}

	/** Taps the map where the car marker stands. */
	private void tapCar() {
		// Converts the marker's map position to the screen point the touch events use.
		Point p = map.getProjection().toScreenLocation(((Marker) map.getOverlays().get(0)).getPosition());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			screen.findViewById(R.id.bmapsView_history).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
	}

	@Test
	public void tappingTheCarShowsThePointItStandsOn() {
		play.performClick();
		runUntil(() -> play.isEnabled());
		tapCar();
		assertTrue(popup(), popup().contains("北斗/Gps时间:2026-03-05 08:05:30\n"));
		play.performClick();
		runUntil(() -> lines() == 4);
		// Pauses so the marker stays put for the tap.
		play.performClick();
		tapCar();
		assertTrue(popup(), popup().contains("北斗/Gps时间:2026-03-05 09:05:30\n"));
	}

	@Test
	public void searchAnsweredWithAnUnknownCodeSaysTheRequestFailed() throws Exception {
		// The override is removed as soon as the click returns, so the test relies on the request
		// being made during the click.
		AppTestSupport.server().override.put("lonlat_all", StubServer.reply("2"));
		try {
			play.performClick();
		} finally {
			AppTestSupport.server().override.remove("lonlat_all");
		}
		assertEquals("错误210!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPointArrivingAfterTheCountStillLetsTheTrackPlay() {
		// The block runs while the stub holds a point inside the range that the count of 10 did
		// not include, and the search still finishes and reports 10.
		HistoryTracesActivityTest.arrived("tracks", "V1001", "2026-03-05 10:25:30", () -> {
			play.performClick();
			runUntil(() -> play.isEnabled());
		});
		assertEquals("搜索完毕\n轨迹数:10", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speedButtonsChangeTheStepAndStopAtTheirEnds() {
		Button faster = (Button) screen.findViewById(R.id.button_speedup);
		Button slower = (Button) screen.findViewById(R.id.button_speeddown);
		// From the starting x1, two presses up reach x3, the fastest; five presses down then pass
		// 2, 1, 1/2 and 1/3 to reach 1/4, the slowest, and each limit answers one more press with
		// its own toast.
		faster.performClick();
		assertEquals("播放速度 x2", ShadowToast.getTextOfLatestToast());
		faster.performClick();
		assertEquals("播放速度 x3", ShadowToast.getTextOfLatestToast());
		faster.performClick();
		assertEquals("已达最快播放速度", ShadowToast.getTextOfLatestToast());
		for (String step : new String[] { "2", "1", "1/2", "1/3", "1/4" }) {
			slower.performClick();
			assertEquals("播放速度 x" + step, ShadowToast.getTextOfLatestToast());
		}
		slower.performClick();
		assertEquals("已达最慢播放速度", ShadowToast.getTextOfLatestToast());
	}
}
