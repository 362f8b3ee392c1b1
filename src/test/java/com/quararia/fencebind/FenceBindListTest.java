/*
 * Checks the fence list screen for user U1003 against the stub server. setUp logs in, adds fence
 * AREA to the user's fences when it is absent, and binds one car and one team to it. Tests then
 * tap the fence row to inspect the extras handed to FenceBindCar, long-press it to clear the
 * binding through a confirm dialog, and open the screen as a user with no fences. row forces a
 * layout and matches group text exactly, and bound reads the stub's binding rows.
 */
package com.quararia.fencebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.funtion.JsonFenceInfo;
import com.common.funtion.MapKeyApplication;
import com.quararia.activity.FenceListActivityTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FenceBindListTest {

	private static final String AREA = "i6围栏";
	private StubServer server;

	/** group1 has a fence AREA with 苏A12345 and team 二队 bound to it. */
	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		FenceBindCarTest.login("G1", "G2");
		// The fence is added only when the user's area list lacks AREA, so running setUp again
		// never adds a second copy.
		if (!JsonFenceInfo.getCarArea("U1003").getJSONArray("area").toString().contains(AREA))
			JsonFenceInfo.setCarArea("U1003", "{\"mode\":\"area\",\"area_name\":\"" + AREA + "\",\"pos_list\":["
					+ "{\"idx\":\"0\",\"x\":32.06,\"y\":118.79},{\"idx\":\"1\",\"x\":32.06,\"y\":118.80},"
					+ "{\"idx\":\"2\",\"x\":32.05,\"y\":118.80}]}");
		// Binds 苏A12345 (V1001) and 二队 (G2) in the same '|id,name' form that the binding screen
		// stores.
		JsonFenceInfo.setBindArea("U1003", AREA, "07", "30", "19", "00", "0", "|V1001,苏A12345", "|G2,二队");
	}

	private View row(ExpandableListView list, String text) {
		// Forces a 480x800 layout so the list creates its row views; a row must match the whole
		// text, not just a prefix.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.groupTextMt)).getText().toString().equals(text))
				return list.getChildAt(i);
		return null;
	}

	private boolean bound() throws Exception {
		JSONArray rows = server.data.getJSONObject("fencebinds").getJSONArray("U1003");
		// Only checks that the quoted area name appears somewhere in the rows, so any field equal
		// to it counts as bound.
		return rows.toString().contains("\"" + AREA + "\"");
	}

	@Test
	public void tappingAFenceOpensItsBoundCarsAndTeams() {
		FenceBindList activity = Robolectric.buildActivity(FenceBindList.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.g_expandableListView_uf);
		// Fence rows read 区域名称: followed by the area name.
		View fence = row(list, "区域名称:" + AREA);
		assertNotNull(fence);
		int pos = list.getPositionForView(fence);
		list.performItemClick(fence, pos, list.getItemIdAtPosition(pos));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FenceBindCar.class.getName(), next.getComponent().getClassName());
		assertEquals(AREA, next.getStringExtra("areaName"));
		// The bound car and team reach FenceBindCar as plain names, without their ids.
		assertEquals("苏A12345", next.getStringExtra("bCar"));
		assertEquals("二队", next.getStringExtra("bTeam"));
	}

	@Test
	public void longPressClearsTheBinding() throws Exception {
		FenceBindList activity = Robolectric.buildActivity(FenceBindList.class).setup().windowFocusChanged(true).get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.g_expandableListView_uf);
		View fence = row(list, "区域名称:" + AREA);
		// Presses 10 px in from the row's left edge, at its vertical middle.
		FenceListActivityTest.press(list, fence.getLeft() + 10, fence.getTop() + fence.getHeight() / 2f);
		assertNull(shadowOf(activity).getNextStartedActivity()); // the long press is not also a tap
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除围栏绑定区域名称:" + AREA, shadowOf(confirm).getMessage().toString());
		assertTrue(bound());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the success toast before checking that the stub no longer holds the area.
		AppTestSupport.waitFor(() -> "清除围栏绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bound());
	}

	@Test
	public void userWithoutFencesSeesNone() {
		((MapKeyApplication) RuntimeEnvironment.getApplication()).setUserID("U1004");
		FenceBindList activity = Robolectric.buildActivity(FenceBindList.class).setup().get();
		TextView none = (TextView) activity.findViewById(R.id.result_null);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("没有围栏数据!", none.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.popLoader).getVisibility());
	}
}
