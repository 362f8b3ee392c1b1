/*
 * Robolectric tests of the electronic-fence screens for user U1002. `rows` reads each group's text
 * from the expandable list. `tap` sends a quick down/up pair. `press` holds the finger down past
 * the long-press timeout by idling the looper. The tests open a fence to see its polygon, and draw
 * a new fence by tapping corners on `EleFenceActivity`'s map, then name it in the save dialog.
 * They delete a fence by long-press and confirm, and they check the refusal and empty-user cases.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.common.funtion.JsonFenceInfo;
import com.common.funtion.MapKeyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

/** The fence screens: list, show, add (EleFenceActivity + MyFenceDialog) and delete, for user U1002. */
@RunWith(RobolectricTestRunner.class)
public class FenceListActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		((MapKeyApplication) RuntimeEnvironment.getApplication()).setUserID("U1002");
	}

	private FenceListActivity openList() {
		return Robolectric.buildActivity(FenceListActivity.class).setup().get();
	}

	private static List<String> rows(FenceListActivity list) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.g_expandableListView_uf);
		// Each group text has the form "区域名称:<name>", which is what the tests search for.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getExpandableListAdapter().getGroupCount(); i++)
			rows.add((String) view.getExpandableListAdapter().getGroup(i));
		return rows;
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at one point. That is well under the long-press timeout, so it
		// counts as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Holds a finger down past the long-press time, then lifts it. */
	public static void press(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling twice the long-press timeout lets the view's posted long-press callback run while
		// the finger is still down. The up event then carries the advanced uptime.
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void listShowsFencesAndTappingOneShowsItsPolygon() {
		FenceListActivity list = openList();
		List<String> rows = rows(list);
		assertTrue(rows.contains("区域名称:公司"));
		assertTrue(rows.contains("区域名称:学校"));

		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.g_expandableListView_uf);
		int row = rows.indexOf("区域名称:公司");
		// Position and id are both the row index. The tap starts `ShowFenceActivity`, whose intent
		// is then used to build that screen.
		view.performItemClick(view.getChildAt(row), row, row);
		Intent shown = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowFenceActivity.class.getName(), shown.getComponent().getClassName());

		ShowFenceActivity show = Robolectric.buildActivity(ShowFenceActivity.class, shown).setup().get();
		assertEquals("查看区域：公司", ((TextView) show.findViewById(R.id.midle_title)).getText().toString());
		List<Overlay> overlays = ((MapView) show.findViewById(R.id.bmapView_ele)).getMap().getOverlays();
		assertEquals(1, overlays.size());
		Polygon polygon = (Polygon) overlays.get(0);
		// The stored 公司 fence has four corners. The first is at latitude 32.0620, longitude
		// 118.7950.
		assertEquals(4, polygon.getPoints().size());
		assertEquals(32.0620, polygon.getPoints().get(0).latitude, 1e-9);
		assertEquals(118.7950, polygon.getPoints().get(0).longitude, 1e-9);
		assertEquals(32.0590, polygon.getPoints().get(3).latitude, 1e-9);
	}

	@Test
	public void addingAFenceFromTheSettingsShowsItInTheList() {
		HumSystemSetActivity settings = Robolectric.buildActivity(HumSystemSetActivity.class).setup().get();
		settings.findViewById(R.id.ll_fencesetting).performClick();
		Intent toList = shadowOf(settings).getNextStartedActivity();
		assertEquals(FenceListActivity.class.getName(), toList.getComponent().getClassName());
		FenceListActivity list = Robolectric.buildActivity(FenceListActivity.class, toList).setup().get();
		list.findViewById(R.id.button_add).performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivity();

		// `visible()` lays the screen out, so that touches at these pixel positions land on the
		// map.
		EleFenceActivity add = Robolectric.buildActivity(EleFenceActivity.class, toAdd).setup().visible().get();
		MapView map = (MapView) add.findViewById(R.id.bmapView_ele);
		// Three taps make three corners, and the newest overlay is the polygon through them.
		tap(map, 40, 40);
		tap(map, 120, 40);
		tap(map, 80, 120);
		List<Overlay> overlays = map.getMap().getOverlays();
		Polygon polygon = (Polygon) overlays.get(overlays.size() - 1);
		assertEquals(3, polygon.getPoints().size());

		add.findViewById(R.id.button_save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.area_name)).setText("菜场");
		// Saving with a name toasts success, closes the dialog and clears the drawing from the
		// map. A freshly opened list then includes the new fence.
		dialog.findViewById(R.id.button_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(map.getMap().getOverlays().isEmpty());

		assertTrue(rows(openList()).contains("区域名称:菜场"));
	}

	@Test
	public void savingNeedsThreeCornersAndClearRemovesThem() {
		EleFenceActivity add = Robolectric.buildActivity(EleFenceActivity.class).setup().visible().get();
		MapView map = (MapView) add.findViewById(R.id.bmapView_ele);
		tap(map, 40, 40);
		tap(map, 120, 40);
		// Two corners give three overlays: one per corner plus the segment joining them. Saving
		// then refuses with the three-point toast.
		assertEquals(3, map.getMap().getOverlays().size()); // two corners and the line between them
		add.findViewById(R.id.button_save).performClick();
		assertEquals("请在地图上至少选择三个点", ShadowToast.getTextOfLatestToast());

		// Clear removes every overlay, and the next tap starts again with a single corner.
		add.findViewById(R.id.button_clear).performClick();
		assertTrue(map.getMap().getOverlays().isEmpty());
		tap(map, 60, 60);
		assertEquals(1, map.getMap().getOverlays().size());
	}

	@Test
	public void savingWithoutANameFailsAndKeepsTheDialog() {
		EleFenceActivity add = Robolectric.buildActivity(EleFenceActivity.class).setup().visible().get();
		MapView map = (MapView) add.findViewById(R.id.bmapView_ele);
		tap(map, 40, 40);
		tap(map, 120, 40);
		tap(map, 80, 120);
		add.findViewById(R.id.button_save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Saving with no name toasts failure and leaves the dialog open.
		dialog.findViewById(R.id.button_save).performClick();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void longPressAndConfirmDeletesTheFence() throws Exception {
		// Stores a three-corner fence for U1002 straight through `JsonFenceInfo` before the list
		// opens, so this test deletes its own fence rather than a shared one.
		JsonFenceInfo.setCarArea("U1002", "{\"mode\":\"area\",\"area_name\":\"旧区\",\"pos_list\":["
				+ "{\"idx\":\"0\",\"x\":32.05,\"y\":118.78},{\"idx\":\"1\",\"x\":32.06,\"y\":118.78},"
				+ "{\"idx\":\"2\",\"x\":32.06,\"y\":118.79}]}");
		FenceListActivity list = Robolectric.buildActivity(FenceListActivity.class).setup().windowFocusChanged(true).get();
		List<String> rows = rows(list);
		int row = rows.indexOf("区域名称:旧区");
		assertTrue(row >= 0);

		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.g_expandableListView_uf);
		View fence = view.getChildAt(row);
		// The press lands 10 px inside the row's left edge, at its vertical middle.
		press(view, fence.getLeft() + 10, fence.getTop() + fence.getHeight() / 2f);
		// No started activity shows the long press was not also taken as a tap that opens the
		// fence.
		assertNull(shadowOf(list).getNextStartedActivity()); // the long press is not also a tap
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除电子围栏区域名称:旧区", shadowOf(confirm).getMessage().toString());
		// Confirming sends the delete. After idling, only that fence is gone and 公司 remains.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(rows(list).contains("区域名称:旧区"));
		assertTrue(rows(list).contains("区域名称:公司"));
	}

	@Test
	public void aRefusedDeleteIsReportedAndKeepsTheFence() {
		FenceListActivity list = openList();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.g_expandableListView_uf);
		int row = rows(list).indexOf("区域名称:公司");
		// The long-click listener is called directly, without touch events. The override is set
		// after the question appears and before confirming, so only the delete request gets ret 1.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(row), row, row);
		AppTestSupport.server().override.put("/servlet/app_set_car_area", "{\"ret\":\"1\"}");
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		} finally {
			AppTestSupport.server().override.remove("/servlet/app_set_car_area");
		}
		// A refused delete toasts failure, and the fence stays in the list.
		assertEquals("删除电子围栏失败", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(list).contains("区域名称:公司"));
	}

	@Test
	public void userWithoutFencesSeesTheMessageWithoutTheLoader() {
		((MapKeyApplication) RuntimeEnvironment.getApplication()).setUserID("U1004");
		FenceListActivity list = openList();
		// With no fences, the empty message shows and the loader is hidden.
		assertEquals("没有围栏数据!", ((TextView) list.findViewById(R.id.result_null)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.popLoader).getVisibility());
	}
}
