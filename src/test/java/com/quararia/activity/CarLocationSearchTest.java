/*
 * Robolectric tests of the single-position map screen. `open` passes longitude and latitude as
 * strings, along with a `vehType` of "车" or "人". The tests then inspect the Baidu map's first
 * overlay: its position, its icon resource and the map centre, plus the title. A missing position
 * must give a toast and an empty map.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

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
public class CarLocationSearchTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	private CarLocationSearch open(String lon, String lat, String vehType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarLocationSearch.class);
		// Coordinates travel as strings. A null pair is the case checked in the last test.
		intent.putExtra("Lon", lon);
		intent.putExtra("Lat", lat);
		intent.putExtra("vehType", vehType);
		return Robolectric.buildActivity(CarLocationSearch.class, intent).setup().get();
	}

	@Test
	public void showsTheCarAtTheGivenPosition() {
		CarLocationSearch screen = open("118.7969", "32.0603", "车");
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView_loc)).getMap();
		// The marker is expected to be the map's first and only overlay.
		Marker marker = (Marker) map.getOverlays().get(0);
		// A 1e-9 tolerance allows for the string-to-double parse, which should reproduce 32.0603
		// and 118.7969 exactly.
		assertEquals(32.0603, marker.getPosition().latitude, 1e-9);
		assertEquals(118.7969, marker.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.search_car_img, marker.getIcon().getResourceId());
		// The map is centred on the marker itself.
		assertEquals(marker.getPosition(), map.getCenter());
		assertEquals("寻车", ((TextView) screen.findViewById(R.id.midle_title)).getText().toString());
	}

	@Test
	public void showsAPersonWithThePersonIcon() {
		// A `vehType` of "人" switches both the icon (`findhum`) and the title, compared with "车".
		CarLocationSearch screen = open("118.78", "32.05", "人");
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView_loc)).getMap();
		assertEquals(R.drawable.findhum, ((Marker) map.getOverlays().get(0)).getIcon().getResourceId());
		assertEquals("寻人", ((TextView) screen.findViewById(R.id.midle_title)).getText().toString());
	}

	@Test
	public void withoutAPositionNothingIsShown() {
		// With both coordinates null, the screen only toasts. No marker is added.
		CarLocationSearch screen = open(null, null, "车");
		assertEquals("没有位置信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((MapView) screen.findViewById(R.id.bmapView_loc)).getMap().getOverlays().size());
	}
}
