/*
 * Shadow for tests that reach MainActivity or HumLocActivity, so their action-only service intents
 * pass.
 */
package SWZ.MobileService;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The app targets API 19, where a service may be started by its action alone (MainActivity and
 * HumLocActivity start and stop UpdateService so). Robolectric refuses such intents whatever the
 * target; tests of those screens use this shadow, which lets them through as the platform does.
 */
@Implements(className = "android.app.ContextImpl")
public class Target19ServiceShadow extends ShadowContextImpl {

	/**
	 * Left empty, so no service intent is checked and Robolectric's rejection never happens.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
