/*
 * Tests the daily sign-in screen against the stub server's "signInBounds" record. The test holds
 * that record as a live JSONObject so it can seed earlier sign-ins and read back what the server
 * stored. setUp removes vehicle V1003's entry and selects that vehicle, so each test starts with
 * no history unless signedBefore adds one. open() waits for the status line because the screen
 * loads its state in the background. Tests then click the sign-in button and check today's reward,
 * the total, the streak, the month's percentage and the progress bar.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.common.funtion.MapKeyApplication;
import com.ui.component.SpringProgressView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	/**
	 * Obtained with getJSONObject from the server's data, so puts and removes on it change what
	 * the stub server answers.
	 */
	private JSONObject bounds;

	@Before
	public void setUp() throws Exception {
		bounds = AppTestSupport.server().data.getJSONObject("signInBounds");
		// Removing the entry turns V1003 into a vehicle that has never signed in, whatever an
		// earlier test stored.
		bounds.remove("V1003");
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		app.setClientID("V1003");
		app.setCarNum("苏A67890");
	}

	/**
	 * Dates come from the device clock, so the tests hold on any day they run; offset counts days
	 * and is negative for the past.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Stores a last sign-in on the given day, as an earlier setbounds would have. */
	private void signedBefore(int offset, int input, int total, int serial) throws Exception {
		// The entry has the shape a sign-in leaves behind: that day's points, the running total,
		// the streak count, the last update day and a one-entry history.
		bounds.put("V1003", new JSONObject().put("inputPoint", input).put("totalPoint", total).put("serialDay", serial)
				.put("updateTime", day(offset)).put("signIns",
						new JSONArray().put(new JSONObject().put("date", day(offset)).put("inputPoint", input))));
	}

	private static String text(SignInActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SignInActivity open(String issigned) {
		SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppTestSupport.waitFor(() -> text(a, R.id.tv_issigned).equals(issigned));
		return a;
	}

	@Test
	public void firstSignInStoresPointsAndShowsThemWithTheMonthsProgress() throws Exception {
		SignInActivity a = open("天,今天签到领取");
		assertEquals("20", text(a, R.id.inputPoint));
		assertEquals("0%", text(a, R.id.percent));

		a.findViewById(R.id.signinbutton).performClick();
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitFor(() -> text(a, R.id.tv_issigned).equals("天,今天已经签到领取"));
		assertEquals("20", text(a, R.id.inputPoint));
		assertEquals("50", text(a, R.id.totalPoint));
		assertEquals("0", text(a, R.id.serialDay));
		// The first sign-in puts 20 of a 450-point monthly maximum toward the month: 20 / 450 *
		// 100 = 4.44, shown truncated as 4%.
		assertEquals("4%", text(a, R.id.percent));
		SpringProgressView bar = (SpringProgressView) a.findViewById(R.id.sign_progress);
		assertEquals(450f, bar.getMaxCount(), 0f);
		assertEquals(20f, bar.getCurrentCount(), 0f);
		// The stored update day is now today, which is what the same-day test relies on when it
		// refuses a second click.
		assertEquals(day(0), bounds.getJSONObject("V1003").getString("updateTime"));
	}

	@Test
	public void secondSignInOnTheSameDayIsRefused() throws Exception {
		signedBefore(0, 20, 50, 0);
		SignInActivity a = open("天,今天已经签到领取");

		a.findViewById(R.id.signinbutton).performClick();
		assertEquals("你当天已经签到,不能重复签到", ShadowToast.getTextOfLatestToast());
		// An unchanged total and a history that still has one entry show that the refused click
		// stored nothing on the server.
		assertEquals(50, bounds.getJSONObject("V1003").getInt("totalPoint"));
		assertEquals(1, bounds.getJSONObject("V1003").getJSONArray("signIns").length());
	}

	@Test
	public void seventhDayInARowEarnsTheBonus() throws Exception {
		// A sign-in yesterday with a streak of 6 makes today the seventh day in a row, so the
		// reward offered before clicking is already 60.
		signedBefore(-1, 10, 200, 6);
		SignInActivity a = open("天,今天签到领取");
		assertEquals("60", text(a, R.id.inputPoint));

		a.findViewById(R.id.signinbutton).performClick();
		AppTestSupport.waitFor(() -> text(a, R.id.tv_issigned).equals("天,今天已经签到领取"));
		assertEquals("60", text(a, R.id.inputPoint));
		// 200 earlier points plus today's 60 gives 260, and the streak counter moves from 6 to 7.
		assertEquals("260", text(a, R.id.totalPoint));
		assertEquals("7", text(a, R.id.serialDay));
		// If yesterday is in the current month, its 10 points count toward the month along with
		// today's 60, giving 70 and 70 / 450 * 100 = 15.5, shown as 15%; on the first of a month
		// only 60 counts, giving 13%.
		int month = day(-1).substring(0, 7).equals(day(0).substring(0, 7)) ? 70 : 60;
		assertEquals((int) (month / 450f * 100) + "%", text(a, R.id.percent));
	}

	@Test
	public void aBrokenStreakStartsAgain() throws Exception {
		// The last sign-in three days back breaks the streak, so the reward is 10, the total
		// becomes 210 and the streak restarts at 0.
		signedBefore(-3, 10, 200, 6);
		SignInActivity a = open("天,今天签到领取");

		a.findViewById(R.id.signinbutton).performClick();
		AppTestSupport.waitFor(() -> text(a, R.id.tv_issigned).equals("天,今天已经签到领取"));
		assertEquals("10", text(a, R.id.inputPoint));
		assertEquals("210", text(a, R.id.totalPoint));
		assertEquals("0", text(a, R.id.serialDay));
	}
}
