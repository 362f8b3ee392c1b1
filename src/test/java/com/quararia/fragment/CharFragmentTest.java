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
	private static final String[][] RECORDS = { { "maintainRecords", "maintainTime", "intervalDays" },
			{ "insuranceRecords", "insuranceTime", "intervalYears" },
			{ "examinationRecords", "examinationTime", "intervalYears" } };

	@Before
	public void setUp() throws Exception {
		// V1001's records: maintained 30 days ago every 90 days, insured 100 days ago for a year,
		// inspected 800 days ago for two years (overdue)
		JSONObject data = AppTestSupport.server().data;
		long[] ago = { 30, 100, 800 };
		int[] interval = { 90, 1, 2 };
		for (int i = 0; i < 3; i++) {
			if (!data.has(RECORDS[i][0])) data.put(RECORDS[i][0], new JSONObject());
			data.getJSONObject(RECORDS[i][0]).put("V1001", new JSONObject()
					.put(RECORDS[i][1], time(System.currentTimeMillis() - ago[i] * DAY)).put(RECORDS[i][2], interval[i]));
		}
	}

	@After
	public void tearDown() throws Exception {
		for (String[] r : RECORDS)
			AppTestSupport.server().data.getJSONObject(r[0]).remove("V1001");
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Whole days from now to the local midnight that starts the given date. */
	private static int daysLeft(String date) throws Exception {
		return (int) ((new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() - System.currentTimeMillis()) / DAY);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void ringsShowDaysLeft() throws Exception {
		MainActivity main = LoginSupport.main("car1");
		main.findViewById(R.id.btn_char).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("个性").getView();
		JSONObject car = AppTestSupport.server().data.getJSONObject("vehicles").getJSONObject("V1001");
		int service = daysLeft(car.getString("ServiceEndDate"));
		assertEquals(service + "", text(tab, R.id.ser_date));
		JSONObject data = AppTestSupport.server().data;
		String maintained = data.getJSONObject("maintainRecords").getJSONObject("V1001").getString("maintainTime");
		int maintain = daysLeft(time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(maintained).getTime() + 90 * DAY));
		assertEquals(maintain + "", text(tab, R.id.mai_date));
		String insured = data.getJSONObject("insuranceRecords").getJSONObject("V1001").getString("insuranceTime");
		int insurance = daysLeft(time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(insured).getTime() + 365 * DAY));
		assertEquals(insurance + "", text(tab, R.id.sur_date));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.insdate_over).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.ins_date).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.roundProgressBar4).getVisibility());
		assertEquals(R.drawable.maintain_mile,
				shadowOf(((ImageView) tab.findViewById(R.id.ins_circle_img)).getDrawable()).getCreatedFromResId());

		RoundProgressBar ring = (RoundProgressBar) tab.findViewById(R.id.roundProgressBar2);
		int share = (90 - maintain) * 100 / 90;
		AppTestSupport.waitFor(() -> ring.getProgress() == share);
	}
}
