/*
 * Runs the first step of registration: it checks a SIM number and terminal number with two server
 * lookups and moves on to RegisterInfo only if both succeed. The terminal number can be typed or
 * filled in from a scan done by MipcaActivityCapture. The next button shows a progress dialog and
 * runs register on a new thread; the lookups record their outcome in Status_, Status_u8, ishttp
 * and the message fields. register reads those fields back and either starts the next screen or
 * posts a code to myHandler_item, which shows the matching toast on the main thread.
 */
package com.quararia.register;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.JsonU8Info;
import com.ui.component.MipcaActivityCapture;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheck extends Activity {
	public static RegisterCheck instance = null;
	private EditText SIM;
	private EditText terminal;
	private Button next;
	private String Status_, Status_u8;
	/**
	 * Both lookups set this to true on every branch they handle; register uses it to tell a
	 * handled reply apart from the case where neither lookup got that far.
	 */
	private boolean ishttp = false;
	private String message = null, message_u8 = null;
	private ImageView item_scan_tem;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String username, ufcode, vehiclenum;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_check);
		// RegisterEnter reads this static reference to close this screen once the account has been
		// created.
		instance = this;
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("注册");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		SIM = (EditText) findViewById(R.id.input_sim);
		terminal = (EditText) findViewById(R.id.input_ter);
		item_scan_tem = (ImageView) findViewById(R.id.item_scan_tem);
		item_scan_tem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterCheck.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

			}
		});
		next = (Button) findViewById(R.id.button_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proDialog = ProgressDialog.show(RegisterCheck.this,
						"\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd",
						"\ufffd\ufffd\ufffd\ufffd\ufffd..\ufffd\ufffd\ufffd\u053a\ufffd....",
						true, true);
				proDialog.setCanceledOnTouchOutside(false);
				// The network lookups run off the main thread; the dialog is dismissed once
				// register returns, whatever its outcome.
				new Thread(new Runnable() {
					@Override
					public void run() {
						register();
						proDialog.dismiss();
					}
				}).start();
			}
		});
	}

	/**
	 * The two lookups run one after the other, and register only looks at their results after both
	 * have finished.
	 */
	private void register() {
		String sim = SIM.getText().toString();
		String terminale = terminal.getText().toString();
		regCheck(sim, terminale);
		getVehicleInfo(sim, terminale);
		Message message = new Message();

		// For example, if regCheck gets errcode "0" and the vehicle lookup gets "1", then Status_
		// is "Success" and Status_u8 is "Error". The case falls through to the last branch, ishttp
		// is true, and code 3 shows message_u8.
		if ((Status_.equals("Success") && Status_u8.equals("Success"))) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("SIM", sim);
			bundle.putString("terminal", terminale);
			bundle.putString("username", username);
			bundle.putString("ufcode", ufcode);
			intent.putExtras(bundle);
			intent.setClass(RegisterCheck.this, RegisterInfo.class);
			startActivity(intent);

		} else if (Status_.equals("Error")) {
			message.what = 0;
			myHandler_item.sendMessage(message);

		} else if (Status_.equals("Timeout")) {
			message.what = 1;
			myHandler_item.sendMessage(message);

		} else {
			if (!ishttp) {
				message.what = 2;
				myHandler_item.sendMessage(message);
			} else {
				if (Status_u8.equals("Error")) {
					message.what = 3;
					myHandler_item.sendMessage(message);
				} else {
					message.what = 1;
					myHandler_item.sendMessage(message);
				}
			}

		}
	}

	/**
	 * The Handler is built when the activity is created on the main thread, so handleMessage runs
	 * where Toasts can be shown; codes 0 to 3 come from register.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler_item = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				Toast.makeText(RegisterCheck.this, message, Toast.LENGTH_LONG).show();

				break;
			case 1:
				Toast.makeText(RegisterCheck.this, "连接超时,请稍后再试!", Toast.LENGTH_LONG).show();

				break;

			case 2:
				Toast.makeText(RegisterCheck.this, "错误000", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(RegisterCheck.this, message_u8, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 注册校验：SIM卡号与终端号
	private void regCheck(String sim, String terminal) {
		// Cleared first so that a result from an earlier tap is not read again.
		Status_ = null;
		JSONObject js = JsonGetinfo.regCheck(sim, terminal);
		if (js == null) {
			Status_ = "Timeout";
			ishttp = true;
		} else {
			try {
				// Success means errcode is "0" after trimming; a reply without errcode throws
				// JSONException and is treated as "Timeout".
				if (js.getString("errcode").trim().equals("0")) {
					try {
						// The value under "Vehiclenum" is what gets passed on to RegisterInfo as
						// "username"; if the key is missing it becomes "".
						username = js.getString("Vehiclenum");
					} catch (Exception e) {
						username = "";
					}
					ishttp = true;
					Status_ = "Success";
				} else {
					try {
						message = js.getString("msg");
					} catch (Exception e) {
						message = "";
					}
					Status_ = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_ = "Timeout";
				ishttp = true;
			}
		}
	}

	// u8获取信息
	private void getVehicleInfo(String sim, String terminal) {
		Status_u8 = null;
		JSONObject js = JsonU8Info.u8GetVehicleInfo(sim, terminal);
		if (js == null) {
			Status_u8 = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					try {
						ufcode = js.getString("ufcode");
					} catch (Exception e) {
						ufcode = "";
					}
					try {
						vehiclenum = js.getString("vehiclenum");
					} catch (Exception e) {
						vehiclenum = "";
					}
					ishttp = true;
					Status_u8 = "Success";
				} else {
					// A fixed text is used here; any message the server sends with the error is
					// not read.
					message_u8 = "u8数据库获取失败!";
					Status_u8 = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_u8 = "Timeout";
				ishttp = true;

			}
		}
	}

	/**
	 * Only a RESULT_OK from the scanner replaces the terminal field, with the "result" extra; a
	 * cancelled scan leaves the field as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				terminal.setText(bundle.getString("result"));
			}
			break;
		}
	}
}
