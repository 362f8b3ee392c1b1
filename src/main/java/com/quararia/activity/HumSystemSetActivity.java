/*
 * System settings screen. onCreate titles the header and makes the back block finish the activity;
 * the fence-settings row is routed through this activity's own onClick, which opens
 * FenceListActivity.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HumSystemSetActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_humsystemsetting);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("账户");
		midle_title.setText("系统设置");		
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 HumSystemSetActivity.this.finish(); 
			}
		});
		
		LinearLayout dianziweilan = (LinearLayout) findViewById(R.id.ll_fencesetting);
		// Passing this sends the tap to onClick below, which dispatches on the view id.
		dianziweilan.setOnClickListener(this);
	}

	// 显示围栏列表
	private void showFenceList() {
		Intent intent = new Intent();
		intent.setClass(HumSystemSetActivity.this, FenceListActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Only ll_fencesetting is registered with this listener, so the default branch ignores any
		// other view.
		switch (v.getId()) {
			case R.id.ll_fencesetting:
				showFenceList();
				break;
			default:
				break;
		}
	}
}
