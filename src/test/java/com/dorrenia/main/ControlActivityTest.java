/*
 * Tests ControlActivity, the remote-control screen, opened with the extras LocationFragment
 * passes: plate, car_id, SIM and username. A disclaimer dialog comes first and is shown again only
 * for a plate not yet accepted; each command button then asks for the account password, and only
 * the right one sends a command to the server or, for engine start, dials the SIM. Sent commands
 * are read back from the server's commands array, counted before and after so entries from earlier
 * tests do not matter.
 */
package com.dorrenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
	}

	/** Opened as LocationFragment opens it for car1's vehicle. */
	private ControlActivity open(String plate) {
		// Defaults to C1001, the car_id that goes with 苏A12345 in these tests.
		return open(plate, "C1001");
	}

	private ControlActivity open(String plate, String carId) {
		Intent intent = new Intent().putExtra("vehiclenum", plate).putExtra("car_id", carId)
				.putExtra("SIM", "013900000001").putExtra("username", "car1");
		return Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
	}

	private ControlActivity openAccepted() {
		ControlActivity activity = open("苏A12345");
		// Accepts the disclaimer first, so the latest dialog afterwards is a command's password
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		return activity;
	}

	private String password() throws Exception {
		// Reads car1's password from the server's users so the tests follow the data; returns null
		// when car1 is absent.
		JSONArray users = server.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("username").equals("car1"))
				return users.getJSONObject(i).getString("password");
		return null;
	}

	/** Presses a control, types the password and confirms. */
	private void command(ControlActivity activity, int button, String psw) {
		activity.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_psw)).setText(psw);
		dialog.findViewById(R.id.confirm).performClick();
	}

	private int commandCount() throws Exception {
		// The commands array exists only once something was sent, so its absence counts as zero.
		return server.data.has("commands") ? server.data.getJSONArray("commands").length() : 0;
	}

	@Test
	public void disclaimerShowsUntilAcceptedForThatVehicle() {
		open("苏A12345");
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals("侍卫长人车互动免责声明", ((TextView) first.findViewById(R.id.title)).getText().toString());
		first.findViewById(R.id.confirm).performClick();
		assertFalse(first.isShowing());

		open("苏A12345");
		// No new dialog is made for an accepted plate, so the latest dialog is still the first
		// one.
		assertTrue(ShadowDialog.getLatestDialog() == first);

		open("苏A67890");
		// A plate not yet accepted gets a fresh disclaimer.
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheDisclaimerClosesTheScreen() {
		ControlActivity activity = open("苏B24680");
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// Cancelling the disclaimer finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openDoorChecksPasswordAndSendsCommand() throws Exception {
		ControlActivity activity = openAccepted();
		int before = commandCount();
		command(activity, R.id.open, password());
		AppTestSupport.waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The new command sits at index before, the first entry this test added.
		JSONObject sent = server.data.getJSONArray("commands").getJSONObject(before);
		assertEquals("OPENDOOR", sent.getString("code"));
		assertEquals("C1001", sent.getString("car_id"));
		assertEquals("苏A12345", sent.getString("car_no"));
	}

	@Test
	public void oilCloseSendsFlag() throws Exception {
		ControlActivity activity = openAccepted();
		int before = commandCount();
		command(activity, R.id.oilclose, password());
		AppTestSupport.waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject sent = server.data.getJSONArray("commands").getJSONObject(before);
		assertEquals("OIL", sent.getString("code"));
		// Closing the oil line sends code OIL with flag 关.
		assertEquals("关", sent.getString("flag"));
	}

	@Test
	public void oilReplyWithoutResultIsAFailure() throws Exception {
		ControlActivity activity = openAccepted();
		try {
			// A reply of "0" lacks the result the screen expects, so it must toast failure; the
			// override is dropped in finally.
			server.override.put("oil", StubServer.reply("0"));
			command(activity, R.id.oilopen, password());
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("发送失败!", ShadowToast.getTextOfLatestToast());
		} finally {
			server.override.remove("oil");
		}
	}

	@Test
	public void commandForAnotherCarFails() throws Exception {
		// Plate 苏A67890 with car_id C1001 do not belong together on the server, so the command is
		// refused and nothing is recorded.
		ControlActivity activity = open("苏A67890", "C1001");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		int before = commandCount();
		command(activity, R.id.close, password());
		AppTestSupport.waitFor(() -> "发送失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, commandCount());
	}

	@Test
	public void wrongPasswordSendsNothing() throws Exception {
		ControlActivity activity = openAccepted();
		int before = commandCount();
		command(activity, R.id.point, password() + "x");
		// The wrong password is rejected at once, before any request, so the toast is checked
		// without waiting.
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, commandCount());
	}

	@Test
	public void startEngineCallsTheVehicleSim() throws Exception {
		ControlActivity activity = openAccepted();
		command(activity, R.id.starteg, password());
		// Engine start dials instead of calling the server: SIM 013900000001 becomes
		// tel:13900000001, without the leading 0.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getData().toString());

		// An empty password is rejected and nothing is dialled.
		command(activity, R.id.starteg, "");
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void helpShowsUsage() {
		ControlActivity activity = openAccepted();
		// Help opens a 使用说明 dialog that its cancel button closes.
		activity.findViewById(R.id.help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("使用说明", ((TextView) help.findViewById(R.id.title)).getText().toString());
		help.findViewById(R.id.cancel).performClick();
		assertFalse(help.isShowing());
	}
}
