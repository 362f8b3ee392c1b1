/*
 * Inflates its one-button layout in onCreate and fills the title, message and button label from
 * the constructor values. The button forwards to Confirm; nothing here dismisses the dialog, so
 * the listener decides whether it closes.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A message dialog with a title, a message and one button. The listener is read when the button
 * is clicked, so it may be set after show().
 */
public class MyMessageDialog_onebtn extends Dialog {

	private ClickListenerInterface clickListenerInterface;

	private Context context;
	private String title;
	private String confirmButtonText;
	private String message;

	public interface ClickListenerInterface {
		public void Confirm();
	}

	public MyMessageDialog_onebtn(Context context, String title, String confirmButtonText, String message) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirmButtonText;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Called from onCreate, so the texts are applied the first time the dialog is shown, not in
	 * the constructor.
	 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.my_message_dialog_onebtn, null);
		setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		title.setText(this.title);
		message.setText(this.message);
		confirm.setText(confirmButtonText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, a press does nothing and the dialog stays open.
				if (clickListenerInterface != null) {
					clickListenerInterface.Confirm();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
