/*
 * Tests the weather screen, which takes the phone's last known GPS position, finds the city near
 * it, asks the stub server for a forecast and fills in today's summary plus a list of the
 * following days. setUp grants the location permissions, and phoneAt stores a fix in the shadow
 * LocationManager before the activity is built. The screen polls with postDelayed, so the local
 * waitFor also moves the main looper's clock each round. The cases are a city with its forecast, a
 * position with no place near it, and a forecast error that must end the polling.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static void phoneAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is given this fix.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The screen polls every 100 ms with postDelayed: the main looper's clock has to move on. */
	private static void waitFor(java.util.function.BooleanSupplier condition) {
		AppTestSupport.waitFor(() -> {
			// Each check moves the main looper on by 100 ms, one poll interval, so the polls that
			// are due run before the condition is read again.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theCityOfThePhonesPositionGetsItsForecast() {
		phoneAt(32.0610, 118.7970);
		// visible() also attaches the window, so views are then looked up through the decor view.
		WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().visible().get();
		final View root = screen.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.weather).length() > 0);
		assertEquals("南京市", text(root, R.id.city));
		assertEquals("晴", text(root, R.id.weather));
		// Today's high comes first and the low second, joined by " ~ ".
		assertEquals("12 ~ 2℃", text(root, R.id.temperature));
		assertTrue(text(root, R.id.date).endsWith("(实时：8℃)"));

		ListView list = (ListView) screen.findViewById(R.id.ls_weather);
		// The adapter holds three days after today, with tomorrow at position 0; calling getView
		// with a null convertView builds a fresh row to read.
		assertEquals(3, list.getAdapter().getCount());
		View tomorrow = list.getAdapter().getView(0, null, list);
		assertEquals("多云", text(tomorrow, R.id.weather));
		assertEquals("东风微风", text(tomorrow, R.id.wind));
		assertEquals("10 ~ 3℃", text(tomorrow, R.id.temperature));

		final ImageView today = (ImageView) screen.findViewById(R.id.day);
		// Weather icons arrive after the text, so each image waits separately until its drawable
		// is set.
		waitFor(() -> today.getDrawable() != null);
		final ImageView night = (ImageView) tomorrow.findViewById(R.id.night);
		waitFor(() -> night.getDrawable() != null);
		assertNotNull(night.getDrawable());
	}

	@Test
	public void aPositionWithNoPlaceNearShowsTheFailureToast() {
		// No place in the stub data is near this position, so the city lookup fails and the city
		// field stays empty.
		phoneAt(40.0, 100.0);
		WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		AppTestSupport.waitFor(() -> "定位失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.city));
	}

	private static long forecastsAsked() {
		// A copy of the request list is streamed, so the count is taken from a fixed list even
		// while the server keeps recording requests.
		return new ArrayList<>(AppTestSupport.server().requests).stream()
				.filter(r -> r.startsWith("/telematics/v3/weather")).count();
	}

	@Test
	public void aForecastErrorStopsThePolling() throws Exception {
		phoneAt(32.0610, 118.7970);
		// Until it is removed in finally, every request to the forecast path gets this error
		// reply, so later tests are given normal forecasts again.
		AppTestSupport.server().override.put("/telematics/v3/weather", new JSONObject().put("error", "-1").put("status", "-1"));
		// Counting before the screen starts lets the wait tell this screen's forecast request
		// apart from those of earlier tests.
		long asked = forecastsAsked();
		try {
			WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
			// once the forecast was asked for, the poller waits for its answer, and then stops
			waitFor(() -> forecastsAsked() > asked
					&& Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
			// After the error the city is never filled in.
			assertEquals("", text(screen.getWindow().getDecorView(), R.id.city));
		} finally {
			AppTestSupport.server().override.remove("/telematics/v3/weather");
		}
	}
}
