/*
 * Tests the last registration step, where the account name and password are chosen, and the whole
 * three-screen flow ending with a login as the new user. enter() builds that step directly from
 * the extras the earlier steps would pass on. confirm() fills the three fields and taps OK. The
 * confirmation dialog's positive button then sends the request. started() waits for either a next
 * screen or a toast. Server overrides are removed in finally blocks so other tests see the default
 * replies.
 */
package com.quararia.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.common.funtion.MapKeyApplication;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.LoginSupport;
import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;
import SWZ.MobileService.SwzLoginActivity;
import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterEnterTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the next started intent, or null when a toast arrived first. The array holds the
	 * value polled inside the lambda, since getNextStartedActivity removes what it returns.
	 */
	private static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return next[0];
	}

	/**
	 * The extras match what the info step passes on: SIM, terminal, the plate as username, ufcode,
	 * and one filled contact. The second linkman and contact are empty strings.
	 */
	private static RegisterEnter enter(String sim, String terminal, String plate, String ufcode) {
		Intent intent = new Intent().putExtra("SIM", sim).putExtra("terminal", terminal).putExtra("username", plate)
				.putExtra("ufcode", ufcode).putExtra("owner", "钱七").putExtra("linkman1", "钱七")
				.putExtra("contact1", "13800000022").putExtra("linkman2", "").putExtra("contact2", "");
		return Robolectric.buildActivity(RegisterEnter.class, intent).setup().get();
	}

	private static void confirm(Activity enter, String username, String psw, String secpsw) {
		type(enter, R.id.username, username);
		type(enter, R.id.psw, psw);
		type(enter, R.id.secpsw, secpsw);
		enter.findViewById(R.id.button_ok).performClick();
	}

	@Test
	public void aCompleteRegistrationReturnsToLoginAndTheNewUserCanLogIn() {
		RegisterCheck check = Robolectric.buildActivity(RegisterCheck.class).setup().get();
		type(check, R.id.input_sim, "13900000021");
		type(check, R.id.input_ter, "T20021");
		check.findViewById(R.id.button_next).performClick();
		// Each step is built from the intent the previous step started, so the extras travel
		// exactly as they do in the app.
		RegisterInfo info = Robolectric.buildActivity(RegisterInfo.class, started(check)).setup().get();
		type(info, R.id.owner, "孙八");
		type(info, R.id.linkman1, "孙八");
		type(info, R.id.contact1, "13800000021");
		info.findViewById(R.id.button_next).performClick();
		RegisterEnter enter = Robolectric.buildActivity(RegisterEnter.class, shadowOf(info).getNextStartedActivity())
				.setup().get();
		// The username field is prefilled with the plate the stub server gives for terminal
		// T20021.
		assertEquals("苏C20021", ((EditText) enter.findViewById(R.id.username)).getText().toString());
		confirm(enter, "苏C20021", "pw2021", "pw2021");
		// The confirmation dialog appears only after input passes the checks; its positive button
		// sends the registration.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the worker thread starts the login screen, then closes the three steps
		AppTestSupport.waitFor(() -> enter.isFinishing() && info.isFinishing() && check.isFinishing());
		// The login intent is read only after the wait, because it is started from the worker
		// thread.
		Intent login = shadowOf(enter).getNextStartedActivity();
		assertEquals(SwzLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Logging in with the new name and password shows that the server really stored the
		// account.
		SwzLoginActivity again = Robolectric.buildActivity(SwzLoginActivity.class, login).setup().get();
		type(again, R.id.username, "苏C20021");
		type(again, R.id.password, "pw2021");
		Intent main = LoginSupport.opens(again, again.findViewById(R.id.login_bt));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After login, the application holds the registered plate as its car number.
		assertEquals("苏C20021", ((MapKeyApplication) RuntimeEnvironment.getApplication()).getCarNum());
	}

	@Test
	public void theUsernameAndBothPasswordsAreChecked() {
		RegisterEnter enter = enter("13900000022", "T20022", "苏C20022", "UF2022");
		// A username of only a space is refused like an empty one.
		confirm(enter, " ", "pw", "pw");
		assertEquals("请输入用户名称!", ShadowToast.getTextOfLatestToast());
		// An empty second password is reported before the two passwords are compared.
		confirm(enter, "new22", "pw", "");
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		confirm(enter, "new22", "pw", "pw2");
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so none of the invalid inputs reached the confirmation step.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTakenUsernameToastsTheServersMessage() {
		RegisterEnter enter = enter("13900000022", "T20022", "苏C20022", "UF2022");
		// "car1" already exists in the stub data, so registration is refused with the server's
		// message.
		confirm(enter, "car1", "pw", "pw");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNull(started(enter));
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVehicleUpdateErrorAfterTheAccountToastsTheUpdatesMessage() throws Exception {
		// Registration is forced to succeed, so the toast checked below can only come from the
		// vehicle update sent afterwards. Here that update fails for ufcode UF9999.
		AppTestSupport.server().override.put("register", StubServer.reply("0").put("msg", "注册成功"));
		try {
			RegisterEnter enter = enter("13900000022", "T20022", "苏C20022", "UF9999");
			confirm(enter, "new22", "pw", "pw");
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// No login screen opens even though the account step succeeded.
			assertNull(started(enter));
			assertEquals("无此设备", ShadowToast.getTextOfLatestToast());
		} finally {
			AppTestSupport.server().override.remove("register");
		}
	}
}
