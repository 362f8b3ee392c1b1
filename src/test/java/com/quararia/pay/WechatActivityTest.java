/*
 * Tests the WeChat payment screen under Robolectric. A PayFlow for a logged-in vehicle produces
 * the intent for the WeChat choice, the screen is built from that intent, and tapping pay asks the
 * stub server for an order. Requests handed to the WeChat API are collected in the shared list
 * WXAPIFactory.unsent. Each test records the list's size before tapping, so only requests added by
 * that tap are inspected. Server overrides are removed in finally blocks so later tests get the
 * default replies.
 */
package com.quararia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WechatActivityTest {

	@Test
	public void theOrderGoesToWechatAndTheScreenCloses() {
		PayFlow.loggedIn("V1001", "苏A12345");
		PayFlow flow = new PayFlow();
		Intent intent = flow.pay(1, R.id.weixin);
		// The intent chosen for the WeChat method must name WechatActivity, since the rest of the
		// test builds the screen from it.
		assertEquals(WechatActivity.class.getName(), intent.getComponent().getClassName());
		WechatActivity wechat = Robolectric.buildActivity(WechatActivity.class, intent).setup().get();
		// This is the index of the first request this tap can add. Earlier tests may already have
		// filled the shared list.
		int sent = WXAPIFactory.unsent.size();
		wechat.findViewById(R.id.pay).performClick();
		// The order request runs off the main thread. Waiting until the screen finishes means the
		// request has been handed to WeChat.
		AppTestSupport.waitFor(wechat::isFinishing);
		PayReq req = (PayReq) WXAPIFactory.unsent.get(sent);
		assertTrue(req.prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", req.packageValue);
		// WeChat is not on the phone: nothing was paid, the method screen stays
		assertFalse(flow.select.isFinishing());
		// A null toast means no failure message was shown on this path.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOrderTheServerRefusesKeepsTheScreen() {
		PayFlow.loggedIn("V1001", "苏A12345");
		Intent intent = new PayFlow().pay(1, R.id.weixin);
		// With the price extra replaced by "1", the stub server refuses the order.
		intent.putExtra("price", "1");
		WechatActivity wechat = Robolectric.buildActivity(WechatActivity.class, intent).setup().get();
		int sent = WXAPIFactory.unsent.size();
		wechat.findViewById(R.id.pay).performClick();
		// The progress bar going back to GONE marks the request as done. Waiting for the screen to
		// finish would hang, because here it must stay open.
		AppTestSupport.waitFor(() -> wechat.findViewById(R.id.pb_main).getVisibility() == View.GONE);
		assertFalse(wechat.isFinishing());
		// An unchanged size means the refused order never reached WeChat.
		assertEquals(sent, WXAPIFactory.unsent.size());
	}

	@Test
	public void aFailedOrderIsToldAndTheSecondTapGoesToWechat() throws Exception {
		PayFlow.loggedIn("V1001", "苏A12345");
		WechatActivity wechat = Robolectric.buildActivity(WechatActivity.class, new PayFlow().pay(1, R.id.weixin)).setup().get();
		int sent = WXAPIFactory.unsent.size();
		// Only the first tap sees this failure reply for the unified order.
		AppTestSupport.server().override.put("/AndroidPay/UnifiedOrderServlet", StubServer.reply("1"));
		try {
			wechat.findViewById(R.id.pay).performClick();
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
			assertFalse(wechat.isFinishing());
		} finally {
			// The override is removed before the second tap so that tap gets the default reply.
			// Doing it in finally also keeps it from leaking into other tests if an assertion
			// fails.
			AppTestSupport.server().override.remove("/AndroidPay/UnifiedOrderServlet");
		}
		wechat.findViewById(R.id.pay).performClick();
		AppTestSupport.waitFor(wechat::isFinishing);
		// Exactly one new request is expected, because the failed tap added none.
		assertEquals(sent + 1, WXAPIFactory.unsent.size());
	}
}
