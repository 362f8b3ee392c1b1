/*
 * Each test builds the home activity from LoginSupport.login and setup, with the shared StubServer
 * answering its requests and Target19ServiceShadow installed. A test either advances the main
 * looper's clock so the position update runs, or clicks a view and waits for a toast, then
 * compares the screen with a JsonGetinfo reply or with the requests the server recorded. Tests
 * that change a reply through override remove it in finally, so later tests get the normal
 * replies.
 */
package SWZ.MobileService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.common.funtion.JsonGetinfo;
import com.quararia.activity.CarLocationSearch;
import com.quararia.activity.HumAccountActivity;
import com.quararia.historymap.HistoryMapDatePicker;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The person home screen, logged in as the person account hum1 (V1002). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class HumLocActivityTest {

	private HumLocActivity home;

	@Before
	public void setUp() {
		// Touching the shared server first makes sure it is running before the login and the
		// activity's first requests.
		AppTestSupport.server();
		home = Robolectric.buildActivity(HumLocActivity.class, LoginSupport.login("hum1", "123456")).setup().get();
	}

	@Test
	public void positionPollsOntoTheMap() throws Exception {
		BaiduMap map = ((MapView) home.findViewById(R.id.bmapsView_now)).getMap();
		// Advancing the main looper's clock by 1600 ms runs the work the activity scheduled within
		// that time, which must include placing the marker checked below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// Asks the server for the same last position through the app's own call, so the expected
		// values come from the reply rather than fixed numbers.
		JSONObject last = JsonGetinfo.HistoryLonLatInfo("V1002", "人员001");
		// The position marker is expected to be the first overlay on the map.
		Marker marker = (Marker) map.getOverlays().get(0);
		assertEquals(Double.parseDouble(last.getString("Lat")), marker.getPosition().latitude, 1e-6);
		assertEquals(Double.parseDouble(last.getString("Lon")), marker.getPosition().longitude, 1e-6);
		// The icon must be the one LoginSupport.directionIcon picks for the reported direction
		// with the "_arrow" suffix.
		assertEquals(LoginSupport.directionIcon(last.getString("Direct"), "_arrow"), marker.getIcon().getResourceId());
		String popup = ((Button) map.getInfoWindow().getView()).getText().toString();
		assertTrue(popup, popup.contains("北斗/Gps时间:" + last.getString("GPSTime")));
	}

	@Test
	public void checkButtonSendsCheck() {
		// Only requests recorded after this index count, so traffic from setup or earlier tests is
		// ignored.
		int before = AppTestSupport.server().requests.size();
		home.findViewById(R.id.call).performClick();
		AppTestSupport.waitFor(() -> "点名成功".equals(ShadowToast.getTextOfLatestToast()));
		boolean sent = false;
		for (String r : AppTestSupport.server().requests.subList(before, AppTestSupport.server().requests.size()))
			sent |= r.contains("code=CHECK") && r.contains("car_id=C1002");
		assertTrue(sent);
	}

	@Test
	public void unknownPositionReplyFallsBackToItsToast() throws Exception {
		// lonlat_last answers with reply("2") for this test only.
		AppTestSupport.server().override.put("lonlat_last", StubServer.reply("2"));
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			assertEquals("请求失败100 !", ShadowToast.getTextOfLatestToast());
		} finally {
			AppTestSupport.server().override.remove("lonlat_last");
		}
	}

	@Test
	public void failedCheckIsNotShownAsSuccess() throws Exception {
		// the person's record is refused, then the check command is
		for (String sign : new String[] { "info", "control" }) {
			// Each pass refuses one of the two requests with ret "1", so both failure paths must
			// end in the same toast.
			AppTestSupport.server().override.put(sign, StubServer.reply("1").put("ret", "1"));
			try {
				// Reset so the wait below cannot be met by the toast from the previous pass.
				ShadowToast.reset();
				home.findViewById(R.id.call).performClick();
				AppTestSupport.waitFor(() -> "点名失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
				// The pause and extra idle give any later toast time to appear; the assert then
				// checks that nothing replaced the failure toast.
				Thread.sleep(300);
				ShadowLooper.idleMainLooper();
				assertEquals("点名失败,请稍后再试", ShadowToast.getTextOfLatestToast());
			} finally {
				AppTestSupport.server().override.remove(sign);
			}
		}
	}

	/** A restored process starts at this screen: there is no login screen to close with it. */
	@Test
	public void twoBackPressesExitWithoutTheLoginScreen() {
		// Clearing the static login instance models the restored process described above.
		SwzLoginActivity.instance = null;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void shortcutsOpen() {
		// LoginSupport.opens returns the Intent that using the given view starts from home, so the
		// target class and its extras can be checked.
		Intent find = LoginSupport.opens(home, home.findViewById(R.id.findcar_block));
		assertEquals(CarLocationSearch.class.getName(), find.getComponent().getClassName());
		// Both the search and the history screens must receive vehType "人" for a person account.
		assertEquals("人", find.getStringExtra("vehType"));
		Intent history = LoginSupport.opens(home, home.findViewById(R.id.hislon_block));
		assertEquals(HistoryMapDatePicker.class.getName(), history.getComponent().getClassName());
		assertEquals("人", history.getStringExtra("vehType"));
		assertEquals(HumAccountActivity.class.getName(),
				LoginSupport.opens(home, home.findViewById(R.id.account)).getComponent().getClassName());
	}
}
