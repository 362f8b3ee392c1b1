/*
 * Drives the login screen the way a user would and hands back what it opens, for the other tests
 * to build on. login fills the two fields and goes through opens, which clicks a view and polls
 * until the activity has recorded a started intent, so it works whether the start happens on the
 * main thread or on a worker. main resets MainActivity.currFragTag, logs in with the shared
 * password and builds MainActivity from the intent the login produced. chooseVehicle and
 * directionIcon serve tests of screens that list vehicles or draw them on a map.
 */
package SWZ.MobileService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.common.funtion.MapKeyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Logs in through the login screen, as a user does, and gives the screen it opens. */
public final class LoginSupport {

	public static Intent login(String username, String password) {
		SwzLoginActivity login = Robolectric.buildActivity(SwzLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return opens(login, login.findViewById(R.id.login_bt));
	}

	/** Clicks the view and gives the screen that the activity starts (on the main thread or a worker). */
	public static Intent opens(Activity activity, View view) {
		view.performClick();
		// peek leaves the intent in place so the following get can still return it; waitFor bounds
		// the wait, since the click may start the next screen from a background thread.
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The main screen of a vehicle or group account, created with the intent the login sends. */
	public static MainActivity main(String username) {
		// the tests share one JVM; a fresh start of the app has no current tab yet
		MainActivity.currFragTag = "";
		Intent next = login(username, "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * Chooses a vehicle in the list and confirms. The confirmation starts a worker that stores the
	 * vehicle and queues the tab's rebuild: the tasks after it run once the application holds it.
	 */
	public static void chooseVehicle(Activity screen, int group, int child, String clientID) throws Exception {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.id_expandablelist_serach);
		AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		list.expandGroup(group);
		// performItemClick takes a flat list position, so the packed group/child pair is
		// converted; the group is expanded just before so the child has a place in the flat list
		// at all.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		// Polls for up to 500 passes of 20 ms, about 10 s, and on every fifth pass runs one queued
		// main-thread task, so work the confirmation posts to the main looper can move on while
		// the worker stores the vehicle.
		for (int i = 0; i < 500 && !clientID.equals(app.getClientID()); i++) {
			if (i % 5 == 0) shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		assertEquals(clientID, app.getClientID());
		// Runs the tab rebuild that was queued behind the stored vehicle.
		ShadowLooper.idleMainLooper();
	}

	/** The map icon for a heading: eight 45° sectors, north around 0°; suffix "" for cars, "_arrow" for persons. */
	public static int directionIcon(String direct, String suffix) {
		String[] names = { "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };
		// Worked: 350 gives sector 15, (15+1)/2 = 8, 8 % 8 = 0, north; 30 gives sector 1, index 1,
		// northeast; 20 gives sector 0, index 0, north. The % 8 wraps headings from 337.5° back to
		// north.
		int sector = (int) Math.floor(Double.parseDouble(direct) / 22.5);
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("car_" + names[(sector + 1) / 2 % 8] + suffix, "drawable", "SWZ.MobileService");
	}
}
