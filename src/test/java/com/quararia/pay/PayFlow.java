/*
 * Test helper that walks the path to a payment screen. loggedIn readies the stub server and sets
 * the vehicle on the application, openList starts the package list, and pay taps a package, then
 * methods and pay on the selection screen. The list and select fields keep the activities it
 * built, so tests can check afterwards which of them finished. loggedIn must run before openList
 * or pay, because the list loads for the current vehicle.
 */
package com.quararia.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.common.funtion.MapKeyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

/** The way to a payment screen: the package list of the logged-in vehicle, a package, a payment method. */
final class PayFlow {
	PayCombolSelectActivity list;
	PaySelectActivity select;

	static void loggedIn(String objectId, String carNum) {
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID(objectId);
		app.setCarNum(carNum);
	}

	/** Opens the package list (as MyAccountActivity does: no extras) and waits for its rows. */
	ListView openList() {
		list = Robolectric.buildActivity(PayCombolSelectActivity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.pay_listview);
		// Stops when rows are laid out or when the screen closes itself, as it does for a vehicle
		// without packages; otherwise the wait would be for rows that never come.
		AppTestSupport.waitFor(() -> view.getChildCount() > 0 || list.isFinishing());
		return view;
	}

	/** Taps package row, then the method rows methodIds in turn and pay; returns the payment screen's intent. */
	Intent pay(int row, int... methodIds) {
		ListView view = openList();
		// The row index serves as both position and id, and the child already exists because
		// openList waited for it.
		view.performItemClick(view.getChildAt(row), row, row);
		Intent toSelect = shadowOf(list).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), toSelect.getComponent().getClassName());
		select = Robolectric.buildActivity(PaySelectActivity.class, toSelect).setup().get();
		// Methods are tapped in the order given, so the last one decides, as PaySelectActivityTest
		// checks.
		for (int id : methodIds)
			select.findViewById(id).performClick();
		select.findViewById(R.id.pay).performClick();
		// Null when pay started nothing, for example when no method was tapped.
		return shadowOf(select).getNextStartedActivity();
	}
}
