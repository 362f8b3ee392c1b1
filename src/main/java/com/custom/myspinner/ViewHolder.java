/*
 * A plain holder class with a single public TextView field and no behaviour.
 */
package com.custom.myspinner;

import android.widget.TextView;

public class ViewHolder
{
	//子项控件
	public TextView textView;

}
