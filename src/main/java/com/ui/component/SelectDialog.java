/*
 * Only passes the theme on to Dialog; it has no view or behaviour of its own.
 */
package com.ui.component;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog for the spinners' pick lists: MySpinner and MySpinnerold show it and then give it
 * its content with addContentView.
 */
public class SelectDialog extends Dialog {

	public SelectDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

}
