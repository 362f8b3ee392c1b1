/*
 * Final registration step: it checks the chosen username and password, creates the account on the
 * server, then stores the vehicle's owner and contact details. The enter button validates the
 * fields, asks for confirmation and runs register on a new thread. registerUser and updateVeh
 * record their outcomes in Status, Status_u8, ishttp and the message fields. register reads these
 * to either open the login screen, forwarding the intent extras, or post a code to myHandler for
 * the matching toast.
 */
package com.quararia.register;

import SWZ.MobileService.R;
import SWZ.MobileService.SwzLoginActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.JsonU8Info;

import org.json.JSONObject;

public class RegisterEnter extends Activity {
	private EditText username, pswd, pswd_two;
	private String mesg, mesg_u8;
	private Button enter;
	/**
	 * Each holds "Success", "Error" or "Timeout" once its request has run; Status_u8 is left null
	 * when updateVeh is skipped.
	 */
	private String Status, Status_u8;
	private boolean ishttp = false;
	private String user, owner, linkman1, linkman2, contact1, contact2, SIM,
			terminal, ufcode;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_enter);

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

		username = (EditText) findViewById(R.id.username);
		pswd = (EditText) findViewById(R.id.psw);
		pswd_two = (EditText) findViewById(R.id.secpsw);
		// Every value is read from the launching intent's extras, and register forwards the same
		// extras to the login screen when it succeeds.
		Bundle bundle = getIntent().getExtras();
		user = bundle.getString("username");
		owner = bundle.getString("owner");
		linkman1 = bundle.getString("linkman1");
		contact1 = bundle.getString("contact1");
		linkman2 = bundle.getString("linkman2");
		contact2 = bundle.getString("contact2");
		SIM = bundle.getString("SIM");
		terminal = bundle.getString("terminal");
		ufcode = bundle.getString("ufcode");
		username.setText(user);
		enter = (Button) findViewById(R.id.button_ok);
		enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: username, then both passwords non-empty after trimming,
				// then a match. The first password is compared untrimmed, so "abc " against "abc"
				// counts as a mismatch.
				if (username.getText().toString().trim().length() == 0) {
					Toast.makeText(RegisterEnter.this, "请输入用户名称!",
							Toast.LENGTH_LONG).show();
				} else if (pswd.getText().toString().trim().length() == 0
						|| pswd_two.getText().toString().trim().length() == 0) {
					Toast.makeText(RegisterEnter.this, "密码不能为空!", Toast.LENGTH_LONG)
							.show();
				} else if (!pswd.getText().toString()
						.equals(pswd_two.getText().toString().trim())) {
					Toast.makeText(RegisterEnter.this, "两次输入的密码不一致!",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// The account is created only after the user confirms with "是"; "否" just
						// closes the dialog.
						new AlertDialog.Builder(RegisterEnter.this)
								.setTitle("确认")
								.setMessage("是否完成注册?")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													proDialog = ProgressDialog
															.show(RegisterEnter.this,
																	"注册中",
																	"注册中..请稍后....",
																	true, true);
													proDialog
															.setCanceledOnTouchOutside(false);
													new Thread(
															new Runnable() {
																@Override
																public void run() {
																	register();
																	proDialog
																			.dismiss();
																}
															}).start();
												} catch (Exception e) {
													Toast.makeText(
															RegisterEnter.this,
															"error010",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}).setNegativeButton("否", null).show();
					} catch (Exception e) {
						Toast.makeText(RegisterEnter.this, "error011",
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}

	private void register() {
		// The password is sent exactly as typed, without trimming, which is the same text the
		// match check above compared.
		registerUser(username.getText().toString(), pswd.getText().toString(),
				owner, linkman1, contact1, linkman2, contact2, SIM, terminal);
		// the vehicle's owner and contacts are stored only for an account that was created
		Status_u8 = null;
		if (Status.equals("Success"))
			updateVeh(ufcode, owner, linkman1, contact1, linkman2, contact2);
		Message message = new Message();
		Log.d("statues", Status + "+" + Status_u8);
		// Code 0 shows the server's msg. The login screen then opens, and this screen and the two
		// earlier ones are closed through their static instance fields.
		if (Status.equals("Success") && Status_u8.equals("Success")) {
			try {
				message.what = 0;
				myHandler.sendMessage(message);
				Intent intent = new Intent();
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				intent.setClass(RegisterEnter.this, SwzLoginActivity.class);
				startActivity(intent);
				finish();
				RegisterInfo.instance.finish();
				RegisterCheck.instance.finish();
			} catch (Exception e) {
				Log.d("error", e.toString());
			}
		} else {
			// The constant is on the left because Status_u8 is null when updateVeh was skipped.
			// For example, if the account is created but the vehicle update returns an error, mesg
			// is replaced by mesg_u8 before the toast.
			if (Status.equals("Error") || "Error".equals(Status_u8)) {
				// the vehicle update's own message when the account itself was created
				if (!Status.equals("Error"))
					mesg = mesg_u8;
				message.what = 0;
				myHandler.sendMessage(message);
			} else {
				if (Status.equals("Timeout")) {
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					// A created account with a vehicle update that timed out ends here with ishttp
					// true, so it shows code 3, "错误002!".
					if (!ishttp) {
						message.what = 1;
						myHandler.sendMessage(message);
					} else {
						message.what = 3;
						myHandler.sendMessage(message);
					}
				}

			}
		}

	}

	/**
	 * Created on the main thread with the activity, so the toasts for codes 0 to 3 posted by
	 * register are shown on the UI thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(RegisterEnter.this, mesg, Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(RegisterEnter.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(RegisterEnter.this, "连接超时!", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(RegisterEnter.this, "错误002!", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets Status_u8 and keeps the server's msg in mesg_u8 whether the update succeeds or fails,
	 * so register can show it on an error.
	 */
	private void updateVeh(String ufcode, String owner, String linkman1,
			String contact1, String linkman2, String contact2) {
		JSONObject js = JsonU8Info.u8SetVehicleInfo(ufcode, owner, linkman1,
				contact1, linkman2, contact2);
		if (js == null) {
			Status_u8 = "Timeout";
			ishttp = true;
		} else {
			try {
				// Any exception here, including a missing errcode, is recorded as "Timeout".
				if (js.getString("errcode").trim().equals("0")) {
					ishttp = true;
					try {
						mesg_u8 = js.getString("msg");
					} catch (Exception e) {
						mesg_u8 = "";
					}
					Status_u8 = "Success";
				} else {
					try {
						mesg_u8 = js.getString("msg");
					} catch (Exception e) {
						mesg_u8 = "";
					}
					Status_u8 = "Error";
					ishttp = true;
				}
			} catch (Exception e) {
				Log.d("timeout", e.toString());
				Status_u8 = "Timeout";
				ishttp = true;
			}
		}
	}

	private void registerUser(String user, String password, String owner,
			String linkman1, String contact1, String linkman2, String contact2,
			String SIM, String terminal) {

		JSONObject js = JsonGetinfo.register(user, password, owner, linkman1,
				contact1, linkman2, contact2, SIM, terminal);
		if (js == null) {
			Status = "Timeout";
			ishttp = true;
		} else {
			try {
				// On success a reply without msg leaves "--", which is what the success toast then
				// shows.
				if (js.getString("errcode").trim().equals("0")) {
					try {
						mesg = js.getString("msg");
					} catch (Exception e) {
						Log.d("mesg-error", e.toString());
						mesg = "--";
					}
					Status = "Success";
					ishttp = true;
				} else {
					try {
						mesg = js.getString("msg");
					} catch (Exception e) {
						mesg = "";
					}
					Status = "Error";
					ishttp = true;
				}
			} catch (Exception e) {
				Log.d("timeout", e.toString());
				Status = "Timeout";
				ishttp = true;
			}
		}
	}
}
