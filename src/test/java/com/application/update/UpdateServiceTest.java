/*
 * Tests UpdateService's version check and download against the server's appupdate data: a newer
 * version shows a dialog whose confirmation downloads the APK and hands it to the installer, a
 * failed download closes its progress dialog and toasts, and an equal version shows nothing. The
 * check's AsyncTask runs inline, so after create() and an idle of the main looper the dialog, if
 * any, already exists.
 */
package com.application.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import SWZ.MobileService.AppTestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// The version check runs in the service's onCreate, on the test thread, so that its end is known.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void newerVersionOffersTheUpdateAndHandsTheApkToTheInstaller() throws Exception {
		// Creating the service alone starts the check; the idle then shows the dialog it posts.
		Robolectric.buildService(UpdateService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本：掌上侍卫长 1.1\n更新内容:修复若干问题\n优化定位显示\n是否更新？",
				shadowOf(dialog).getMessage().toString());

		// Confirming starts the download in the background, so the installer intent is polled for
		// on the application.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from outside an
		// activity.
		assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		File apk = new File(installer.getData().getPath());
		assertEquals("NewSwzPlam.apk", apk.getName());
		// The downloaded file must be the server's package: its version.txt entry reads "1.1 2".
		try (ZipFile zip = new ZipFile(apk)) {
			assertEquals("1.1 2", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(),
					StandardCharsets.UTF_8));
		}
	}

	@Test
	public void failedDownloadClosesTheProgressAndSaysSo() throws Exception {
		Robolectric.buildService(UpdateService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		int closed;
		// Binding port 0 and closing the socket yields a port number that nothing listens on
		// afterwards.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		// the download goes to a port of the stand-in's host where nothing listens
		String address = System.getProperty("swz.server");
		// Keeps the host of swz.server and swaps only the part after the last colon; finally puts
		// the old value back for later tests.
		System.setProperty("swz.server", address.substring(0, address.lastIndexOf(':') + 1) + closed);
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setProperty("swz.server", address);
		}
		AppTestSupport.waitFor(() -> "下载失败,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog shown for the download must be the latest dialog and must be
		// dismissed after the failure.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
	}

	private long checks() {
		// Counts only requests whose logged path is exactly the version check.
		return server.requests.stream().filter("/Others/CORE?sign=newswzupdate"::equals).count();
	}

	@Test
	public void sameVersionAsInstalledShowsNothing() throws Exception {
		JSONObject update = server.data.getJSONObject("appupdate");
		String newest = update.getString("verCode");
		// With verCode "1" the server offers nothing newer than what is installed; the old value
		// is put back in finally because the server data is shared.
		update.put("verCode", "1");
		long asked = checks();
		try {
			Robolectric.buildService(UpdateService.class).create();
			shadowOf(Looper.getMainLooper()).idle();
			// The growing count shows the check did run, so the missing dialog does not come from
			// a skipped request.
			assertTrue(checks() > asked);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			update.put("verCode", newest);
		}
	}
}
