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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The personal tab: four rings with the days left of the service, maintenance, insurance and inspection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Target19ServiceShadow.class)
public class CharFragmentTest {

	private static final long DAY = 24L * 3600 * 1000;
	private static final long NOW = System.currentTimeMillis();
	private static final String[] RECORDS = { "maintainRecords", "insuranceRecords", "examinationRecords" };

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Whole days from now to the local midnight that starts the date. */
	public static int daysLeft(String date) throws Exception {
		return (int) ((new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() - System.currentTimeMillis()) / DAY);
	}

	@Before
	public void setUp() throws Exception {
		// V1001 was maintained 30 days ago (every 90 days), insured 100 days ago for a year, and
		// inspected 800 days ago for two years (overdue)
		JSONObject data = AppTestSupport.server().data;
		data.getJSONObject(RECORDS[0]).put("V1001", new JSONObject().put("maintainTime", time(NOW - 30 * DAY)).put("intervalDays", 90));
		data.getJSONObject(RECORDS[1]).put("V1001", new JSONObject().put("insuranceTime", time(NOW - 100 * DAY)).put("intervalYears", 1));
		data.getJSONObject(RECORDS[2]).put("V1001", new JSONObject().put("examinationTime", time(NOW - 800 * DAY)).put("intervalYears", 2));
	}

	@After
	public void tearDown() throws Exception {
		for (String r : RECORDS)
			AppTestSupport.server().data.getJSONObject(r).remove("V1001");
	}

	@Test
	public void missingRecordsShowDashes() throws Exception {
		tearDown(); // car1 as in the data: no maintenance, insurance or inspection record
		MainActivity main = LoginSupport.main("car1");
		main.findViewById(R.id.btn_char).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("个性").getView();
		for (int[] row : new int[][] { { R.id.maidate_over, R.id.mai_date, R.id.mai_date_day },
				{ R.id.surdate_over, R.id.sur_date, R.id.sur_date_day }, { R.id.insdate_over, R.id.ins_date, R.id.ins_date_day } }) {
			assertEquals(View.VISIBLE, tab.findViewById(row[0]).getVisibility());
			assertEquals("----", ((TextView) tab.findViewById(row[0])).getText().toString());
			assertEquals(View.INVISIBLE, tab.findViewById(row[1]).getVisibility());
			assertEquals(View.INVISIBLE, tab.findViewById(row[2]).getVisibility());
		}
	}

	@Test
	public void ringsShowDaysLeft() throws Exception {
		MainActivity main = LoginSupport.main("car1");
		main.findViewById(R.id.btn_char).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("个性").getView();
		String end = AppTestSupport.server().data.getJSONObject("vehicles").getJSONObject("V1001").getString("ServiceEndDate");
		assertEquals(daysLeft(end) + "", ((TextView) tab.findViewById(R.id.ser_date)).getText().toString());
		int maintain = daysLeft(time(NOW + 60 * DAY));
		assertEquals(maintain + "", ((TextView) tab.findViewById(R.id.mai_date)).getText().toString());
		assertEquals(daysLeft(time(NOW + 265 * DAY)) + "", ((TextView) tab.findViewById(R.id.sur_date)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.insdate_over).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.roundProgressBar4).getVisibility());
		assertEquals(R.drawable.maintain_mile,
				shadowOf(((ImageView) tab.findViewById(R.id.ins_circle_img)).getDrawable()).getCreatedFromResId());
		RoundProgressBar ring = (RoundProgressBar) tab.findViewById(R.id.roundProgressBar2);
		int share = (90 - maintain) * 100 / 90;
		AppTestSupport.waitFor(() -> ring.getProgress() == share);
	}
}
