/*
 * Tests the middle registration step, where the owner and contacts are entered. The screen is
 * built with the extras the check step would pass. Leaving any required field empty or blank must
 * show the same toast and start no screen.
 */
package com.quararia.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterInfoTest {
	private RegisterInfo info;

	@Before
	public void setUp() {
		AppTestSupport.server();
		Intent intent = new Intent().putExtra("SIM", "13900000022").putExtra("terminal", "T20022")
				.putExtra("username", "苏C20022").putExtra("ufcode", "UF2022");
		info = Robolectric.buildActivity(RegisterInfo.class, intent).setup().get();
	}

	/**
	 * Fills all five fields and taps next. The second linkman and contact pair is the optional one
	 * in these cases.
	 */
	private void fill(String owner, String linkman1, String contact1, String linkman2, String contact2) {
		((EditText) info.findViewById(R.id.owner)).setText(owner);
		((EditText) info.findViewById(R.id.linkman1)).setText(linkman1);
		((EditText) info.findViewById(R.id.contact1)).setText(contact1);
		((EditText) info.findViewById(R.id.linkman2)).setText(linkman2);
		((EditText) info.findViewById(R.id.contact2)).setText(contact2);
		info.findViewById(R.id.button_next).performClick();
	}

	@Test
	public void theOwnerContactAndPhoneAreRequired() {
		fill("", "钱七", "13800000022", "", "");
		assertEquals("请填写完整信息!", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next assertion see only the toast from the next tap.
		ShadowToast.reset();
		// A contact name made only of spaces counts as missing.
		fill("钱七", "  ", "13800000022", "", "");
		assertEquals("请填写完整信息!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A filled second contact does not make up for a missing first phone number.
		fill("钱七", "钱七", "", "孙八", "13800000023");
		assertEquals("请填写完整信息!", ShadowToast.getTextOfLatestToast());
		// None of the three taps opened the next step.
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
