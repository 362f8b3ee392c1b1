/*
 * Checks the trip tab for car1 (V1001) against the stub server. setUp logs in, switches to the
 * tab, and keeps the LocationFragment tagged 行程; click presses one of its views and returns the
 * started Intent. Tests move the main looper's clock forward so the map's first refresh and the 15
 * s poll run, then compare the marker, icon and popup with the stub's last point. Others make
 * lonlat_last and info return code 2 to check the failure toasts and that earlier answers are not
 * reused.
 */
package com.quararia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.LoginSupport;
import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;
import SWZ.MobileService.Target19ServiceShadow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.common.funtion.JsonGetinfo;
import com.dorrenia.main.ControlActivity;
import com.quararia.activity.CarLocationSearch;
import com.quararia.activity.MyPointActivity;
import com.quararia.historymap.HistoryMapDatePicker;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The trip tab of the main screen, logged in as the vehicle account car1 (V1001). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class LocationFragmentTest {

	private MainActivity main;
	private LocationFragment trip;

	@Before
	public void setUp() {
		AppTestSupport.server();
		main = LoginSupport.main("car1");
		main.findViewById(R.id.btn_lat).performClick();
		// Lets the tab switch finish before the fragment is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		trip = (LocationFragment) main.getSupportFragmentManager().findFragmentByTag("行程");
	}

	private Intent click(int id) {
		return LoginSupport.opens(main, trip.getView().findViewById(id));
	}

	@Test
	public void mapShowsNewestPositionIconAndPopup() throws Exception {
		BaiduMap map = ((MapView) trip.getView().findViewById(R.id.bmapsView_now)).getMap();
		// 1600 ms is enough for the first refresh, the same wait the error test marks as the first
		// refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		JSONObject last = JsonGetinfo.HistoryLonLatInfo("V1001", "苏A12345");
		// The car marker is the first overlay on the map.
		Marker marker = (Marker) map.getOverlays().get(0);
		assertEquals(Double.parseDouble(last.getString("Lat")), marker.getPosition().latitude, 1e-6);
		assertEquals(Double.parseDouble(last.getString("Lon")), marker.getPosition().longitude, 1e-6);
		// directionIcon maps the point's Direct heading to the drawable the marker should use.
		assertEquals(LoginSupport.directionIcon(last.getString("Direct"), ""), marker.getIcon().getResourceId());
		String popup = ((Button) map.getInfoWindow().getView()).getText().toString();
		assertTrue(popup, popup.startsWith("速度:" + last.getString("Speed") + "km/h"));

		// the next poll, 15 s later, follows the vehicle's newer point
		JSONObject data = AppTestSupport.server().data;
		JSONArray points = data.getJSONObject("tracks").getJSONArray("V1001");
		// Copies the first track point, dates it far ahead so it is the newest, and moves it to
		// latitude 32.1 with heading 180, which car_south matches.
		points.put(new JSONObject(points.getJSONObject(0).toString()).put("GPSTime", "2099-01-01 00:00:00")
				.put("Lat", "32.1000").put("Direct", "180"));
		try {
			// 15100 ms covers the 15 s poll with a small margin.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15100));
			assertEquals(32.1, marker.getPosition().latitude, 1e-6);
			assertEquals(R.drawable.car_south, marker.getIcon().getResourceId());
		} finally {
			// Removes the added point so the track is left as it was.
			points.remove(points.length() - 1);
		}
	}

	@Test
	public void errorRepliesNeitherCrashNorReuseEarlierAnswers() throws Exception {
		Map<String, Object> override = AppTestSupport.server().override;
		override.put("lonlat_last", StubServer.reply("2"));
		override.put("info", StubServer.reply("2"));
		try {
			// Each failing path has its own toast: 001 for find-car, 004 for control, and 100 for
			// the map refresh.
			trip.getView().findViewById(R.id.findcar_block).performClick();
			assertEquals("请求失败001!", ShadowToast.getTextOfLatestToast());
			trip.getView().findViewById(R.id.dorrenia_block).performClick();
			assertEquals("请求失败004!", ShadowToast.getTextOfLatestToast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the first refresh
			assertEquals("请求失败100 !", ShadowToast.getTextOfLatestToast());
			override.remove("lonlat_last");
			override.remove("info");
			// Each shortcut succeeds once; with the errors back, neither starts an activity, so
			// the earlier answers are not reused.
			click(R.id.findcar_block);
			click(R.id.dorrenia_block);
			override.put("lonlat_last", StubServer.reply("2"));
			override.put("info", StubServer.reply("2"));
			trip.getView().findViewById(R.id.findcar_block).performClick();
			trip.getView().findViewById(R.id.dorrenia_block).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			override.remove("lonlat_last");
			override.remove("info");
		}
	}

	@Test
	public void shortcutsOpenWithTheVehicle() throws Exception {
		Intent find = click(R.id.findcar_block);
		assertEquals(CarLocationSearch.class.getName(), find.getComponent().getClassName());
		assertEquals("车", find.getStringExtra("vehType"));
		Intent history = click(R.id.hislon_block);
		assertEquals(HistoryMapDatePicker.class.getName(), history.getComponent().getClassName());
		assertEquals("车", history.getStringExtra("vehType"));
		Intent control = click(R.id.dorrenia_block);
		assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
		// The control screen gets the vehicle's stub car id, SIM, plate and user name.
		assertEquals("C1001", control.getStringExtra("car_id"));
		assertEquals("13900000001", control.getStringExtra("SIM"));
		assertEquals("苏A12345", control.getStringExtra("vehiclenum"));
		assertEquals("car1", control.getStringExtra("username"));
		assertEquals(MyPointActivity.class.getName(), click(R.id.point_block).getComponent().getClassName());
	}
}
