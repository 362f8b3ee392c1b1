/*
 * Tests SwzLoginActivity against the server's accounts: which screen each account type opens and
 * what it stores in MapKeyApplication, the toasts for a wrong password or an unexpected reply, the
 * shape of the login request, and remembered credentials with auto-login. Logins go through
 * LoginSupport or typed(), which fills car1 with a given password without clicking. The
 * Target19ServiceShadow config lets the main screen, reached by the vehicle and group logins,
 * start its update service.
 */
package SWZ.MobileService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.common.funtion.MapKeyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class SwzLoginActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	private static ExpandableListAdapter drawer(MainActivity main) {
		// The drawer's adapter is set asynchronously after the main screen is built, so the helper
		// waits for it before returning it.
		AppTestSupport.waitFor(() -> ((ExpandableListView) main.findViewById(R.id.id_expandablelist_serach))
				.getExpandableListAdapter() != null);
		return ((ExpandableListView) main.findViewById(R.id.id_expandablelist_serach)).getExpandableListAdapter();
	}

	@Test
	public void personOpensPersonHome() {
		// hum1 is a person account: it opens HumLocActivity and leaves the application holding
		// V1002 and 人员001.
		Intent next = LoginSupport.login("hum1", "123456");
		assertEquals(HumLocActivity.class.getName(), next.getComponent().getClassName());
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		assertEquals("V1002", app.getClientID());
		assertEquals("人员001", app.getCarNum());
	}

	@Test
	public void vehicleAndGroupAccountsOpenMainWithTheirVehicles() {
		ExpandableListAdapter list = drawer(LoginSupport.main("car1"));
		assertEquals(1, list.getGroupCount());
		assertEquals("苏A12345", list.getChild(0, 0));
		// group1 selects its first vehicle, V1001, and its drawer has two groups; 苏A67890 is the
		// second child of 一队 and 苏B24680 the first child of the other group.
		list = drawer(LoginSupport.main("group1"));
		assertEquals("V1001", ((MapKeyApplication) RuntimeEnvironment.getApplication()).getClientID());
		assertEquals(2, list.getGroupCount());
		assertEquals("一队", list.getGroup(0));
		assertEquals("苏A67890", list.getChild(0, 1));
		assertEquals("苏B24680", list.getChild(1, 0));
	}

	private static SwzLoginActivity typed(String password) {
		SwzLoginActivity login = Robolectric.buildActivity(SwzLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("car1");
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	@Test
	public void wrongPasswordToastsAndThePasswordStaysOutOfTheUrl() {
		// The request count is taken first, so requests.get(before) is this login's request even
		// when earlier tests logged others.
		int before = AppTestSupport.server().requests.size();
		SwzLoginActivity login = typed("654321");
		login.findViewById(R.id.login_bt).performClick();
		AppTestSupport.waitFor(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// No screen is started after the failed login.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// the fields go in a form body: the logged URL has no query
		assertEquals("/MMI/CORE username=car1&password=654321&sign=newlogin",
				AppTestSupport.server().requests.get(before));
	}

	@Test
	public void unknownReplyToastsOtherError() throws Exception {
		// A reply of "2" with vehiclegroup "2" matches no known outcome and must give 其他错误!; the
		// override is removed in finally so other logins get the normal reply.
		AppTestSupport.server().override.put("newlogin", StubServer.reply("2").put("vehiclegroup", "2"));
		try {
			typed("123456").findViewById(R.id.login_bt).performClick();
			AppTestSupport.waitFor(() -> "其他错误!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppTestSupport.server().override.remove("newlogin");
		}
	}

	@Test
	public void rememberPasswordAndAutoLogin() {
		SwzLoginActivity login = typed("123456");
		((CheckBox) login.findViewById(R.id.rememberPassword)).setChecked(true);
		// Logging in with remember-password checked is what stores the name and password for the
		// next start.
		LoginSupport.opens(login, login.findViewById(R.id.login_bt));

		// the next start fills in what was remembered and waits for the button
		SwzLoginActivity second = Robolectric.buildActivity(SwzLoginActivity.class).setup().get();
		assertEquals("car1", ((EditText) second.findViewById(R.id.username)).getText().toString());
		assertEquals("123456", ((EditText) second.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) second.findViewById(R.id.rememberPassword)).isChecked());
		// Without auto-login the second start fills the fields but starts nothing.
		assertEquals(null, shadowOf(second).getNextStartedActivity());

		// auto-login also checks remember-password, and the start after it logs in by itself
		((CheckBox) second.findViewById(R.id.autoLogin)).setChecked(true);
		assertTrue(((CheckBox) second.findViewById(R.id.rememberPassword)).isChecked());
		// The third start logs in without a click, so the started MainActivity is polled for.
		SwzLoginActivity third = Robolectric.buildActivity(SwzLoginActivity.class).setup().get();
		AppTestSupport.waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}
}
