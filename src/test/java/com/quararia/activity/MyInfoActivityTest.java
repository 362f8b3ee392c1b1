/*
 * Robolectric tests that start the vehicle-info and person-info screens with the extras the
 * account screens pass. Each test then reads back every list row as the joined text of its
 * TextViews and compares the rows with the expected labels in order. setUp prepares the stub
 * server through AppTestSupport.server(). extras() builds the shared intent, and rows() forces a
 * layout so the list creates its row views before they are read. The end-date test shows that an
 * out-of-range month rolls into the next year, and that an unparsable value leaves the field
 * empty.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	/** The extras the account screens send, from the vehicle's info record. */
	private Intent extras(Class<?> screen, String serEndDate) {
		// Both screens get the same six extras and only the end date varies, so each test can pick
		// the date form it wants to exercise.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("clientName", "张三")
				.putExtra("vehicleNum", "苏A12345").putExtra("callNum", "13800000001").putExtra("vehicleType", "轿车")
				.putExtra("carColor", "白").putExtra("serEndDate", serEndDate);
	}

	static List<String> rows(ListView list) {
		// A ListView creates row views only during layout, so measuring and laying it out at a
		// fixed 480 by 4000 size makes the rows exist before getChildCount is read; the tall
		// height lets all six rows be built in one pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			StringBuilder text = new StringBuilder();
			// Text from every TextView in a row is appended in child order, so a label view and a
			// value view read back as one string such as "车主姓名:张三"; children that aren't TextViews
			// add nothing.
			for (int j = 0; j < row.getChildCount(); j++)
				if (row.getChildAt(j) instanceof TextView) text.append(((TextView) row.getChildAt(j)).getText());
			rows.add(text.toString());
		}
		return rows;
	}

	@Test
	public void vehicleInfoShowsSixRowsInOrder() {
		MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class,
				extras(MyInfoActivity.class, "2027-06-30")).setup().get();
		// This list fixes the order in which the adapter must present the six fields, from owner
		// name down to service end date.
		assertEquals(Arrays.asList("车主姓名:张三", "车牌号码:苏A12345", "联系电话:13800000001", "系列品牌:轿车", "车辆颜色:白",
				"服务截止时间:2027-06-30"), rows((ListView) activity.findViewById(R.id.ListView_info)));
		assertEquals("我的信息", ((TextView) activity.findViewById(R.id.midle_title)).getText().toString());
	}

	@Test
	public void personInfoShowsThreeRows() {
		MyHumInfoActivity activity = Robolectric.buildActivity(MyHumInfoActivity.class,
				extras(MyHumInfoActivity.class, "2027-03-31 12:00")).setup().get();
		// The person screen receives "2027-03-31 12:00" and shows only the date part, so the time
		// of day is dropped.
		assertEquals(Arrays.asList("姓名:张三", "联系电话:13800000001", "服务截止时间:2027-03-31"),
				rows((ListView) activity.findViewById(R.id.ListView_info)));
	}

	@Test
	public void endDateIsReadLenientlyAndBlankWhenUnreadable() {
		MyInfoActivity lenient = Robolectric.buildActivity(MyInfoActivity.class,
				extras(MyInfoActivity.class, "2020-13-01")).setup().get();
		// Index 5 is the end-date row: month 13 of 2020 rolls over, so "2020-13-01" is shown as
		// 2021-01-01 instead of failing.
		assertEquals("服务截止时间:2021-01-01", rows((ListView) lenient.findViewById(R.id.ListView_info)).get(5));
		MyInfoActivity missing = Robolectric.buildActivity(MyInfoActivity.class,
				extras(MyInfoActivity.class, "null")).setup().get();
		// The string "null" can't be read as a date, so the row keeps its label and shows an empty
		// value.
		assertEquals("服务截止时间:", rows((ListView) missing.findViewById(R.id.ListView_info)).get(5));
	}
}
