/*
 * Checks the launch path from SplashActivity: on the first launch it fetches welcome images and
 * opens ViewPagerDemoActivity with their URLs, finishing itself, while a later launch goes
 * straight to SwzLoginActivity. The guide's start button appears only on the last page, and
 * pressing it stores "false" under guide_activity in my_pref, which is what sends the next launch
 * to login. Both launches run in one test because the second depends on the preference the first
 * writes.
 */
package SWZ.MobileService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quararia.guide.ViewPagerDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The start: the first launch shows the guide, whose button is remembered; later launches go to login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void guideFirstThenLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first launch waits on the server, so the started intent is polled for.
		AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(ViewPagerDemoActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		String[] urls = intent.getExtras().getStringArray("welcomeurl");
		assertEquals(AppTestSupport.server().data.getJSONObject("logos").getJSONArray("ad").length(), urls.length);

		ViewPagerDemoActivity guide = Robolectric.buildActivity(ViewPagerDemoActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Waits until the pager has built its first page and that page's image has a drawable.
		AppTestSupport.waitFor(() -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		View start = guide.findViewById(R.id.button_start);
		assertEquals(View.GONE, start.getVisibility());
		// Moving to the last page, urls.length - 1, is what makes the start button visible.
		pager.setCurrentItem(urls.length - 1);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(SwzLoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals("false", RuntimeEnvironment.getApplication()
				.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getString("guide_activity", ""));

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The second launch starts the login screen during setup, with no wait needed.
		assertEquals(SwzLoginActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void welcomeWithoutImagesGoesToLogin() throws Exception {
		// A logo reply of "0" carries no images, so the splash skips the guide; finally restores
		// the normal reply so later tests are unaffected.
		AppTestSupport.server().override.put("getlogo", StubServer.reply("0"));
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals(SwzLoginActivity.class.getName(),
					shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		} finally {
			AppTestSupport.server().override.remove("getlogo");
		}
	}
}
