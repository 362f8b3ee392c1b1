/*
 * Both helpers are static: server returns StubServer.shared(), and waitFor alternates running
 * posted main-thread work with short sleeps until its condition holds.
 */
package SWZ.MobileService;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What every screen test shares: the backend stand-in, and a bounded wait for the app's worker threads. */
public final class AppTestSupport {

	public static StubServer server() {
		return StubServer.shared();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the messages that worker threads posted to the main looper, so the
			// check sees their effect.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				// The 20 ms pause gives background threads time to run between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
