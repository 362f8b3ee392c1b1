/*
 * Checks the payment method screen through PayFlow. Paying without a chosen method starts nothing,
 * shows a toast and keeps the screen open. When several methods are tapped, the last one decides
 * the next screen, which receives the package's price and product name.
 */
package com.quararia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class PaySelectActivityTest {

	@Test
	public void payingWithoutAMethodAsksForOne() {
		PayFlow.loggedIn("V1001", "苏A12345");
		PayFlow flow = new PayFlow();
		// pay(0) with no method ids only taps the pay button.
		assertNull(flow.pay(0));
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(flow.select.isFinishing());
	}

	@Test
	public void theLastMethodTappedIsTheOneUsed() {
		PayFlow.loggedIn("V1001", "苏A12345");
		// zhifubao, weixin, then yinlian are tapped; UnionActivity opening shows that the last tap
		// wins, and row 0 is the one-year package priced 360.
		Intent next = new PayFlow().pay(0, R.id.zhifubao, R.id.weixin, R.id.yinlian);
		assertEquals(UnionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("360", next.getStringExtra("price"));
		assertEquals("基础服务一年", next.getStringExtra("productname"));
	}
}
