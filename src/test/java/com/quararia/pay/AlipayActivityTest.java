/*
 * Checks the Alipay payment screen reached through PayFlow by the first package and the zhifubao
 * method. PayTask.answerNext sets the result code the stubbed SDK gives for the next payment, and
 * each test taps pay and waits for the toast. With "9000" the payment screen must finish along
 * with the selection and package list screens beneath it. Without an answer only the payment
 * screen finishes, and with "8000" the screen stays open.
 */
package com.quararia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class AlipayActivityTest {
	private PayFlow flow;
	private AlipayActivity alipay;

	@Before
	public void openAlipay() {
		PayFlow.loggedIn("V1001", "苏A12345");
		flow = new PayFlow();
		// Package row 0 with only zhifubao tapped; the check below makes sure the flow really
		// started the Alipay screen.
		Intent intent = flow.pay(0, R.id.zhifubao);
		assertEquals(AlipayActivity.class.getName(), intent.getComponent().getClassName());
		alipay = Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
	}

	private String payAndWaitForToast() {
		alipay.findViewById(R.id.pay).performClick();
		// The result comes back later than the click, so the test waits for any toast; Robolectric
		// clears toasts between tests, so the first one seen is the payment result.
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void anUnpaidOrderFailsAndReturnsToTheMethods() {
		assertEquals("订单详情:平台服务一年，含流量卡一年",
				((android.widget.TextView) alipay.findViewById(R.id.remark)).getText().toString());
		// No answer is queued here, and the expected outcome is failure, with the two screens
		// beneath left open.
		assertEquals("支付失败", payAndWaitForToast());
		assertTrue(alipay.isFinishing());
		assertFalse(flow.select.isFinishing());
		assertFalse(flow.list.isFinishing());
	}

	@Test
	public void aPaidOrderClosesThePayScreens() {
		PayTask.answerNext("9000");
		assertEquals("支付成功", payAndWaitForToast());
		assertTrue(alipay.isFinishing());
		assertTrue(flow.select.isFinishing());
		assertTrue(flow.list.isFinishing());
	}

	@Test
	public void aPaidOrderClosesTheScreenWhenTheScreensBeneathAreNotInMemory() {
		// a restored process re-creates the payment screen before the screens beneath it
		PaySelectActivity.instance = null;
		PayCombolSelectActivity.instance = null;
		// With both static instances cleared there is nothing beneath to finish, and success must
		// still close the payment screen.
		PayTask.answerNext("9000");
		assertEquals("支付成功", payAndWaitForToast());
		assertTrue(alipay.isFinishing());
	}

	@Test
	public void aPendingResultKeepsTheScreen() {
		PayTask.answerNext("8000");
		assertEquals("支付结果确认中", payAndWaitForToast());
		// Waiting for the progress bar to be hidden means the pending result is fully handled
		// before the screen is checked to be still open.
		AppTestSupport.waitFor(() -> alipay.findViewById(R.id.pb_main).getVisibility() == View.GONE);
		assertFalse(alipay.isFinishing());
		// a second tap sends the same order again
		PayTask.answerNext("9000");
		// Cleared so that the wait sees only the toast of the second payment, not the pending one.
		ShadowToast.reset();
		assertEquals("支付成功", payAndWaitForToast());
	}
}
