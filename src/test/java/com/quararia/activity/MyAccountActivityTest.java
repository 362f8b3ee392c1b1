/*
 * Robolectric tests of the two account screens: the vehicle account opened from the main screen,
 * and the person account opened from the person home. `LoginSupport` logs in and resolves which
 * activity a click would start. `opens` reduces that to a class name. `about` opens and closes the
 * about dialog. `logout` confirms the logout question, idles the looper, and expects the account
 * screen and its home screen to finish. The home screen is passed as null when none exists.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.HumLocActivity;
import SWZ.MobileService.LoginSupport;
import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;
import SWZ.MobileService.Target19ServiceShadow;

import com.common.funtion.MapKeyApplication;
import com.quararia.pay.PayCombolSelectActivity;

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

/** The account screens: the vehicle account's (from the main screen) and the person's (from the person home). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class MyAccountActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	private static String opens(Activity screen, int id) {
		// Returns the class name of the activity that a click on the given view would start.
		return LoginSupport.opens(screen, screen.findViewById(id)).getComponent().getClassName();
	}

	private static void about(Activity screen) {
		screen.findViewById(R.id.about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
		about.findViewById(R.id.confirm).performClick();
		assertFalse(about.isShowing());
	}

	private static void logout(Activity screen, Activity home) {
		screen.findViewById(R.id.logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否注销用户？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the confirm button before the finishing checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// With a null home only the account screen is checked, as in the last test.
		assertTrue(home == null || home.isFinishing());
	}

	@Test
	public void vehicleAccountRows() {
		MainActivity main = LoginSupport.main("car1");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
				LoginSupport.opens(main, main.findViewById(R.id.btn_headimage))).setup().get();
		Intent info = LoginSupport.opens(account, account.findViewById(R.id.file));
		assertEquals(MyInfoActivity.class.getName(), info.getComponent().getClassName());
		// The file row forwards the logged-in client's name, plate and service end date as extras.
		assertEquals("张三", info.getStringExtra("clientName"));
		assertEquals("苏A12345", info.getStringExtra("vehicleNum"));
		assertEquals("2027-06-30", info.getStringExtra("serEndDate"));
		assertEquals(ChangePassword.class.getName(), opens(account, R.id.changepsw));
		assertEquals(TelephoneList.class.getName(), opens(account, R.id.telphone));
		assertEquals(SystemSetActivity.class.getName(), opens(account, R.id.setting));
		assertEquals(PayCombolSelectActivity.class.getName(), opens(account, R.id.buy));
		about(account);
		logout(account, main);
	}

	@Test
	public void vehicleSwitchClosesTheAccountScreenAndReachesTheDataTab() throws Exception {
		// `currFragTag` is static, so it is cleared before the main screen is built.
		MainActivity.currFragTag = "";
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
				LoginSupport.login("group1", "123456")).setup();
		MainActivity main = screen.get();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
				LoginSupport.opens(main, main.findViewById(R.id.btn_headimage))).setup().get();
		// The main screen is paused and stopped, as when covered by the account screen, and it
		// must survive the switch.
		screen.pause().stop();
		VehicleSelect select = Robolectric.buildActivity(VehicleSelect.class,
				LoginSupport.opens(account, account.findViewById(R.id.vehicle_select))).setup().get();
		LoginSupport.chooseVehicle(select, 1, 0, "V1004");
		// Choosing V1004 closes the account and select screens and sets the application's plate.
		// The restarted main screen's board then opens with the new objectid.
		AppTestSupport.waitFor(() -> account.isFinishing());
		assertEquals("苏B24680", ((MapKeyApplication) RuntimeEnvironment.getApplication()).getCarNum());
		assertTrue(select.isFinishing());
		assertFalse(main.isFinishing());
		screen.restart().resume();
		assertEquals("V1004", LoginSupport.opens(main, main.findViewById(R.id.board)).getStringExtra("objectid"));
	}

	@Test
	public void personAccountRows() {
		HumLocActivity home = Robolectric.buildActivity(HumLocActivity.class, LoginSupport.login("hum1", "123456"))
				.setup().get();
		HumAccountActivity account = Robolectric.buildActivity(HumAccountActivity.class,
				LoginSupport.opens(home, home.findViewById(R.id.account))).setup().get();
		Intent info = LoginSupport.opens(account, account.findViewById(R.id.file));
		assertEquals(MyHumInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("李四", info.getStringExtra("clientName"));
		assertEquals(ChangePassword.class.getName(), opens(account, R.id.changepsw));
		assertEquals(TelephoneList.class.getName(), opens(account, R.id.telphone));
		assertEquals(HumSystemSetActivity.class.getName(), opens(account, R.id.setting));
		about(account);
		logout(account, home);
	}

	@Test
	public void logoutClosesTheAccountScreenWhenTheHomeScreenIsNotInMemory() {
		// a restored process re-creates the account screen before the home screen beneath it
		MainActivity.instance = null;
		HumLocActivity.instance = null;
		logout(Robolectric.buildActivity(MyAccountActivity.class).setup().get(), null);
		logout(Robolectric.buildActivity(HumAccountActivity.class).setup().get(), null);
	}
}
