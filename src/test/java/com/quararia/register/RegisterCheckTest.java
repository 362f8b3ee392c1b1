/*
 * Tests the first registration step, where a SIM number and a terminal number are checked against
 * the stub server before the next screen opens. The helper next() types both numbers, taps next,
 * and waits until either a screen is started or a toast appears. The scan test drives the real
 * capture screen with a generated QR frame and hands its result back as Android would. Server
 * overrides are cleared in finally blocks.
 */
package com.quararia.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.ui.component.MipcaActivityCapture;
import com.ui.component.MipcaActivityCaptureTest;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.LoginSupport;
import SWZ.MobileService.R;
import SWZ.MobileService.SwzLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterCheckTest {
	private RegisterCheck check;

	@Before
	public void setUp() {
		AppTestSupport.server();
		// The screen is built after the shared stub server has been obtained, so its requests have
		// a server to answer them.
		check = Robolectric.buildActivity(RegisterCheck.class).setup().get();
	}

	/**
	 * Returns the intent of the next screen, or null when the check ended with a toast instead.
	 */
	private Intent next(String sim, String terminal) {
		((EditText) check.findViewById(R.id.input_sim)).setText(sim);
		((EditText) check.findViewById(R.id.input_ter)).setText(terminal);
		check.findViewById(R.id.button_next).performClick();
		// The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// removes the intent it returns, so the value must be saved on the poll that finds it.
		Intent[] started = new Intent[1];
		AppTestSupport.waitFor(() -> (started[0] = shadowOf(check).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return started[0];
	}

	@Test
	public void theLoginScreensRegisterButtonOpensTheCheck() {
		SwzLoginActivity login = Robolectric.buildActivity(SwzLoginActivity.class).setup().get();
		Intent next = LoginSupport.opens(login, login.findViewById(R.id.register_bt));
		assertEquals(RegisterCheck.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void scanningACodeFillsTheTerminal() throws Exception {
		check.findViewById(R.id.item_scan_tem).performClick();
		// The scan button starts the capture screen for a result. Keeping that request provides
		// both the intent to build the capture screen and the key for routing its result back.
		ShadowActivity.IntentForResult scan = shadowOf(check).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake surface does not call its callbacks on its own. Firing surfaceCreated lets the
		// capture screen set up the camera that the next line reads from its field.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The frame contains "T20021" as a QR code, delivered as if the camera had produced it.
		shadowOf(camera).invokePreviewCallback(MipcaActivityCaptureTest.frame("T20021"));
		AppTestSupport.waitFor(() -> capture.isFinishing());
		// Delivers the capture screen's result code and data to the check screen, as happens when
		// the user returns from the scan.
		shadowOf(check).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("T20021", ((EditText) check.findViewById(R.id.input_ter)).getText().toString());
	}

	@Test
	public void anUnknownPairToastsTheServersMessage() {
		// The stub server does not know this pair, so no screen starts and the server's own
		// message is shown as a toast.
		assertNull(next("13900000021", "T20022"));
		assertEquals("SIM卡号或终端号错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLostVehicleLookupToastsTheTimeout() {
		// An empty reply to the vehicle lookup is reported to the user as a connection timeout.
		AppTestSupport.server().override.put("u8GetVehicleInfo", "");
		try {
			assertNull(next("13900000022", "T20022"));
			assertEquals("连接超时,请稍后再试!", ShadowToast.getTextOfLatestToast());
		} finally {
			AppTestSupport.server().override.remove("u8GetVehicleInfo");
		}
	}
}
