/*
 * Checks the data tab's shortcuts for car1 (V1001) against the stub server. click presses a view
 * through LoginSupport.opens and returns the Intent it starts, and the extras are compared with
 * OBD, last-position and alarm data fetched directly through JsonGetinfo. Other tests make the obd
 * and lonlat_last replies return code 2 to check the failure toasts and that no earlier answer is
 * reused. The rest drive the alarm range picker into the chart and touch the floating
 * DesktopLayout found among the window manager's views.
 */
package com.quararia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.LoginSupport;
import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;
import SWZ.MobileService.Target19ServiceShadow;

import com.common.funtion.JsonGetinfo;
import com.eldatro.view.DrawDialActivity;
import com.evderen.component.DesktopLayout;
import com.quararia.activity.CarCheck;
import com.quararia.activity.CarLocationSearch;
import com.quararia.activity.SignInActivity;
import com.quararia.alarmdetail.AlarmDetailChart;
import com.quararia.alarmdetail.AlarmDetailDatePicker;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** The data tab of the main screen, logged in as the vehicle account car1 (V1001). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class DataFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.server();
		main = LoginSupport.main("car1");
	}

	private Intent click(int id) {
		return LoginSupport.opens(main, main.findViewById(id));
	}

	@Test
	public void shortcutsOpenWithTheirData() throws Exception {
		// Fetched first through the same client call, so the expected extras come from the stub's
		// current data.
		JSONObject obd = JsonGetinfo.getOBD("V1001");
		Intent dial = click(R.id.board);
		assertEquals(DrawDialActivity.class.getName(), dial.getComponent().getClassName());
		assertEquals("V1001", dial.getStringExtra("objectid"));
		// The default -1 makes a missing extra fail, and the 1e-9 tolerance allows for double
		// rounding.
		assertEquals(obd.getDouble("vol"), dial.getDoubleExtra("vol", -1), 1e-9);
		Intent now = click(R.id.nowdata);
		assertEquals(CarCheck.class.getName(), now.getComponent().getClassName());
		// rpm travels as the text of a double, so a stub value of 3000 would arrive as "3000.0".
		assertEquals(String.valueOf(obd.getDouble("rpm")), now.getStringExtra("rpm"));

		JSONObject last = JsonGetinfo.HistoryLonLatInfo("V1001", "苏A12345");
		Intent find = click(R.id.findcar);
		assertEquals(CarLocationSearch.class.getName(), find.getComponent().getClassName());
		// Lon and Lat are strings in the stub and reach the screen re-formatted through a double,
		// so "118.790" would arrive as "118.79".
		assertEquals(String.valueOf(Double.parseDouble(last.getString("Lon"))), find.getStringExtra("Lon"));
		assertEquals(String.valueOf(Double.parseDouble(last.getString("Lat"))), find.getStringExtra("Lat"));
		assertEquals("车", find.getStringExtra("vehType"));

		assertEquals(SignInActivity.class.getName(), click(R.id.signin).getComponent().getClassName());
		assertEquals(AlarmDetailDatePicker.class.getName(), click(R.id.alarmdetail).getComponent().getClassName());
	}

	@Test
	public void errorRepliesCloseTheDialogAndReuseNoEarlierFix() throws Exception {
		Map<String, Object> override = AppTestSupport.server().override;
		override.put("obd", StubServer.reply("2"));
		override.put("lonlat_last", StubServer.reply("2"));
		try {
			// Both OBD shortcuts show a progress dialog; waiting for it to close and then reading
			// the toast checks that a failure ends the dialog.
			for (int id : new int[] { R.id.board, R.id.nowdata }) {
				main.findViewById(id).performClick();
				Dialog progress = ShadowDialog.getLatestDialog();
				AppTestSupport.waitFor(() -> !progress.isShowing());
				assertEquals("请求失败000", ShadowToast.getTextOfLatestToast());
			}
			// The find-car shortcut shows its own failure toast right after the click, with no
			// dialog to wait for.
			main.findViewById(R.id.findcar).performClick();
			assertEquals("请求失败001!", ShadowToast.getTextOfLatestToast());
			// One fix succeeds, then the error reply returns; no started activity shows the
			// shortcut does not fall back on the earlier fix.
			override.remove("lonlat_last");
			click(R.id.findcar);
			override.put("lonlat_last", StubServer.reply("2"));
			main.findViewById(R.id.findcar).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			override.remove("obd");
			override.remove("lonlat_last");
		}
	}

	@Test
	public void alarmRangePickerOpensChartWithTheAlarmsInRange() throws Exception {
		// The picker is built from the Intent the alarm shortcut starts, so it receives the same
		// extras.
		AlarmDetailDatePicker picker = Robolectric.buildActivity(AlarmDetailDatePicker.class, click(R.id.alarmdetail))
				.setup().get();
		EditText start = (EditText) picker.findViewById(R.id.datetime_start);
		// The start field opens pre-filled with 16 characters, the length of a value such as the
		// one set just below.
		assertEquals(16, start.getText().length());
		start.setText("2026-03-05 08:00");
		((EditText) picker.findViewById(R.id.datetime_end)).setText("2026-03-05 09:00");
		// The expected count is fetched for the same range the test enters.
		int expected = JsonGetinfo.saveAlarm_Detail("V1001", "苏A12345", "2026-03-05 08:00", "2026-03-05 09:00")
				.getJSONArray("Alarm_All").length();
		Intent chart = LoginSupport.opens(picker, picker.findViewById(R.id.button_search));
		assertEquals(AlarmDetailChart.class.getName(), chart.getComponent().getClassName());
		assertEquals(expected, chart.getIntExtra("count", -1));
		assertEquals("2026-03-05 08:00", chart.getStringExtra("date_start"));
	}

	@Test
	public void floatingButtonRunsTheCheck() {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		DesktopLayout button = null;
		// The floating button is a view added straight to the window manager, not to the activity.
		// The last DesktopLayout found is used, and finding none leaves button null.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews())
			if (v instanceof DesktopLayout) button = (DesktopLayout) v;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart, which should open the check dialog.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Dialog check = ShadowDialog.getLatestDialog();
		assertTrue(check.isShowing());
		TextView state = (TextView) check.findViewById(R.id.checking_sth);
		// Each poll moves the main clock 300 ms so the check's timed steps advance until the state
		// reads 检测完成.
		AppTestSupport.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			return "检测完成".equals(state.getText().toString());
		});
	}
}
