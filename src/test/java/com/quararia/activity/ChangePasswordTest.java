/*
 * Robolectric tests of the change-password screen for user car1. `submit` fills the old, new and
 * repeated fields and presses OK. `confirm` checks the question dialog and accepts it. Local
 * checks (blank fields, mismatch) must refuse before any dialog appears. Server outcomes are
 * checked against the stub's real login, and the successful change is always undone in `finally`,
 * so other tests can still log in with 123456.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private ChangePassword activity;

	@Before
	public void setUp() {
		AppTestSupport.server();
		((MapKeyApplication) RuntimeEnvironment.getApplication()).setUsername("car1");
		activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
	}

	private void submit(String old, String psw, String sec) {
		((EditText) activity.findViewById(R.id.oldpsw)).setText(old);
		((EditText) activity.findViewById(R.id.psw)).setText(psw);
		((EditText) activity.findViewById(R.id.secpsw)).setText(sec);
		activity.findViewById(R.id.button_ok).performClick();
	}

	private void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否修改密码?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void changesTheLoggedInUsersPassword() throws Exception {
		assertEquals("car1", ((TextView) activity.findViewById(R.id.usernum)).getText().toString());
		try {
			submit("123456", "abc789", "abc789");
			confirm();
			AppTestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(activity.isFinishing());
			// Logging in with the new password now returns errcode "0", so the server really
			// stored it.
			assertEquals("0", JsonGetinfo.newLoginInfo("car1", "abc789").getString("errcode"));
		} finally {
			// Restores the original password, whether or not the assertions above passed.
			JsonGetinfo.changePassword("car1", "abc789", "123456");
		}
	}

	@Test
	public void emptyOrBlankFieldIsRefusedBeforeAsking() {
		// Whitespace-only passwords count as empty and are refused before the confirmation
		// question.
		submit("123456", "   ", "   ");
		assertEquals("填写密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mismatchIsRefused() {
		// A trailing space makes the repeat differ. Unlike the blank check, the comparison is not
		// trimmed.
		submit("123456", "abc789", "abc789 ");
		assertEquals("两次输入密码不一致!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessageAndStays() throws Exception {
		// The server's refusal text becomes the toast, the screen stays open, and the old password
		// still logs in.
		submit("000000", "abc789", "abc789");
		confirm();
		AppTestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals("0", JsonGetinfo.newLoginInfo("car1", "123456").getString("errcode"));
	}

	@Test
	public void aSuccessReplyWithoutMessageClosesTheScreen() throws Exception {
		try {
			// The override answers ChangePassword with a bare success code and no message. The
			// screen still closes, and the override is removed afterwards.
			AppTestSupport.server().override.put("ChangePassword", StubServer.reply("0"));
			submit("123456", "abc789", "abc789");
			confirm();
			AppTestSupport.waitFor(activity::isFinishing);
		} finally {
			AppTestSupport.server().override.remove("ChangePassword");
		}
	}
}
