/*
 * Exercises MainActivity after a real login through LoginSupport, checking the bottom tabs and
 * title, the header weather, the hotline, the vehicle drawer, the restart of the update service
 * and exit by back. Main-thread work runs only when a test drives the looper: idle() runs what is
 * queued, tab() clicks and idles so the fragment transaction lands before the container is read,
 * and idleFor moves the clock for delayed posts. Assertions about remote data read the same server
 * data the screens were served, so they follow edits to it.
 */
package SWZ.MobileService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.quararia.activity.CarchargeActivity;
import com.quararia.activity.MyAccountActivity;
import com.quararia.activity.WeatherActivity;
import com.quararia.fragment.CharFragment;
import com.quararia.fragment.CharFragmentTest;
import com.quararia.fragment.DataFragment;
import com.quararia.fragment.LocationFragment;
import com.quararia.fragment.ServerFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Target19ServiceShadow lets MainActivity start UpdateService by its action alone; without it
 * Robolectric refuses those intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Asks for the server before any screen is built; the tests read its data and override map
		// through the same call.
		AppTestSupport.server();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.head_layout).findViewById(R.id.midle_title)).getText().toString();
	}

	/**
	 * Clicks a bottom button, idles so the fragment transaction commits, and returns whatever now
	 * fills fragment_content.
	 */
	private static Object tab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	@Test
	public void bottomButtonsSwitchTabsAndTitle() {
		MainActivity main = LoginSupport.main("car1");
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof DataFragment);
		assertEquals("掌上安行", title(main));
		assertTrue(tab(main, R.id.btn_lat) instanceof LocationFragment);
		// The location tab leaves the header's middle title empty.
		assertEquals("", title(main));
		assertTrue(main.findViewById(R.id.btn_lat).isSelected());
		assertTrue(tab(main, R.id.btn_server) instanceof ServerFragment);
		// The service tab's fragment is found by its tag; its blocks open the charge and weather
		// screens through opens, which waits for the started intent.
		View service = main.getSupportFragmentManager().findFragmentByTag("服务").getView();
		assertEquals(CarchargeActivity.class.getName(),
				LoginSupport.opens(main, service.findViewById(R.id.charge_block)).getComponent().getClassName());
		assertEquals(WeatherActivity.class.getName(),
				LoginSupport.opens(main, service.findViewById(R.id.weather_block)).getComponent().getClassName());
		assertTrue(tab(main, R.id.btn_char) instanceof CharFragment);
		// Switching away detaches the service fragment rather than removing it, so it stays
		// findable by tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("服务").isDetached());
		assertTrue(tab(main, R.id.btn_data) instanceof DataFragment);
		assertEquals("掌上安行", title(main));
		// The head image starts MyAccountActivity at once, so the intent is read without waiting,
		// and the data tab stays selected afterwards.
		main.findViewById(R.id.btn_headimage).performClick();
		assertEquals(MyAccountActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.findViewById(R.id.btn_data).isSelected());
	}

	@Test
	public void headerShowsWeatherOfDeviceCity() throws Exception {
		// A last-known GPS fix at latitude 32.0603, longitude 118.7969; the header's city is
		// expected to come out as 南京市 from it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.0603);
		here.setLongitude(118.7969);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = LoginSupport.main("car1");
		TextView city = (TextView) main.findViewById(R.id.city_text);
		TextView temperature = (TextView) main.findViewById(R.id.tem_text);
		// Each poll advances the main looper's clock by 100 ms so delayed posts run; the loop ends
		// once a temperature is shown.
		AppTestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return temperature.getText().length() > 0;
		});
		assertEquals("南京市", city.getText().toString());
		// The expected temperature is the first entry of the server's weather list for that city.
		JSONObject today = AppTestSupport.server().data.getJSONObject("weather").getJSONArray("南京市").getJSONObject(0);
		assertEquals(today.getString("temperature"), temperature.getText().toString());
		assertEquals(R.drawable.weather_fine_img,
				shadowOf(((ImageView) main.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void phoneIconCallsHotline() {
		MainActivity main = LoginSupport.main("car1");
		main.findViewById(R.id.phone_image).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ListView items = (ListView) list.findViewById(R.id.myspinner_list);
		// The phone icon opens a list dialog whose first item is the national hotline; choosing it
		// asks for confirmation before the call is started.
		assertEquals("全国服务热线", items.getAdapter().getItem(0));
		items.performItemClick(null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打安行服务热线？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void drawerSearchAndSwitchVehicle() throws Exception {
		MainActivity main = LoginSupport.main("group1");
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.id_expandablelist_serach);
		AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		((EditText) main.findViewById(R.id.car_search)).setText("a6");
		idle();
		ExpandableListAdapter found = list.getExpandableListAdapter();
		assertEquals(1, found.getGroupCount());
		assertEquals("一队", found.getGroup(0));
		assertEquals(1, found.getChildrenCount(0));
		assertEquals("苏A67890", found.getChild(0, 0));
		assertTrue(list.isGroupExpanded(0));

		main.findViewById(R.id.btn_lat).performClick();
		idle();
		// With one expanded group, flat position 0 is its header and 1 is its first child,
		// 苏A67890.
		list.performItemClick(null, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("苏A67890是否切换车辆?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		// The confirmation stores the new vehicle on a worker, so the test waits until the
		// application reports V1003, then idles for the work queued behind it.
		AppTestSupport.waitFor(() -> "V1003".equals(app.getClientID()));
		idle();
		LocationFragment trip = (LocationFragment) main.getSupportFragmentManager().findFragmentByTag("行程");
		MapView map = (MapView) trip.getView().findViewById(R.id.bmapsView_now);
		// Advances the clock 1.6 s so the location tab's delayed map update places the marker; its
		// latitude must match the last position JsonGetinfo.HistoryLonLatInfo returns for that
		// vehicle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Marker marker = (Marker) map.getMap().getOverlays().get(0);
		JSONObject last = JsonGetinfo.HistoryLonLatInfo("V1003", "苏A67890");
		assertEquals(Double.parseDouble(last.getString("Lat")), marker.getPosition().latitude, 1e-6);
	}

	@Test
	public void drawerSwitchReachesTheOpenTab() throws Exception {
		MainActivity main = LoginSupport.main("group1");
		// Group 1, child 0 is V1004; the board view then opens a screen carrying that id as
		// objectid.
		LoginSupport.chooseVehicle(main, 1, 0, "V1004");
		assertEquals("V1004", LoginSupport.opens(main, main.findViewById(R.id.board)).getStringExtra("objectid"));
		assertTrue(tab(main, R.id.btn_char) instanceof CharFragment);
		// The second switch happens with the 个性 tab open, and that tab must then show the days
		// left until V1001's ServiceEndDate, counted as CharFragmentTest.daysLeft counts them.
		LoginSupport.chooseVehicle(main, 0, 0, "V1001");
		View days = main.getSupportFragmentManager().findFragmentByTag("个性").getView().findViewById(R.id.ser_date);
		String end = AppTestSupport.server().data.getJSONObject("vehicles").getJSONObject("V1001").getString("ServiceEndDate");
		assertEquals(CharFragmentTest.daysLeft(end) + "", ((TextView) days).getText().toString());
	}

	@Test
	public void comingBackStartsTheUpdateServiceAgain() {
		// Cleared by hand because currFragTag is static and the JVM is shared between tests.
		MainActivity.currFragTag = "";
		ActivityController<MainActivity> screen =
				Robolectric.buildActivity(MainActivity.class, LoginSupport.login("car1", "123456")).setup();
		screen.pause().stop();
		// Clearing the record leaves only the service started by coming back, so the next started
		// service is the one from the restart.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		screen.restart().start().resume();
		assertEquals("newswz.update.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void twoBackPressesExit() {
		MainActivity main = LoginSupport.main("car1");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts; the second finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** A restored process starts at this screen: there is no login screen to close with it. */
	@Test
	public void twoBackPressesExitWithoutTheLoginScreen() {
		MainActivity main = LoginSupport.main("car1");
		// Mimics a restored process where SwzLoginActivity.instance was never set; the second
		// press must still finish the screen.
		SwzLoginActivity.instance = null;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
