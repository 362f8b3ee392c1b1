/*
 * Lists sixteen labelled vehicle readings that arrive as string extras in the launching intent.
 * onCreate sets up the title bar and back button, then fills a value array in which index i pairs
 * with label i in name. It binds a fixed-size adapter that shows each pair as one text row.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class CarCheck extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
			setContentView(R.layout.car_check_activity);
			
			TextView title = (TextView) findViewById(R.id.top_til).findViewById(
					R.id.back_text);
			
			TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(
					R.id.midle_title);
			
			title.setText("数据");
			midle_title.setText("爱车体检");
			
			LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);

			block_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CarCheck.this.finish();
				}
			});
			
			// Labels match values by position only, so reordering either array, or adding an entry
			// without also changing ss and getCount, shifts every row.
			final String[] name = {"电压","转速","速度","油门开度","引擎","温度","实时油耗"
					,"平均油耗","当前公里","总公里数","现在油耗","总油耗","错误代码","加速次数","减速次数","更新时间"};
			// Size 16 matches name.length and the count the adapter returns.
			String[] ss = new String[16];
			// Extras are used without a null check; a missing key gives null, which string
			// concatenation shows as the text "null" in that row.
			Bundle bundle = this.getIntent().getExtras();

			ss[0] = bundle.getString("vol");
			ss[1] = bundle.getString("rpm");
			ss[2] = bundle.getString("speed");
			ss[3] = bundle.getString("throttle");
			ss[4] = bundle.getString("engine_load");
			ss[5] = bundle.getString("temp");
			ss[6] = bundle.getString("instant_oil");
			ss[7] = bundle.getString("avg_oil");
			ss[8] = bundle.getString("mil");
			ss[9] = bundle.getString("total_mil");
			ss[10] = bundle.getString("cur_oil");
			ss[11] = bundle.getString("total_oil");
			ss[12] = bundle.getString("error_num");
			ss[13] = bundle.getString("speed_up");
			ss[14] = bundle.getString("speed_down");
			ss[15] = bundle.getString("updatetime");
			
			
			// A final reference so the anonymous adapter can capture the array.
			final String[] value = ss;
			

			ListView lv = (ListView) findViewById(R.id.myobd_list);
			// listview背景色，默认为黑色，防止点击时背景变成黑色
			lv.setCacheColorHint(Color.TRANSPARENT);

			BaseAdapter adapter = new BaseAdapter() {

				@Override
				public int getCount() {
					// Fixed to the array length; a larger value would index past the end of name
					// and value.
					return 16;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					// A new row is built on every call and convertView is not reused; each row is
					// a horizontal LinearLayout holding one 16sp black TextView in the form
					// label:value.
					LinearLayout line = new LinearLayout(CarCheck.this);
					line.setOrientation(LinearLayout.HORIZONTAL);
					TextView text = new TextView(CarCheck.this);
					text.setText(name[position]+":"+value[position]);
					text.setTextSize(16);
					text.setTextColor(Color.BLACK);
					line.addView(text);
					return line;
				}
			};

			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	}
}
