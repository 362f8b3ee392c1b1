/*
 * A Robolectric test of the OBD readings list screen. `readings` builds the intent the data tab
 * would send, with every value as `String.valueOf(double)` plus the id, update time and error
 * code. The test compares the list's rows, read through `MyInfoActivityTest.rows`, against the
 * fifteen labelled values followed by the update time.
 */
package com.quararia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import SWZ.MobileService.AppTestSupport;
import SWZ.MobileService.R;

@RunWith(RobolectricTestRunner.class)
public class CarCheckTest {
	/**
	 * This order pairs each key with the value at the same index of the array passed to
	 * `readings`. A shorter value array throws `ArrayIndexOutOfBoundsException`.
	 */
	private static final String[] KEYS = { "vol", "rpm", "speed", "throttle", "engine_load", "temp", "instant_oil",
			"avg_oil", "mil", "total_mil", "cur_oil", "total_oil", "error_num", "speed_up", "speed_down" };

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	/** What DataFragment sends: every reading as String.valueOf(double), plus objectid, updatetime, error_code. */
	private Intent readings(double[] values, String updatetime) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCheck.class);
		for (int i = 0; i < KEYS.length; i++)
			intent.putExtra(KEYS[i], String.valueOf(values[i]));
		return intent.putExtra("objectid", "V1001").putExtra("updatetime", updatetime).putExtra("error_code", "P0301");
	}

	@Test
	public void showsTheSixteenReadingsWithTheirLabels() {
		double[] v = { 12.6, 2400, 60, 18, 35, 88, 7.8, 8.4, 56, 12345, 4.2, 980.5, 1, 3, 2 };
		CarCheck activity = Robolectric.buildActivity(CarCheck.class, readings(v, "2026-12-15 08:12:45")).setup().get();
		List<String> rows = MyInfoActivityTest.rows((ListView) activity.findViewById(R.id.myobd_list));
		// Sixteen rows: the fifteen readings in `KEYS` order, then the update time. The row
		// labelled 错误代码 shows `error_num` (1.0), not the P0301 `error_code` extra.
		assertEquals(Arrays.asList("电压:12.6", "转速:2400.0", "速度:60.0", "油门开度:18.0", "引擎:35.0", "温度:88.0",
				"实时油耗:7.8", "平均油耗:8.4", "当前公里:56.0", "总公里数:12345.0", "现在油耗:4.2", "总油耗:980.5", "错误代码:1.0",
				"加速次数:3.0", "减速次数:2.0", "更新时间:2026-12-15 08:12:45"), rows);
	}
}
