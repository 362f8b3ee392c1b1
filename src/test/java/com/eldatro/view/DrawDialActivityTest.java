/*
 * Robolectric tests of the OBD dashboard screen against the shared stub server. `open` launches
 * the screen with the extras the data tab sends, and `idle` moves the main looper clock forward so
 * that the screen's delayed server polls fire. `obdPolls` counts the polls in the server's request
 * log. The drawing test installs `DrawnSurfaceShadow` so that `DialView`'s render thread paints
 * into a real bitmap. It then reads the dial's private fields by reflection to learn where digits
 * are drawn and where the temperature pointer stands.
 */
package com.eldatro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DrawDialActivityTest {
	/**
	 * Set in `setUp`. Tests read its `requests` log to count polls and edit its `data` JSON to
	 * change what later polls return.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
	}

	/** What DataFragment.findobd sends: ids as Strings, the readings as doubles. */
	private ActivityController<DrawDialActivity> open(String objectid) {
		Bundle b = new Bundle();
		b.putString("objectid", objectid);
		// The extras are the readings shown before the first server reply: speed 0 and total
		// mileage 12300. `error_code` is empty.
		b.putString("updatetime", "2026-12-15 08:00:00");
		b.putString("error_code", "");
		b.putDouble("vol", 12.0);
		b.putDouble("speed", 0);
		b.putDouble("total_mil", 12300);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawDialActivity.class).putExtras(b);
		// `setup()` takes the activity through create, start and resume, so the first poll is
		// already scheduled when this returns.
		return Robolectric.buildActivity(DrawDialActivity.class, intent).setup();
	}

	private long obdPolls(String objectid) {
		// Counts only OBD requests for this one vehicle, matched as the substring
		// `objectid=<id>&sign=obd`. Polls left by other screens or tests are also counted, so
		// callers compare against a count taken earlier rather than against zero.
		return server.requests.stream().filter(r -> r.contains("objectid=" + objectid + "&sign=obd")).count();
	}

	private static void idle(long ms) {
		// `idleFor` advances the paused main looper's clock and runs every task that falls due in
		// that span, so a 15 s poll interval passes without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void dashboardStartsFromExtrasThenPollsTheServer() {
		ActivityController<DrawDialActivity> screen = open("V1001");
		assertTrue(screen.get().findViewById(R.id.dialView) instanceof DialView);
		// Before any reply, the static readings come from the extras: speed 0.0 and mileage
		// 12300.0.
		assertEquals(0, DrawDialActivity.speed, 0);
		assertEquals(12300, DrawDialActivity.total_mil, 0);

		long before = obdPolls("V1001");
		// Within 1.5 s exactly one poll goes out. Its reply replaces every static reading with the
		// server's V1001 record.
		idle(1500);
		assertEquals(before + 1, obdPolls("V1001"));
		assertEquals(60, DrawDialActivity.speed, 0);
		assertEquals(12345, DrawDialActivity.total_mil, 0);
		assertEquals(12.6, DrawDialActivity.vol, 0);
		assertEquals("2026-12-15 08:12:45", DrawDialActivity.updatetime);

		// A further 15 s brings exactly one more poll. After the screen is destroyed, 30 s more
		// brings none, which shows polling stops with the activity.
		idle(15000);
		assertEquals(before + 2, obdPolls("V1001"));
		screen.pause().stop().destroy();
		idle(30000);
		assertEquals(before + 2, obdPolls("V1001"));
	}

	/** A surface that hands the dial a real canvas, as a phone's does, so that its render loop draws. */
	@Implements(SurfaceView.class)
	public static class DrawnSurfaceShadow extends ShadowSurfaceView {
		/** The image last drawn at each place ("x,y"). */
		static final Map<String, Bitmap> drawn = new ConcurrentHashMap<>();
		/**
		 * One holder per shadowed view. All its canvases paint into the same 480×800 ARGB bitmap,
		 * as a phone screen would.
		 */
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			private final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

			@Override
			public Canvas lockCanvas(Rect dirty) {
				// A new canvas is made on each lock, but all of them share one bitmap. The
				// `drawBitmap` override keys each image by its position truncated to whole pixels,
				// as "x,y". A later draw at the same place overwrites the earlier one, and `super`
				// still paints the image.
				return new Canvas(screen) {
					@Override
					public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
						drawn.put((int) left + "," + (int) top, bitmap);
						super.drawBitmap(bitmap, left, top, paint);
					}
				};
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			// Returning the fake holder makes the dial's `lockCanvas` calls reach the recording
			// canvas above.
			return holder;
		}
	}

	/** Waits until the temperature pointer of the drawing dial stands at the angle. */
	private static void temperaturePointerAt(DialView dial, int degrees) throws Exception {
		// The private pointer angle is moved by the dial's own thread, not by the looper idled
		// here, so the check is handed to `AppTestSupport.waitFor` and is not asserted once.
		Field pointer = DialView.class.getDeclaredField("temPointerDegreed");
		pointer.setAccessible(true);
		AppTestSupport.waitFor(() -> {
			try {
				return pointer.getInt(dial) == degrees;
			} catch (IllegalAccessException e) {
				// The lambda cannot throw the checked exception, so it is wrapped.
				throw new IllegalStateException(e);
			}
		});
	}

	/** The trip reading as drawn: the red digit image last drawn at each of its four places. */
	private static String trip(DialView dial) throws Exception {
		String digits = "";
		// Each of the four digit places shares the `nowNumY` row and has its own `nowNumX_i`
		// column. The bitmap last drawn there is compared by identity with `redNum_0` to
		// `redNum_9`, and the matching digit is appended. A place with no red digit adds nothing,
		// so the result can be shorter than four characters.
		for (int i = 0; i < 4; i++) {
			Bitmap shown = DrawnSurfaceShadow.drawn.get(field(dial, "nowNumX_" + i) + "," + field(dial, "nowNumY"));
			for (int d = 0; d < 10; d++)
				if (shown == field(dial, "redNum_" + d)) digits += d;
		}
		return digits;
	}

	/**
	 * Reads any private `DialView` field by name. A wrong name throws `NoSuchFieldException`.
	 */
	private static Object field(DialView dial, String name) throws Exception {
		Field field = DialView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dial);
	}

	@Test
	@Config(shadows = DrawnSurfaceShadow.class)
	public void temperaturePointerFollowsTheCoolantDownAndUpAndTheTripShows() throws Exception {
		// The V1001 record in the server's data is edited in place. Setting temp 95 before `open`
		// makes the first poll already report it.
		JSONObject obd = server.data.getJSONObject("obd").getJSONObject("V1001");
		obd.put("temp", 95);
		ActivityController<DrawDialActivity> screen = open("V1001");
		DialView dial = (DialView) screen.get().findViewById(R.id.dialView);
		try {
			idle(1500);
			// The surface callback is called by hand once the first reply has landed, which starts
			// the dial's drawing thread.
			dial.surfaceCreated(dial.getHolder());
			AppTestSupport.waitFor(() -> {
				try {
					// The trip shown must be the server's `mil` padded to four digits. For
					// example, 56 is expected as "0056".
					return trip(dial).equals(String.format("%04d", obd.getInt("mil")));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// The expected angles are 95 → -75, 40 → -20 and 60 → -30. The pointer follows the
			// coolant down and back up, and the mapping is not one straight line: 40 and 60 halve
			// to -20 and -30, yet 95 gives -75.
			temperaturePointerAt(dial, -75);
			obd.put("temp", 40);
			// A changed reading only reaches the dial with the next poll, hence the 15 s idle
			// after each change.
			idle(15000);
			temperaturePointerAt(dial, -20);
			obd.put("temp", 60);
			idle(15000);
			temperaturePointerAt(dial, -30);
		} finally {
			// Teardown order: destroying the surface lets the render loop end, and joining its
			// thread for up to 1 s keeps it from drawing into the next test. The coolant value is
			// reset to 88 so the edit does not stay in the server's data.
			dial.surfaceDestroyed(dial.getHolder());
			Field thread = DialView.class.getDeclaredField("thread");
			thread.setAccessible(true);
			((Thread) thread.get(dial)).join(1000);
			obd.put("temp", 88);
			screen.destroy();
		}
	}

	@Test
	public void vehicleWithoutObdToastsAndKeepsPolling() {
		ActivityController<DrawDialActivity> screen = open("V1003");
		idle(1500);
		assertEquals("没有OBD数据!", ShadowToast.getTextOfLatestToast());
		assertEquals(12.0, DrawDialActivity.vol, 0);
		long polls = obdPolls("V1003");
		idle(15000);
		assertEquals(polls + 1, obdPolls("V1003"));
		screen.destroy();
	}
}
