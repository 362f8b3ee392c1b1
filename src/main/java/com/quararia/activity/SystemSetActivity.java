/*
 * Settings screen with five rows: maintenance, insurance, annual inspection, fence settings and
 * fence binding. Every row uses the activity as its click listener, and onClick routes by view id.
 * The first three rows open a dialog whose refresh callback does nothing, so nothing on this
 * screen changes after the dialog closes. The fence rows start FenceListActivity or FenceBindList.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararia.fencebind.FenceBindList;
import com.ui.component.MyInsuranceDialog;
import com.ui.component.MyMaintainDialog;
import com.ui.component.MynianshenDialog;

public class SystemSetActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemsetting);
		
		TextView title = (TextView)findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView)findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("账户");
		midle_title.setText("系统设置");
		
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    });
		
		LinearLayout baoyang = (LinearLayout)findViewById(R.id.ll_maintain);
		LinearLayout baoxian = (LinearLayout)findViewById(R.id.ll_insurance);
		LinearLayout nianshen = (LinearLayout)findViewById(R.id.ll_annualverification);
		LinearLayout dianziweilan = (LinearLayout)findViewById(R.id.ll_fencesetting);
		LinearLayout weilanbangding = (LinearLayout)findViewById(R.id.ll_fencebind);
		
		// All five rows share this one listener; a new row also needs a case in onClick, or its
		// clicks are ignored.
		baoyang.setOnClickListener(this);
		baoxian.setOnClickListener(this);
		nianshen.setOnClickListener(this);
		dianziweilan.setOnClickListener(this);
		weilanbangding.setOnClickListener(this);
	}
	
	private void showMaintainDialog() {
		MyMaintainDialog dialog = new MyMaintainDialog(this,new MyMaintainDialog.RefreshListener() {
			@Override
			public void refresh() {
				
			}
		});
		
		dialog.show();
		// Set after show(); a tap outside the dialog dismisses it.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void showInsuranceDialog() {
		MyInsuranceDialog dialog = new MyInsuranceDialog(this, new com.ui.component.MyInsuranceDialog.RefreshListener() {
			
			@Override
			public void refresh() {
				
			}
		});
		
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void showAnnualverificationDialog() {
		MynianshenDialog dialog = new MynianshenDialog(this, new com.ui.component.MynianshenDialog.RefreshListener() {

			@Override
			public void refresh() {
				
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void showFenceList() {
		// No extras are added, so the fence list gets no context from this screen.
		Intent intent = new Intent();
		intent.setClass(SystemSetActivity.this, FenceListActivity.class);
		startActivity(intent);
	}
	
	private void showFenceBind() {
		Intent intent = new Intent();
		intent.setClass(SystemSetActivity.this, FenceBindList.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through the switch and do nothing.
		switch(v.getId()) {
			case R.id.ll_fencesetting:
				showFenceList();
				break;
			case R.id.ll_maintain:
				showMaintainDialog();
				break;
			case R.id.ll_insurance:
				showInsuranceDialog();
				break;
			case R.id.ll_annualverification:
				showAnnualverificationDialog();
				break;
			case R.id.ll_fencebind:
				showFenceBind();
				break;
		}
	}
}
