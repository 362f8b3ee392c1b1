/*
 * Repeats the maintenance dialog cases for the annual-inspection dialog, reusing the static
 * helpers in MyMaintainDialogTest. Records live in the stub server's examinationRecords object,
 * keyed by client id. setUp removes V1003 so each test starts with no record for that vehicle.
 * Here the interval is a number of years.
 */
package com.ui.component;

import static com.ui.component.MyMaintainDialogTest.answersErrcodeTwo;
import static com.ui.component.MyMaintainDialogTest.host;
import static com.ui.component.MyMaintainDialogTest.open;
import static com.ui.component.MyMaintainDialogTest.pick;
import static com.ui.component.MyMaintainDialogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class MynianshenDialogTest {

	private JSONObject records;

	@Before
	public void setUp() throws Exception {
		// This is the stub server's live data object, so changes here are what the dialog loads
		// and saves against.
		records = AppTestSupport.server().data.getJSONObject("examinationRecords");
		records.remove("V1003");
	}

	@Test
	public void errcodeTwoIsNoSuccess() throws Exception {
		// The annual verification row and the kind "examination" make the helper override
		// getexamination and setexamination. "2" is the interval the good load must show.
		answersErrcodeTwo(R.id.ll_annualverification, "examination", records,
				new JSONObject().put("examinationTime", "2026-01-01 08:00:00").put("intervalYears", 2), "2");
	}

	@Test
	public void savesANewRecord() throws Exception {
		records.put("V1003", new JSONObject().put("examinationTime", "2026-01-01 08:00:00").put("intervalYears", 1));
		Activity host = host();
		// open waits until the stored interval "1" is shown, so the save below does not race the
		// load.
		Dialog d = open(new MynianshenDialog(host, () -> {}), "V1003", "苏A67890", "1");
		// 11 is a calendar month; pick converts it to the zero-based month DatePicker uses.
		pick(d, 2027, 11, 30, 16, 45);
		((EditText) d.findViewById(R.id.et_interval)).setText("3");
		d.findViewById(R.id.button_save).performClick();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		// Reopening loads from the server again. An interval of "3" shows the save reached the
		// stored record.
		Dialog again = open(new MynianshenDialog(host, () -> {}), "V1003", "苏A67890", "3");
		// The reloaded time carries seconds, unlike the value just picked.
		assertEquals("2027-11-30 16:45:00", text(again, R.id.datetime_spent));
	}

	@Test
	public void anEmptyIntervalIsRefused() {
		Dialog d = open(new MynianshenDialog(host(), () -> {}), "V1003", "苏A67890", "");
		d.findViewById(R.id.button_save).performClick();

		assertEquals("间隔不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// A refused save leaves the server with no record for the vehicle.
		assertFalse(records.has("V1003"));
	}
}
