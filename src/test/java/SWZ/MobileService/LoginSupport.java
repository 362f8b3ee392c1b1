package SWZ.MobileService;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;

/** Logs in through the login screen, as a user does, and gives the screen it opens. */
public final class LoginSupport {

	public static Intent login(String username, String password) {
		SwzLoginActivity login = Robolectric.buildActivity(SwzLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((Button) login.findViewById(R.id.login_bt)).performClick();
		AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** The main screen of a vehicle or group account, created with the intent the login sends. */
	public static MainActivity main(String username) {
		// the tests share one JVM; a fresh start of the app has no current tab yet
		MainActivity.currFragTag = "";
		return Robolectric.buildActivity(MainActivity.class, login(username, "123456")).setup().get();
	}
}
