/*
 * Checks the personal tab of the main screen for car1 (V1001) against records placed in the stub
 * server. setUp writes maintenance, insurance and inspection records dated relative to NOW, and
 * tearDown removes them. open switches to the data tab and back so that each opening builds the
 * tab anew. Tests compare each ring's day count with daysLeft, check the dashed no-record state
 * through the ROWS id table, or make the four service replies return code 2.
 */
package com.quararia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.LoginSupport;
import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;
import SWZ.MobileService.Target19ServiceShadow;

import com.ui.component.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The personal tab: four rings with the days left of the service, maintenance, insurance and inspection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class CharFragmentTest {

	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Fixed once when the class loads, so record dates and expected counts share one base even
	 * when tests run later.
	 */
	private static final long NOW = System.currentTimeMillis();
	/**
	 * Keys of the three record tables in the stub data, in the same order as ROWS entries 1 to 3.
	 */
	private static final String[] RECORDS = { "maintainRecords", "insuranceRecords", "examinationRecords" };
	/** Each ring's no-record text and its day count: service, maintenance, insurance, inspection. */
	private static final int[][] ROWS = { { R.id.serdate_over, R.id.ser_date, R.id.ser_date_day },
			{ R.id.maidate_over, R.id.mai_date, R.id.mai_date_day }, { R.id.surdate_over, R.id.sur_date, R.id.sur_date_day },
			{ R.id.insdate_over, R.id.ins_date, R.id.ins_date_day } };

	private static String time(long t) {
		// Writes dates with seconds, in the same form as the stub's record times.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Whole days from now to the local midnight that starts the date. */
	public static int daysLeft(String date) throws Exception {
		// parse reads only the leading date and ignores any time after it. Integer division
		// truncates: a date 60 days ahead parses to its midnight, which is slightly less than 60
		// days away, so the result is usually 59. Past dates give zero or less.
		return (int) ((new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() - System.currentTimeMillis()) / DAY);
	}

	@Before
	public void setUp() throws Exception {
		// V1001 was maintained 30 days ago (every 90 days), insured 100 days ago for a year, and
		// inspected 800 days ago for two years (overdue)
		JSONObject data = AppTestSupport.server().data;
		// Each record carries both a date and an interval; the tests below remove one or the other
		// to reach the no-record state.
		data.getJSONObject(RECORDS[0]).put("V1001", new JSONObject().put("maintainTime", time(NOW - 30 * DAY)).put("intervalDays", 90));
		data.getJSONObject(RECORDS[1]).put("V1001", new JSONObject().put("insuranceTime", time(NOW - 100 * DAY)).put("intervalYears", 1));
		data.getJSONObject(RECORDS[2]).put("V1001", new JSONObject().put("examinationTime", time(NOW - 800 * DAY)).put("intervalYears", 2));
	}

	@After
	public void tearDown() throws Exception {
		// Removes only V1001's entries, so other vehicles' records in the same tables stay.
		for (String r : RECORDS)
			AppTestSupport.server().data.getJSONObject(r).remove("V1001");
	}

	/** Opens the tab from the data tab, so that an open tab is built anew. */
	private static View open(MainActivity main) {
		main.findViewById(R.id.btn_data).performClick();
		// Idling after each click lets the fragment switch run before the tag lookup below.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_char).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// If no fragment is tagged 个性, findFragmentByTag returns null and getView throws.
		return main.getSupportFragmentManager().findFragmentByTag("个性").getView();
	}

	/** The rows from the given one on show the no-record state: dashes and no day count. */
	private static void assertNoRecord(View tab, int from) {
		// from skips leading rows. A value of 1 skips the service row, which is fed from the
		// vehicle itself, not from the record tables.
		for (int i = from; i < ROWS.length; i++) {
			assertEquals(View.VISIBLE, tab.findViewById(ROWS[i][0]).getVisibility());
			assertEquals("----", ((TextView) tab.findViewById(ROWS[i][0])).getText().toString());
			assertEquals(View.INVISIBLE, tab.findViewById(ROWS[i][1]).getVisibility());
			assertEquals(View.INVISIBLE, tab.findViewById(ROWS[i][2]).getVisibility());
		}
	}

	@Test
	public void missingRecordsShowDashes() throws Exception {
		// Calling tearDown early removes the records; when @After runs it again, the remove calls
		// find nothing left.
		tearDown(); // car1 as in the data: no maintenance, insurance or inspection record
		assertNoRecord(open(LoginSupport.main("car1")), 1);
	}

	@Test
	public void recordsWithoutDateOrIntervalShowDashes() throws Exception {
		JSONObject data = AppTestSupport.server().data;
		JSONObject vehicle = data.getJSONObject("vehicles").getJSONObject("V1001");
		// Removing ServiceStartDate puts the service row into the dashed state too, and finally
		// restores it for later tests.
		Object start = vehicle.remove("ServiceStartDate");
		try {
			data.getJSONObject(RECORDS[0]).getJSONObject("V1001").remove("maintainTime");
			data.getJSONObject(RECORDS[1]).getJSONObject("V1001").remove("intervalYears");
			data.getJSONObject(RECORDS[2]).getJSONObject("V1001").remove("intervalYears");
			MainActivity main = LoginSupport.main("car1");
			assertNoRecord(open(main), 0);
			// setUp rewrites the full records, then the other field of each is removed before the
			// second opening.
			setUp(); // the other field of each record missing, on the tab's next opening
			data.getJSONObject(RECORDS[0]).getJSONObject("V1001").remove("intervalDays");
			data.getJSONObject(RECORDS[1]).getJSONObject("V1001").remove("insuranceTime");
			data.getJSONObject(RECORDS[2]).getJSONObject("V1001").remove("examinationTime");
			assertNoRecord(open(main), 0);
		} finally {
			vehicle.put("ServiceStartDate", start);
		}
	}

	@Test
	public void errorRepliesShowNoEarlierDays() throws Exception {
		MainActivity main = LoginSupport.main("car1");
		// The first opening must show a maintenance count, so the later check proves error replies
		// clear it rather than leave the earlier value.
		assertEquals(View.VISIBLE, open(main).findViewById(R.id.mai_date).getVisibility());
		Map<String, Object> override = AppTestSupport.server().override;
		String[] signs = { "info", "getmaintain", "getinsurance", "getexamination" };
		for (String sign : signs)
			override.put(sign, StubServer.reply("2"));
		try {
			View tab = open(main);
			for (int[] row : ROWS)
				assertEquals(View.INVISIBLE, tab.findViewById(row[1]).getVisibility());
		} finally {
			for (String sign : signs)
				override.remove(sign);
		}
	}

	@Test
	public void ringsShowDaysLeft() throws Exception {
		MainActivity main = LoginSupport.main("car1");
		// Opens the tab directly, without going through open, for a first opening.
		main.findViewById(R.id.btn_char).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("个性").getView();
		String end = AppTestSupport.server().data.getJSONObject("vehicles").getJSONObject("V1001").getString("ServiceEndDate");
		assertEquals(daysLeft(end) + "", ((TextView) tab.findViewById(R.id.ser_date)).getText().toString());
		int maintain = daysLeft(time(NOW + 60 * DAY));
		assertEquals(maintain + "", ((TextView) tab.findViewById(R.id.mai_date)).getText().toString());
		// Insured 100 days ago for one year leaves 265 days.
		assertEquals(daysLeft(time(NOW + 265 * DAY)) + "", ((TextView) tab.findViewById(R.id.sur_date)).getText().toString());
		// Inspected 800 days ago for two years is overdue, so its ring hides and the dashed text
		// and maintain_mile image show.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.insdate_over).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.roundProgressBar4).getVisibility());
		assertEquals(R.drawable.maintain_mile,
				shadowOf(((ImageView) tab.findViewById(R.id.ins_circle_img)).getDrawable()).getCreatedFromResId());
		RoundProgressBar ring = (RoundProgressBar) tab.findViewById(R.id.roundProgressBar2);
		// Progress is the percentage of the 90-day interval already used. For maintain 59 that is
		// (90 - 59) * 100 / 90 = 3100 / 90 = 34 after integer division.
		int share = (90 - maintain) * 100 / 90;
		AppTestSupport.waitFor(() -> ring.getProgress() == share);
	}
}
