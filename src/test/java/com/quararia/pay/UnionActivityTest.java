/*
 * Checks the UnionPay payment screen reached through PayFlow with the yinlian method. Each test
 * taps pay, waits until an AlertDialog with the expected title shows, reads its message and taps
 * its negative button. UPPayAssistEx.answerNext sets the stubbed SDK's next result, and lastTn
 * holds the order number handed to it. Success must finish all three payment screens, while cancel
 * and errors finish only this one.
 */
package com.quararia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class UnionActivityTest {
	private PayFlow flow;
	private Intent intent;

	@Before
	public void chooseUnionPay() {
		PayFlow.loggedIn("V1001", "苏A12345");
		flow = new PayFlow();
		// The intent is kept so that single tests can change its extras before building the
		// screen.
		intent = flow.pay(0, R.id.yinlian);
	}

	/** Taps pay and waits for the dialog with the given title; returns it. */
	private AlertDialog payAndWaitFor(UnionActivity union, String title) {
		union.findViewById(R.id.pay).performClick();
		// The dialog appears after work the click started, and an earlier dialog may still be the
		// latest, so the wait checks type, showing state and title together.
		AppTestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& title.equals(((ShadowAlertDialog) shadowOf(d)).getTitle().toString());
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return ((ShadowAlertDialog) shadowOf(d)).getMessage().toString();
	}

	@Test
	public void aCancelledPaymentIsReportedAndReturnsToTheMethods() {
		UnionActivity union = Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
		AlertDialog d = payAndWaitFor(union, "支付结果通知");
		assertEquals("用户取消了支付", message(d));
		// With no answer queued the stub reports a cancel; the order number handed to the SDK must
		// be longer than 14 characters.
		assertTrue(UPPayAssistEx.lastTn.length() > 14);
		// The negative button closes the dialog, and idling the looper runs what it posted before
		// the finishing state is checked.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(union.isFinishing());
		assertFalse(flow.select.isFinishing());
	}

	@Test
	public void aPaidOrderClosesThePayScreens() {
		UnionActivity union = Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
		UPPayAssistEx.answerNext("success");
		AlertDialog d = payAndWaitFor(union, "支付结果通知");
		assertEquals("支付成功！", message(d));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(union.isFinishing());
		assertTrue(flow.select.isFinishing());
		assertTrue(flow.list.isFinishing());
	}

	@Test
	public void anOrderTheServerRefusesShowsTheNetworkError() {
		// Price "3.6" replaces the package price, and the server is expected to refuse that order,
		// which shows as the network error dialog.
		intent.putExtra("price", "3.6");
		UnionActivity union = Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
		AlertDialog d = payAndWaitFor(union, "错误提示");
		assertEquals("网络连接失败,请重试!", message(d));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(union.isFinishing());
	}

	@Test
	public void aPaidOrderClosesTheScreenWhenTheScreensBeneathAreNotInMemory() {
		// a restored process re-creates the payment screen before the screens beneath it
		PaySelectActivity.instance = null;
		PayCombolSelectActivity.instance = null;
		// With both static instances cleared, success must still close this screen even though
		// nothing beneath it is left to finish.
		UnionActivity union = Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
		UPPayAssistEx.answerNext("success");
		payAndWaitFor(union, "支付结果通知").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(union.isFinishing());
	}
}
