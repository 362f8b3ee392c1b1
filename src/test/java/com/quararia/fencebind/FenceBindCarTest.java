/*
 * Drives the fence-binding screen under Robolectric against the shared stub server. login copies
 * the group1 account's groups and cars from the stub data into the application object, and open
 * starts the screen with an area name and any already-bound car and team names as extras. row,
 * checked and clickCar lay the expandable list out and find a row by its leading text. Tests tick
 * teams or cars, save through the dialog, then read the stored binding back from the stub data
 * under user U1003. setUp logs in with G1 then G2 before every test, and one test logs in again in
 * reverse order before opening.
 */
package com.quararia.fencebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.common.funtion.MapKeyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FenceBindCarTest {

	/**
	 * Stub server whose data object the tests read back to see what a save stored.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		// The order given here fixes group positions, so expandGroup(1) below opens the G2 group,
		// which saves as 二队.
		login("G1", "G2");
	}

	/** Stores group1's groups and cars as the login screen does, in the given group order. */
	static void login(String... groupIds) throws Exception {
		StubServer s = AppTestSupport.server();
		// Stays null if group1 is missing from the stub users, and the group loop below then
		// throws a NullPointerException.
		JSONArray groups = null;
		JSONArray users = s.data.getJSONArray("users");
		// Every user is scanned, so if group1 appeared twice the last match would win.
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("username").equals("group1"))
				groups = users.getJSONObject(i).getJSONArray("groups");
		// Parallel arrays indexed by position in groupIds, so the application gets groups in the
		// caller's order rather than the stub's order.
		String[] names = new String[groupIds.length], ids = new String[groupIds.length];
		String[][] plates = new String[groupIds.length][], objs = new String[groupIds.length][],
				owners = new String[groupIds.length][];
		// For each requested id every stub group is scanned, and an id with no match leaves null
		// entries at its index.
		for (int g = 0; g < groupIds.length; g++)
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				if (!group.getString("groupID").equals(groupIds[g])) continue;
				names[g] = group.getString("groupName");
				ids[g] = groupIds[g];
				JSONArray cars = group.getJSONArray("cars");
				plates[g] = new String[cars.length()];
				objs[g] = new String[cars.length()];
				owners[g] = new String[cars.length()];
				for (int j = 0; j < cars.length(); j++) {
					// Each car id is looked up in the stub vehicles table for its plate and owner,
					// and the id itself becomes the object id.
					JSONObject car = s.data.getJSONObject("vehicles").getJSONObject(cars.getString(j));
					objs[g][j] = cars.getString(j);
					plates[g][j] = car.getString("VehicleNum");
					owners[g][j] = car.getString("car_owner_name");
				}
			}
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		// U1003 is also the key under which stored() reads bindings back.
		app.setUserID("U1003");
		app.setGroupname(names);
		app.setGroupID(ids);
		app.setVehiclenum(plates);
		app.setObjectid(objs);
		app.setCarowner(owners);
	}

	static FenceBindCar open(String area, String bCar, String bTeam) {
		// bCar and bTeam carry names already bound to the area, and null means nothing is bound.
		Intent intent = new Intent().putExtra("areaName", area).putExtra("bCar", bCar).putExtra("bTeam", bTeam);
		return Robolectric.buildActivity(FenceBindCar.class, intent).setup().get();
	}

	/** The shown row (group or car) whose text starts with the given text. */
	static View row(FenceBindCar activity, String text) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		// Runs pending main-thread work first, so list changes posted by a search or a click show
		// up before the layout pass.
		ShadowLooper.idleMainLooper();
		// Child views exist only after a layout, so a fixed 480x800 pass is forced, and rows that
		// fall below that height are not found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Group rows hold tvGroup and car rows hold tvChild; a row with neither would throw
			// here.
			TextView t = (TextView) (v.findViewById(R.id.tvGroup) != null ? v.findViewById(R.id.tvGroup)
					: v.findViewById(R.id.tvChild));
			// A prefix match lets a row be found by its plate or team name alone, and the first
			// matching row wins.
			if (t.getText().toString().startsWith(text)) return v;
		}
		return null;
	}

	static boolean checked(FenceBindCar activity, String text) {
		View v = row(activity, text);
		// Uses the same group/child split as row; text that matches no row makes v null and this
		// line throws.
		CheckBox box = (CheckBox) (v.findViewById(R.id.chbGroup) != null ? v.findViewById(R.id.chbGroup)
				: v.findViewById(R.id.chbChild));
		return box.isChecked();
	}

	static void clickCar(FenceBindCar activity, String plate) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		View v = row(activity, plate);
		// Clicks through the list with the row's flat position and id, so the list's own
		// child-click handling runs.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	private JSONObject stored(String area) throws Exception {
		// Bindings are kept per user as rows keyed by area_name; the first match is returned, or
		// null if there is none.
		JSONArray rows = server.data.getJSONObject("fencebinds").getJSONArray("U1003");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("area_name").equals(area))
				return rows.getJSONObject(i);
		return null;
	}

	@Test
	public void checkingATeamAndSavingStoresTheBinding() throws Exception {
		FenceBindCar activity = open("i6绑定甲", null, null);
		// Ticking the team box should also tick its cars, which becomes visible once group 1 is
		// expanded.
		row(activity, "二队").findViewById(R.id.chbGroup).performClick();
		((ExpandableListView) activity.findViewById(R.id.expandableListView)).expandGroup(1);
		assertTrue(checked(activity, "苏B24680"));

		activity.findViewById(R.id.button_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("i6绑定甲", ((TextView) dialog.findViewById(R.id.areaname)).getText().toString());
		dialog.findViewById(R.id.text_start).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking 8:05 and confirming shows the start as two-digit 08:05.
		picker.updateTime(8, 5);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("08:05", ((TextView) dialog.findViewById(R.id.text_start)).getText().toString());
		dialog.findViewById(R.id.radio1).performClick();
		dialog.findViewById(R.id.button_save).performClick();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		JSONObject row = stored("i6绑定甲");
		// The stored lists begin with '|' followed by id,name. Ticking a whole team fills selteam
		// only and leaves selcar empty. bt and btmin come from 08:05, the untouched end saves as
		// 23, and radio1 gives type 1.
		assertEquals("|G2,二队", row.getString("selteam"));
		assertEquals("", row.getString("selcar"));
		assertEquals("08", row.getString("bt"));
		assertEquals("05", row.getString("btmin"));
		assertEquals("23", row.getString("et"));
		assertEquals("1", row.getString("type"));
	}

	@Test
	public void searchedCarIsSavedAsSingleCar() throws Exception {
		FenceBindCar activity = open("i6绑定乙", null, null);
		((EditText) activity.findViewById(R.id.car_search)).setText("a678");
		assertNull(row(activity, "二队"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.DeleteText_fb).getVisibility());
		clickCar(activity, "苏A67890");
		assertTrue(checked(activity, "苏A67890"));
		// Checking one car does not tick the group it belongs to.
		assertFalse(checked(activity, "一队"));

		// Clearing the search brings back the full list and keeps the pick, and a single car saves
		// under selcar with selteam empty.
		activity.findViewById(R.id.DeleteText_fb).performClick();
		assertTrue(row(activity, "二队") != null);
		activity.findViewById(R.id.button_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_save).performClick();
		assertEquals("|V1003,苏A67890", stored("i6绑定乙").getString("selcar"));
		assertEquals("", stored("i6绑定乙").getString("selteam"));
	}

	@Test
	public void emptySelectionAsksForCars() {
		FenceBindCar activity = open("i6绑定丙", null, null);
		// The last dialog from before the click is kept, so the same-instance check proves that no
		// save dialog opened for an empty selection.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.button_add).performClick();
		assertEquals("请选择绑定车辆!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void boundNamesArriveChecked() {
		// Names passed as extras arrive ticked, meaning the bound car in group 0 and the bound
		// team, but not the rows next to them.
		FenceBindCar activity = open("i6绑定丁", "苏A12345", "二队");
		((ExpandableListView) activity.findViewById(R.id.expandableListView)).expandGroup(0);
		assertTrue(checked(activity, "苏A12345"));
		assertFalse(checked(activity, "苏A67890"));
		assertFalse(checked(activity, "一队"));
		assertTrue(checked(activity, "二队"));
	}

	/** A searched group is judged by its own cars, not by the group at its place in the full list. */
	@Test
	public void searchCopyKeepsItsOwnGroupsCars() throws Exception {
		// Reversing the order puts G2 first; with 二队 bound and the search A, clicking 苏A12345 must
		// still leave 一队 unticked.
		login("G2", "G1");
		FenceBindCar activity = open("i6绑定戊", null, "二队");
		((EditText) activity.findViewById(R.id.car_search)).setText("A");
		assertNull(row(activity, "二队"));
		clickCar(activity, "苏A12345");
		assertTrue(checked(activity, "苏A12345"));
		assertFalse(checked(activity, "一队"));
	}
}
