/*
 * Robolectric tests of the monthly expense screen. Expenses are fetched from the stub server and
 * shown three ways: as dated entries (`lv`), as eight category totals (`mlistview` and the pie
 * chart), and as a grand total. `setUp` clears V1003's stored expenses, so each test seeds exactly
 * what it needs. `open` sets the vehicle on the application and waits until the category list has
 * an adapter. `row` renders one list row and joins its texts with "|". Month changes go through
 * the picker dialog in `pickMarch2026`.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.common.funtion.MapKeyApplication;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.ui.component.MySpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class CarchargeActivityTest {

	/**
	 * Formatted as yyyy-MM when the class loads, which matches the month the screen shows on
	 * opening.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());
	private JSONObject expenses;

	@Before
	public void setUp() throws Exception {
		expenses = AppTestSupport.server().data.getJSONObject("expenses");
		// The server's expense map is shared, so V1003 is emptied before each test.
		expenses.remove("V1003");
	}

	private CarchargeActivity open(String id, String plate) {
		MapKeyApplication app = (MapKeyApplication) RuntimeEnvironment.getApplication();
		// The screen takes the vehicle id and plate from the application object, not from intent
		// extras.
		app.setClientID(id);
		app.setCarNum(plate);
		CarchargeActivity a = Robolectric.buildActivity(CarchargeActivity.class).setup().get();
		// The category list gets its adapter only after the server answers, so the test waits for
		// it.
		AppTestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.mlistview)).getAdapter() != null);
		return a;
	}

	/** The texts of one row of a list, as the user reads them. */
	private static String row(CarchargeActivity a, int list, int position, int... ids) {
		ListView lv = (ListView) a.findViewById(list);
		// A null convert view forces a freshly built row, so the result does not depend on what is
		// laid out on screen.
		android.view.View v = lv.getAdapter().getView(position, null, lv);
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	private static String total(CarchargeActivity a) {
		return ((TextView) a.findViewById(R.id.tv_totamount)).getText().toString();
	}

	private static int entries(CarchargeActivity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.lv)).getAdapter();
		// No adapter yet counts as zero entries.
		return adapter == null ? 0 : adapter.getCount();
	}

	@Test
	public void currentMonthShowsItsStoredExpenses() throws Exception {
		// Two records fall in the current month and one in an older month. Only the first two are
		// listed, and the total is 250 + 600 = 850.
		expenses.put("V1003", new JSONArray()
				.put(new JSONObject().put("Type", "油费").put("Price", 250).put("UpdateTime", MONTH + "-03 08:00").put("Remark", "加油"))
				.put(new JSONObject().put("Type", "维修").put("Price", 600).put("UpdateTime", MONTH + "-05 10:30").put("Remark", ""))
				.put(new JSONObject().put("Type", "维修").put("Price", 999).put("UpdateTime", "2020-01-05 10:30").put("Remark", "")));
		CarchargeActivity a = open("V1003", "苏A67890");

		assertEquals(MONTH, ((TextView) a.findViewById(R.id.tv_datetime)).getText().toString());
		assertEquals(2, entries(a));
		// Each entry row shows the date cut to the day, the category, the price with 元, and the
		// remark in parentheses. An empty remark shows nothing.
		assertEquals(MONTH + "-03|油费|250元|(加油)", row(a, R.id.lv, 0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4));
		assertEquals(MONTH + "-05|维修|600元|", row(a, R.id.lv, 1, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4));
		assertEquals("油费|250", row(a, R.id.mlistview, 0, R.id.iv, R.id.tv));
		// The category list always has eight rows in a fixed order: 油费 at 0, 保养 at 1, 维修 at 2, 洗车
		// at 5, 其他 at 7. The pie holds the same eight slices at the same indices.
		assertEquals("维修|600", row(a, R.id.mlistview, 2, R.id.iv, R.id.tv));
		assertEquals("850", total(a));
		PieDataSet pie = ((PieChart) a.findViewById(R.id.chart1)).getData().getDataSet();
		assertEquals(8, pie.getEntryCount());
		assertEquals(250f, pie.getEntryForIndex(0).getVal(), 0f);
		assertEquals(600f, pie.getEntryForIndex(2).getVal(), 0f);
	}

	/** Picks March 2026 in the month picker. */
	private static void pickMarch2026(CarchargeActivity a) {
		a.findViewById(R.id.iv_date).performClick();
		// `iv_date` opens the picker. Setting year and month and pressing the positive button,
		// then idling the looper, runs the resulting fetch request.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(2026);
		((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(3);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anotherMonthShowsItsOwnExpenses() {
		CarchargeActivity a = open("V1004", "苏B24680");
		pickMarch2026(a);

		assertEquals("2026-03", ((TextView) a.findViewById(R.id.tv_datetime)).getText().toString());
		// The new month arrives asynchronously, so the test waits for V1004's March total of 820
		// before reading the lists.
		AppTestSupport.waitFor(() -> total(a).equals("820"));
		assertEquals(4, entries(a));
		assertEquals("2026-03-25|其他|200元|(超速)", row(a, R.id.lv, 3, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4));
		assertEquals("油费|580", row(a, R.id.mlistview, 0, R.id.iv, R.id.tv));
		assertEquals("洗车|40", row(a, R.id.mlistview, 5, R.id.iv, R.id.tv));
		assertEquals("其他|200", row(a, R.id.mlistview, 7, R.id.iv, R.id.tv));
		assertEquals(580f, ((PieChart) a.findViewById(R.id.chart1)).getData().getDataSet().getEntryForIndex(0).getVal(), 0f);
	}

	@Test
	public void theShownMonthStaysWholeWhileAnotherIsFetched() throws Exception {
		expenses.put("V1003", new JSONArray().put(new JSONObject().put("Type", "油费").put("Price", 250)
				.put("UpdateTime", MONTH + "-03 08:00").put("Remark", "")));
		CarchargeActivity a = open("V1003", "苏A67890");
		AppTestSupport.waitFor(() -> total(a).equals("250"));
		int asked = AppTestSupport.server().requests.size();
		// the stand-in answers the new month only after this block: a slow reply
		synchronized (AppTestSupport.server()) {
			pickMarch2026(a);
			AppTestSupport.waitFor(() -> AppTestSupport.server().requests.size() > asked);
			assertEquals("油费|250", row(a, R.id.mlistview, 0, R.id.iv, R.id.tv));
		}
		AppTestSupport.waitFor(() -> entries(a) == 0);
		assertEquals("0", total(a));
		assertEquals("油费|0", row(a, R.id.mlistview, 0, R.id.iv, R.id.tv));
	}

	@Test
	public void addingAnExpenseSavesItAndRefreshesTheScreen() throws Exception {
		CarchargeActivity a = open("V1003", "苏A67890");
		assertEquals(0, entries(a));
		assertEquals("0", total(a));

		a.findViewById(R.id.addspent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// `spendpick` opens a second dialog listing the eight categories. Item 1 selects 保养 in the
		// add dialog's spinner.
		dialog.findViewById(R.id.spendpick).performClick();
		ListView pick = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.myspinner_list);
		assertEquals(8, pick.getAdapter().getCount());
		shadowOf(pick).performItemClick(1);
		assertEquals("保养", ((MySpinner) dialog.findViewById(R.id.spendpick)).getSelectedItem());
		((EditText) dialog.findViewById(R.id.et_spend)).setText("12345");
		((EditText) dialog.findViewById(R.id.et_remark)).setText("换机油");
		// The date field comes prefilled, and its first ten characters (the day) appear in the new
		// entry row.
		String time = ((EditText) dialog.findViewById(R.id.datetime_spent)).getText().toString();
		dialog.findViewById(R.id.button_save).performClick();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The total is grouped every four digits: 12345 is shown as "1,2345".
		AppTestSupport.waitFor(() -> total(a).equals("1,2345"));
		assertEquals(1, entries(a));
		assertEquals(time.substring(0, 10) + "|保养|12345元|(换机油)", row(a, R.id.lv, 0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4));
		assertEquals("保养|12345", row(a, R.id.mlistview, 1, R.id.iv, R.id.tv));
	}

	@Test
	public void anEmptyAmountIsRefused() {
		CarchargeActivity a = open("V1003", "苏A67890");
		a.findViewById(R.id.addspent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Saving with no amount toasts and keeps the dialog open. Because `setUp` removed V1003,
		// `has` proves nothing was stored.
		dialog.findViewById(R.id.button_save).performClick();

		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(expenses.has("V1003"));
	}
}
