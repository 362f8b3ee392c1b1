/*
 * Checks where the settings screen's rows lead. Three rows open a record dialog of a specific
 * class, and two rows start fence screens. setUp puts a user, client and car into the application
 * object before the activity is built. Dialogs are found as ShadowDialog's latest dialog. Started
 * screens are taken from the shadow activity's queue of started intents.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

import android.app.Dialog;

import com.common.funtion.MapKeyApplication;
import com.quararia.fencebind.FenceBindList;
import com.ui.component.MyInsuranceDialog;
import com.ui.component.MyMaintainDialog;
import com.ui.component.MynianshenDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setUserID("U1001");
		app.setClientID("V1001");
		app.setCarNum("苏A12345");
	}

	@Test
	public void rowsOpenRecordDialogsAndFenceScreens() {
		SystemSetActivity activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();

		activity.findViewById(R.id.ll_maintain).performClick();
		// getLatestDialog gives the most recently shown dialog, so each check has to follow its
		// own click directly.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both the class and isShowing are checked, so a dialog that is created but never shown
		// fails the test.
		assertTrue(dialog instanceof MyMaintainDialog && dialog.isShowing());
		activity.findViewById(R.id.ll_insurance).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyInsuranceDialog && dialog.isShowing());
		activity.findViewById(R.id.ll_annualverification).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MynianshenDialog && dialog.isShowing());

		activity.findViewById(R.id.ll_fencesetting).performClick();
		// getNextStartedActivity removes the intent it returns from the queue, so the next check
		// sees only the fence-bind launch.
		assertEquals(FenceListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.ll_fencebind).performClick();
		assertEquals(FenceBindList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
