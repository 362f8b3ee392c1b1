/*
 * Checks the package list screen. For a logged-in vehicle it loads that vehicle's packages and
 * shows name, price, insurance years and details in each row, and a tapped row opens
 * PaySelectActivity with that package's price and years. A vehicle without packages gets a toast
 * and the screen closes. PayFlow opens the list and waits for either rows or finishing.
 */
package com.quararia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class PayCombolSelectActivityTest {

	/**
	 * Text of the TextView with the given id inside one list row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheTeamsPackagesAndOpensThePaymentScreen() {
		PayFlow.loggedIn("V1001", "苏A12345");
		PayFlow flow = new PayFlow();
		ListView list = flow.openList();
		assertEquals("线上续费", ((TextView) flow.list.findViewById(R.id.midle_title)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// getChildAt works because openList waited for the rows to be laid out; row 1 is the
		// second of the two packages.
		View row = list.getChildAt(1);
		assertEquals("全包服务三年", text(row, R.id.package_name));
		assertEquals("价格/元:1200元", text(row, R.id.price));
		assertEquals("保险/年：3", text(row, R.id.insuranceyear));
		assertEquals("套餐详情：平台服务、流量卡、盗抢险各三年", text(row, R.id.remark));

		// Position and id are both 1; the intent carries price "1200" and cardyear "3" as strings,
		// and the select screen shows the price as the order amount.
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(flow.list).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1200", next.getStringExtra("price"));
		assertEquals("3", next.getStringExtra("cardyear"));
		PaySelectActivity select = Robolectric.buildActivity(PaySelectActivity.class, next).setup().get();
		assertEquals("订单金额：1200元", ((TextView) select.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("订单详情:全包服务三年", ((TextView) select.findViewById(R.id.package_name)).getText().toString());
	}

	@Test
	public void aVehicleWithoutTeamHasNoPackagesAndTheScreenCloses() {
		// V9999 has no team in the stub data, so the list has nothing to show and must close
		// itself.
		PayFlow.loggedIn("V9999", "苏Z00000");
		PayFlow flow = new PayFlow();
		flow.openList();
		assertTrue(flow.list.isFinishing());
		assertEquals("暂没有续费套餐", ShadowToast.getTextOfLatestToast());
	}
}
