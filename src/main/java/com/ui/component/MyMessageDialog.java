/*
 * Inflates the message layout in onCreate, fills the title, message and both button labels from
 * the constructor values, and widens the window. Both buttons share one inner clickListener that
 * switches on the view id and forwards to Confirm or Cancel. Neither button dismisses the dialog;
 * closing is left to the listener.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A message with a title and two buttons; the listener set by setClicklistener is read when a
 * button is pressed.
 */
public class MyMessageDialog extends Dialog {

	private ClickListenerInterface clickListenerInterface;
	private Context context;
	private String title;
	private String confirmButtonText;
	private String cacelButtonText;
	private String message;

	public MyMessageDialog(Context context, String title, String confirmButtonText, String cacelButtonText,
			String message) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.my_message_dialog, null);
		setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		title.setText(this.title);
		message.setText(this.message);
		confirm.setText(this.confirmButtonText);
		cancel.setText(this.cacelButtonText);
		confirm.setOnClickListener(new clickListener());
		cancel.setOnClickListener(new clickListener());

		// The window attributes are changed after setContentView; only the width is set, to 90% of
		// the display width, so 1080 px gives 972 px, and the height stays as the style gives it.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Ids are matched against the confirm and cancel views found in init; any other id
			// does nothing.
			switch (arg0.getId()) {
			case R.id.confirm:
				// clickListenerInterface is used without a null check, so setClicklistener has to
				// be called before a button can be pressed.
				clickListenerInterface.Confirm();
				break;
			case R.id.cancel:
				clickListenerInterface.Cancel();
				break;
			}
		}
	}

	public interface ClickListenerInterface {
		public void Confirm();

		public void Cancel();
	}
}
