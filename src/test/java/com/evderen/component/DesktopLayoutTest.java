package com.evderen.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class DesktopLayoutTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void floatingButtonKnowsItsSizeBeforeItIsShownAndIsTranslucent() {
		// DataFragment builds it with the application context and places the overlay window by these sizes.
		Context app = RuntimeEnvironment.getApplication();
		DesktopLayout desk = new DesktopLayout(app);
		ImageView image = (ImageView) desk.findViewById(R.id._img);
		int size = app.getResources().getDrawable(R.drawable.float_img).getIntrinsicWidth();
		assertEquals(size, desk.getImgwidth());
		assertEquals(size, desk.getImgheight());
		assertEquals(90, image.getImageAlpha());
	}
}
