/*
 * Wires five layout TextViews into a bottom bar where one tab at a time is marked. After inflation
 * the owner must call initBottomPanel before any click or defaultBtnChecked, because setBtnChecked
 * and setBtn use the fields it fills. onClick maps the clicked view to a flag, repaints the four
 * tab buttons through setBtnChecked and setBtn, then hands the flag to the callback if one is set.
 */
package com.quararia.ui;

import SWZ.MobileService.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararia.constant.Constant;

/**
 * The bottom bar of the main screen: five buttons (data, trip, account, service, personal). A click
 * reports the button's Constant.BTN_FLAG_* to the callback; the tab buttons are marked checked,
 * the account button opens a screen and leaves the mark where it was.
 */
public class BottomControlPanel extends LinearLayout implements View.OnClickListener {

	public interface BottomPanelCallback {
		public void onBottomPanelClick(int itemId);
	}

	/**
	 * Optional; while it is null, clicks still repaint the buttons but are reported nowhere.
	 */
	private BottomPanelCallback mBottomCallback = null;
	private TextView mDataBtn = null;
	private TextView mLatBtn = null;
	private TextView mHeadBtn = null;
	private TextView mServerBtn = null;
	private TextView mCharBtn = null;

	public BottomControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initBottomPanel() {
		mDataBtn = (TextView) findViewById(R.id.btn_data);
		mLatBtn = (TextView) findViewById(R.id.btn_lat);
		mHeadBtn = (TextView) findViewById(R.id.btn_headimage);
		mServerBtn = (TextView) findViewById(R.id.btn_server);
		mCharBtn = (TextView) findViewById(R.id.btn_char);
		mDataBtn.setOnClickListener(this);
		mLatBtn.setOnClickListener(this);
		mHeadBtn.setOnClickListener(this);
		mServerBtn.setOnClickListener(this);
		mCharBtn.setOnClickListener(this);
	}

	public void setBottomCallback(BottomPanelCallback bottomCallback) {
		mBottomCallback = bottomCallback;
	}

	@Override
	public void onClick(View v) {
		// Stays -1 when v is none of the five buttons, and -1 is then what the callback receives.
		int index = -1;
		if (v == mDataBtn) {
			index = Constant.BTN_FLAG_DATA;
		} else if (v == mLatBtn) {
			index = Constant.BTN_FLAG_LOCATION;
		} else if (v == mHeadBtn) {
			index = Constant.BTN_FLAG_HEAD;
		} else if (v == mServerBtn) {
			index = Constant.BTN_FLAG_SERVER;
		} else if (v == mCharBtn) {
			index = Constant.BTN_FLAG_CHAR;
		}
		// setBtnChecked has no case for mHeadBtn, so the head button is never drawn as marked;
		// skipping the call here also leaves the other four exactly as they were.
		if (index != Constant.BTN_FLAG_HEAD) {
			setBtnChecked(index);
		}
		if (mBottomCallback != null) {
			mBottomCallback.onBottomPanelClick(index);
		}
	}

	/** Marks the data button, the first tab. */
	public void defaultBtnChecked() {
		setBtnChecked(Constant.BTN_FLAG_DATA);
	}

	/**
	 * When flag matches one of the four tab flags, exactly that button ends up checked and the
	 * other three unchecked; any other flag unchecks all four.
	 */
	private void setBtnChecked(int flag) {
		setBtn(mDataBtn, flag == Constant.BTN_FLAG_DATA, R.drawable.menu_data_selected, R.drawable.menu_data_unselect);
		setBtn(mLatBtn, flag == Constant.BTN_FLAG_LOCATION, R.drawable.menu_lat_selected, R.drawable.menu_lat_unselect);
		setBtn(mServerBtn, flag == Constant.BTN_FLAG_SERVER, R.drawable.menu_server_selected, R.drawable.menu_server_unselect);
		setBtn(mCharBtn, flag == Constant.BTN_FLAG_CHAR, R.drawable.menu_char_selected, R.drawable.menu_char_unselect);
	}

	/**
	 * Selection state, top drawable and text colour are switched together so the state and the
	 * look never disagree; the icon sits in the top slot, above the label.
	 */
	private void setBtn(TextView btn, boolean checked, int selected, int unselect) {
		btn.setSelected(checked);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, checked ? selected : unselect, 0, 0);
		btn.setTextColor(checked ? Color.parseColor("#1565C0") : Color.parseColor("#808080"));
	}
}
