/*
 * Uses the shared dialog style and sets its own layout; it has no behaviour of its own.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Context;

/**
 * The hotline list dialog: its layout holds the ListView myspinner_list, which the caller fills.
 */
public class MyPhonelistDialog extends Dialog {

	public MyPhonelistDialog(Context context) {
		super(context, R.style.dialog);
		// The content is set here, so the caller can look up the list right after show().
		setContentView(R.layout.my_phonelist_dialog);
	}
}
