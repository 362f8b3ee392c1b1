/*
 * Tests the QR scanning screen by feeding it synthetic camera frames. setUp builds the activity
 * and fires the preview surface's callbacks so the camera gets set up. feed() reads the private
 * camera field and pushes a frame through the shadow camera's preview callback. frame() is public
 * and static because the registration test uses it to scan a terminal number.
 */
package com.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
	private MipcaActivityCapture capture;

	@Before
	public void setUp() {
		AppTestSupport.server();
		ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
		capture = controller.get();
		// the device creates the preview surface
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
	}

	/** A 640x480 NV21 preview frame (the shadow camera's preview size): white, with the QR code of text in it. */
	public static byte[] frame(String text) throws Exception {
		int width = 640, height = 480;
		// NV21 stores a full-size luminance plane followed by half that many bytes of interleaved
		// chroma, so 640*480*3/2 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		// Filling every byte with 255 makes the luminance plane white.
		Arrays.fill(data, (byte) 255);
		// A null text produces a frame with no code in it.
		if (text != null) {
			// The encoder returns a 300x300 module matrix that includes its quiet zone.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Dark modules are written as 0 into the luminance rows, offset to (170, 90). That
			// centres the square: (640-300)/2 = 170 and (480-300)/2 = 90, so module (0,0) lands at
			// index 90*640+170 = 57770.
			for (int y = 0; y < qr.getHeight(); y++)
				for (int x = 0; x < qr.getWidth(); x++)
					if (qr.get(x, y)) data[(90 + y) * width + 170 + x] = 0;
		}
		return data;
	}

	private void feed(byte[] frame) {
		// The camera is private to the activity, so reflection is the only way to reach it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void aFrameWithoutACodeKeepsScanning() throws Exception {
		feed(frame(null));
		// Waiting for the decoding flag to clear proves the blank frame was actually processed
		// before checking that the screen is still open.
		AppTestSupport.waitFor(() -> !(Boolean) ReflectionHelpers.getField(capture, "decoding"));
		assertFalse(capture.isFinishing());
		feed(frame("T20022"));
		AppTestSupport.waitFor(() -> capture.isFinishing());
		// The decoded text is returned in the "result" extra of the result intent.
		assertEquals("T20022", shadowOf(capture).getResultIntent().getExtras().getString("result"));
	}
}
