/*
 * Checks that the service-phone screen loads its company list in the background, then hides the
 * loader and the empty-result view. The list should show one group whose child row gives the store
 * address and phone. layout() gives the expandable list a fixed size, which it needs before its
 * rows exist as child views. It is called again after expanding so that the new child row is
 * built.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class TelephoneListTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	private static void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	@Test
	public void showsTheServicePhoneAndExpandsItsAddress() {
		TelephoneList activity = Robolectric.buildActivity(TelephoneList.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.g_expandableListView_uf);
		// The list turns visible only once data has arrived, so its visibility serves as the
		// readiness signal for the background load.
		AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.popLoader).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.result_null).getVisibility());
		layout(list);
		assertEquals(1, list.getChildCount());
		View group = list.getChildAt(0);
		assertEquals("公司名称:示例服务有限公司", ((TextView) group.findViewById(R.id.groupTextMt)).getText().toString());

		// Clicking the group at position 0 expands it, so after the next layout its child row sits
		// at index 1, right after the group.
		list.performItemClick(group, 0, list.getItemIdAtPosition(0));
		layout(list);
		LinearLayout child = (LinearLayout) list.getChildAt(1);
		// Address and phone come in one TextView, joined by a space and a line break.
		assertEquals("公司门店地址:示例省示例市示例路1号 \n电话联系方式:4000000000",
				((TextView) child.findViewById(R.id.textTitle)).getText().toString());
	}
}
