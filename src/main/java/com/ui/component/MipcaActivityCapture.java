/*
 * Drives the camera from the activity and surface lifecycles: onResume opens the camera if the
 * surface already exists, otherwise it waits for surfaceCreated, and onPause releases it. Each
 * preview frame comes through a one-shot callback, is decoded on a new thread with the shared
 * reader, and the outcome goes back to the main thread through handler. A failure re-arms the
 * one-shot callback, so frames are decoded strictly one after another.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * QR code and bar code scan screen. It shows the camera preview, decodes the preview frames one at
 * a time on a worker thread and, on the first decode, finishes with RESULT_OK and the decoded text
 * in the extra "result".
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
	private static final int DECODE_SUCCEEDED = 0, DECODE_FAILED = 1;
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; it lets onResume open the camera
	 * directly when the surface survived the pause.
	 */
	private boolean hasSurface = false;
	/**
	 * True from the moment a frame is taken until the handler sees a failure; frames arriving
	 * meanwhile are dropped.
	 */
	private boolean decoding = false;
	private SurfaceHolder surfaceHolder;
	/**
	 * One reader serves every decode; only one decode runs at a time and each ends with reset.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void initCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated can reach here, so the camera is opened at most once.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			Log.d("capture", e.toString());
		}
	}

	// 取一帧预览图像，解码完成后再取下一帧
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(final byte[] data, Camera cam) {
			if (decoding || data == null) {
				return;
			}
			decoding = true;
			// The luminance source reads the first width*height bytes as the Y plane, which fits
			// the default NV21 preview layout.
			Camera.Size size = cam.getParameters().getPreviewSize();
			final int width = size.width;
			final int height = size.height;
			new Thread(new Runnable() {
				@Override
				public void run() {
					decode(data, width, height);
				}
			}).start();
		}
	};

	private void decode(byte[] data, int width, int height) {
		Message message = new Message();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			// decode throws when no code is found, which lands in the catch and marks the frame as
			// failed.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			message.what = DECODE_SUCCEEDED;
			message.obj = result.getText();
		} catch (Exception e) {
			message.what = DECODE_FAILED;
		} finally {
			// Clears the reader's state so the next frame starts fresh, whether this one succeeded
			// or not.
			reader.reset();
		}
		// Sent from the worker thread; handler was created on the main thread, so handleMessage
		// runs there.
		handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DECODE_SUCCEEDED) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", (String) msg.obj);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				// decoding stays true on success, so no further frame is taken while the activity
				// finishes.
				finish();
			} else if (msg.what == DECODE_FAILED) {
				decoding = false;
				requestFrame();
			}
			super.handleMessage(msg);
		}
	};

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is released in onPause, not here.
		hasSurface = false;
	}
}
