/*
 * Tests the vehicle self-check dialog by moving the main looper's clock forward in steps. At
 * chosen times it reads the status label, the progress bar and the per-item states in the list.
 * The cancel listener set in setUp records that it ran and dismisses the dialog. This lets the
 * cancel test check both the callback and that the timed steps stop afterwards.
 */
package com.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class MyCheckingDialogTest {
	private MyCheckingDialog dialog;
	/**
	 * Set by the cancel listener and read after the click.
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean();

	@Before
	public void setUp() {
		AppTestSupport.server();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// As DataFragment opens it from the floating button.
		dialog = new MyCheckingDialog(host);
		dialog.show();
		// The listener is attached after show(), before any looper time passes, so no step has run
		// yet.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setClicklistener(() -> {
			cancelled.set(true);
			dialog.dismiss();
		});
	}

	/**
	 * Advances the paused main looper by the given time, running every message that falls due in
	 * that window.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private List<String> states() {
		// A ListView creates its row views only during layout. It is therefore measured and laid
		// out at 480x2000 before its children are read, which is tall enough for all nine rows.
		ListView list = (ListView) dialog.findViewById(R.id.ListView_menu);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			states.add(((TextView) ((ViewGroup) list.getChildAt(i)).findViewById(R.id.stateText)).getText().toString());
		return states;
	}

	@Test
	public void stepsThroughTheNineChecksToCompletion() {
		// After 150 ms the first check has run: row 0 is done, row 1 is pending, and the progress
		// is still 0.
		idle(150);
		assertEquals("水温检测中......", text(R.id.checking_sth));
		assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.pb_progressbar)).getProgress());
		assertEquals("已检测", states().get(0));
		assertEquals("待检测", states().get(1));
		// Four more 300 ms intervals reach the average fuel consumption check, where progress
		// reads 50.
		idle(300 * 4);
		assertEquals("平均耗油检测中......", text(R.id.checking_sth));
		assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.pb_progressbar)).getProgress());
		// Another 3000 ms is more than enough for the remaining checks, so every one of the nine
		// rows must show as done.
		idle(3000);
		assertEquals("检测完成", text(R.id.checking_sth));
		assertEquals("检测完成", text(R.id.cancel));
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_progressbar)).getProgress());
		List<String> states = states();
		assertEquals(9, states.size());
		for (String state : states)
			assertEquals("已检测", state);
	}

	@Test
	public void cancelStopsTheCheckAndTellsTheCaller() {
		// After 450 ms the voltage check is in progress.
		idle(100 + 350);
		assertEquals("电压检测中......", text(R.id.checking_sth));
		((Button) dialog.findViewById(R.id.cancel)).performClick();
		assertTrue(cancelled.get());
		// The label does not change after cancel, even though more time passes, so no further
		// steps run.
		idle(3000);
		assertEquals("电压检测中......", text(R.id.checking_sth));
	}
}
