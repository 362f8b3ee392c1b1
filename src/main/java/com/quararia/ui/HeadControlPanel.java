/*
 * Looks up the title view and sets its default text; initHeadPanel must run before setMiddleTitle,
 * which writes through the field it fills and would otherwise hit null.
 */
package com.quararia.ui;

import SWZ.MobileService.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The main screen's header: the drawer button (block_back), the title, the weather (temperature,
 * city, icon) and the hotline icon. The children come from the layout, so they can be looked up
 * before initHeadPanel.
 */
public class HeadControlPanel extends RelativeLayout {

	private TextView mMidleTitle;

	public HeadControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initHeadPanel() {
		mMidleTitle = (TextView) findViewById(R.id.midle_title);
		setMiddleTitle("掌上安行");
	}

	public void setMiddleTitle(String s) {
		mMidleTitle.setText(s);
	}
}
