/*
 * A tab fragment offering two shortcuts, one to the vehicle expense screen and one to the weather
 * screen. Each block in the inflated layout starts its activity on tap. On every resume it writes
 * its tab label into MainActivity.currFragTag.
 */
package com.quararia.fragment;

import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quararia.activity.CarchargeActivity;
import com.quararia.activity.WeatherActivity;

/**
 * The "服务" tab: shortcuts to the vehicle expenses and the weather screens.
 */
public class ServerFragment extends BaseFragment {

	private LinearLayout charge_block = null; // 用车花费

	private LinearLayout weather_block = null; // 天气

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to container.
		View contactsLayout = inflater.inflate(R.layout.server_layout, container, false);
		charge_block = (LinearLayout) contactsLayout.findViewById(R.id.charge_block);
		charge_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An explicit intent naming CarchargeActivity, started from the host activity's
				// context.
				intent.setClass(getActivity(), CarchargeActivity.class);
				startActivity(intent);
			}
		});
		weather_block = (LinearLayout) contactsLayout.findViewById(R.id.weather_block);
		weather_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same pattern for the weather screen.
				intent.setClass(getActivity(), WeatherActivity.class);
				startActivity(intent);
			}
		});
		return contactsLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this tab's label, the same one newInstance maps to ServerFragment.
		MainActivity.currFragTag = "服务";
	}
}
