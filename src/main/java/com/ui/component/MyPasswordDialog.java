/*
 * Shows a password prompt with a caller-supplied title and button labels, and sends vehicle
 * commands after checking a username and password. The confirm button hands the typed text to the
 * registered ClickListenerInterface. sendControl and sendOil first run logininfo on the calling
 * thread, which sets LoginStatus. Only on "Success" do they start a worker thread that calls
 * send_control or send_oil and posts the 0/1 result to handler, which shows it as a toast.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.dorrenia.main.ControlJson;

import org.json.JSONObject;

//发送控制函数
public class MyPasswordDialog extends Dialog {
	
	/**
	 * Must be set through setClicklistener before either button is pressed, because clickListener
	 * calls it without a null check.
	 */
	private ClickListenerInterface clickListenerInterface;
	/**
	 * Holds "Success", "Error" or "Timeout". Every path through logininfo sets it, and sendControl
	 * and sendOil read it right after that call.
	 */
	private String LoginStatus;
	private EditText password_text = null;
	private boolean ishttp = false;
	private ProgressDialog proDialog;
	
	private Context context;
	private String title;
	private String confirmButtonText;
	private String cacelButtonText;
	
	public MyPasswordDialog(Context context,String title,String confirmButtonText,String cacelButtonText) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_password_dialog, null);
		setContentView(view);
		TextView title =  (TextView) view.findViewById(R.id.title);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		password_text = (EditText) findViewById(R.id.editText_psw);
		
		
		
		title.setText(this.title);
		confirm.setText(this.confirmButtonText);
		cancel.setText(this.cacelButtonText);
		confirm.setOnClickListener(new clickListener());
		cancel.setOnClickListener(new clickListener());

		// Widens the window once the content is set: on a screen 1080 pixels wide, the dialog
		// becomes 972 pixels wide.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(lp);
	}

	public void sendControl(final String username, final String psw, final String vehicleNum,
			final String car_id, final String code) {
		// Runs on the caller's thread and fills LoginStatus before the branch below reads it.
		logininfo(username, psw);
		if (LoginStatus.equals("Success")) {
			try {
				proDialog = ProgressDialog.show(
						context,
						"发送指令",
						"正在发送中...请稍后...",
						true, true);
				// The command goes out on a worker thread, and its 0/1 code returns only through
				// handler, which shows the toast.
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = send_control(code, car_id, vehicleNum);
						handler.sendMessage(msg);
						proDialog.dismiss();
					}
				}).start();

			} catch (Exception ex) {
				Toast.makeText(context, "发送失败,请稍后再试!",
						Toast.LENGTH_LONG).show();
			}
		} else if (LoginStatus.equals("Error")){
			Toast.makeText(context, "密码错误!",
					Toast.LENGTH_LONG).show();
		}else{
			// Reached only for "Timeout", which logininfo sets when the login call returns null or
			// its reply has no readable errcode.
			Toast.makeText(context, "网络错误!", Toast.LENGTH_LONG).show(); 
		}
		
	}

	/**
	 * Same flow as sendControl, except that flag is passed through to send_oil as its first
	 * argument.
	 */
	public void sendOil(final String username, final String psw, final String vehicleNum,
			final String car_id, final String code,final String flag) {
		logininfo(username, psw);
		if (LoginStatus.equals("Success")) {
			try {
				proDialog = ProgressDialog.show(
						context,
						"发送指令",
						"正在发送中...请稍后...",
						true, true);
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = send_oil(flag, code, car_id, vehicleNum);
						handler.sendMessage(msg);
						proDialog.dismiss();
					}
				}).start();

			} catch (Exception ex) {
				Toast.makeText(context, "发送失败,请稍后再试!",
						Toast.LENGTH_LONG).show();
			}
		} else if (LoginStatus.equals("Error")){
			Toast.makeText(context, "密码错误!",
					Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(context, "网络错误!", Toast.LENGTH_LONG).show(); 
		}
		
	}
	

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Shared by both buttons: the view id picks the callback, and the password text is read at
	 * click time.
	 */
	private class clickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.confirm:
				clickListenerInterface.Confirm(password_text.getText().toString());
				break;
			case R.id.cancel:
				clickListenerInterface.Cancel();
				break;
			}
		}

	}

	public interface ClickListenerInterface {
		public void Confirm(String password);

		public void Cancel();
	}
	
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the dialog. 0 gives a success toast, 1 gives a failure toast, and other values show
     * nothing.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				Toast.makeText(context, "发送成功!", Toast.LENGTH_LONG).show();
			if (msg.what == 1)
				Toast.makeText(context, "发送失败!", Toast.LENGTH_LONG).show();
		}
	};
 

	/**
	 * Returns 0 only when ControlJson.Control gives an object whose "ret" trims to "0". A null
	 * reply, any other ret, or a missing ret key yields 1. The Message only holds that code.
	 */
	private int send_control(String code, String car_id, String car_no) {
		JSONObject js = null;

		js = ControlJson.Control(code, car_id, car_no);
		Message msg = new Message();
		if (js == null) {
			msg.what = 1;
		} else {
			try {
				if (js.getString("ret").trim().equals("0")) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception ex) {
				msg.what = 1;
			}
		}
		return msg.what;
	}
	

    /**
     * Same 0/1 mapping as send_control, applied to the ControlJson.OIL reply.
     */
    private int send_oil(String flag, String code, String car_id, String car_no) {
		Message msg = new Message();
		JSONObject js = null;
		js = ControlJson.OIL(flag, code, car_id, car_no);

		if (js == null) {
			msg.what = 1;
		} else {
			try {
				if (js.getString("ret").trim().equals("0")) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception ex) {
				msg.what = 1;
			}
		}
		return msg.what;
	}
	
	/**
	 * A null reply or an unreadable errcode gives "Timeout", errcode "0" after trimming gives
	 * "Success", and any other errcode gives "Error". For example, " 0 " counts as success.
	 */
	private void logininfo(String ipuser, String inpw) {
		JSONObject js = null;
		js = JsonGetinfo.newLoginInfo(ipuser, inpw);
		if (js == null) {
			LoginStatus = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					ishttp = true;
					LoginStatus = "Success";
				} else {
					LoginStatus = "Error";
					ishttp = true;
				}
			} catch (Exception e) {
				LoginStatus = "Timeout";
				ishttp = true;
			}
		}
	}
	
}
