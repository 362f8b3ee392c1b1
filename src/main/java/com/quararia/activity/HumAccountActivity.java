/*
 * Account menu screen. onCreate reads the client ID and plate number from the MapKeyApplication,
 * titles the shared header bar and gives each row a click handler. Most rows just start another
 * activity. Logout asks for confirmation, then finishes this activity and the HumLocActivity
 * instance. The profile row calls saveClientInfo, which fills the fields from
 * JsonGetinfo.getGroupClientInfo and records an outcome in Status_info; the handler then reads
 * that status to open MyHumInfoActivity or show a toast. The about row opens a one-button dialog.
 */
package com.quararia.activity;

import SWZ.MobileService.HumLocActivity;
import SWZ.MobileService.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.ui.component.MyMessageDialog_onebtn;

import org.json.JSONException;
import org.json.JSONObject;

public class HumAccountActivity extends Activity{	
	
	/**
	 * Assigned the newest instance in onCreate; nothing in this class sets it back to null.
	 */
	public static HumAccountActivity instance = null;
	/**
	 * Turns true on any recognised outcome and is never reset, so the fallback toast in the
	 * profile handler can fire only before the first such outcome.
	 */
	private boolean ishttp = false;
	private String Engin_num;
	private String carFrame_num;
	private String car_id;
	/**
	 * Last outcome of saveClientInfo: "Success", "Error" or "Timeout", or null until one is
	 * recorded. An errcode other than "0" or "1" leaves the earlier value untouched.
	 */
	private String Status_info;
	private String clientID;
    private String vehicleNum;
    private String vehicleColor;
    private String serEndDate;
    private String clientName;
    private String callNum;
    private String email;
    private String SIM;
    private String vehicleType;
    private String carColor;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hum_account_layout);
		this.instance = this;
		
		MapKeyApplication setstring=(MapKeyApplication)getApplicationContext();
		// These seed the first profile request; saveClientInfo replaces both with values from the
		// response.
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		
		LinearLayout file = (LinearLayout) findViewById(R.id.file);
		LinearLayout telphone = (LinearLayout) findViewById(R.id.telphone);
		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("我的账户");		
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);
		block_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				 HumAccountActivity.this.finish(); 
			}
		});
		Button logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				try {
						new AlertDialog.Builder(HumAccountActivity.this)
								.setTitle("确认")
								.setMessage("是否注销用户？")
								.setPositiveButton("是",new DialogInterface.OnClickListener() 
								{										
										public void onClick(DialogInterface dialog,int which) 
										{
											HumAccountActivity.this.finish();
											// Logout closes this screen and the one kept in
											// HumLocActivity.instance, when there is one.
											HumLocActivity temp = HumLocActivity.instance;
											if (temp != null) temp.finish();
										}
									})
								.setNegativeButton("否", null).show();

				} catch (Exception e) {
							Toast.makeText(HumAccountActivity.this, "error", Toast.LENGTH_LONG).show();
				}
			}
		});
		Button changePsw = (Button) findViewById(R.id.changepsw);
		changePsw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HumAccountActivity.this, ChangePassword.class);
				HumAccountActivity.this.startActivity(intent);
			}
		});
		file.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// The lookup runs on every tap before the status is checked; if the response
				// carried an errcode such as "2", the status from an earlier tap decides the
				// branch.
				saveClientInfo(clientID, vehicleNum);
				if ("Success".equals(Status_info)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Only six of the parsed values travel to MyHumInfoActivity, and any key
					// missing from the response arrives as the text "null".
					bundle.putString("clientName", clientName);
					bundle.putString("vehicleNum", vehicleNum);
					bundle.putString("callNum", callNum);
					bundle.putString("vehicleType", vehicleType);
					bundle.putString("carColor", carColor);
					bundle.putString("serEndDate", serEndDate);
					intent.putExtras(bundle);
					intent.setClass(HumAccountActivity.this,MyHumInfoActivity.class);
					HumAccountActivity.this.startActivity(intent);
				} else if ("Error".equals(Status_info)) {
					Toast.makeText(HumAccountActivity.this, "没有用户信息!", Toast.LENGTH_LONG).show();
				} else if ("Timeout".equals(Status_info)) {
					Toast.makeText(HumAccountActivity.this, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
				} else if (ishttp == false) {
					Toast.makeText(HumAccountActivity.this, "请求失败006!", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		
		LinearLayout setting = (LinearLayout) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HumAccountActivity.this,HumSystemSetActivity.class);
				HumAccountActivity.this.startActivity(intent);
			}
		});
		telphone.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HumAccountActivity.this, TelephoneList.class);
				HumAccountActivity.this.startActivity(intent);
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HumAccountActivity.this.onOpenbtn();				
					}
		});
	}
	
	/**
	 * Each field is read in its own try, so a missing key defaults only that field: most become
	 * the text "null", while Engin_num, carFrame_num and car_id become "". A null response, or a
	 * JSONException from the errcode read, gives "Timeout".
	 */
	public void saveClientInfo(String clientid, String vehiclenum) {
		JSONObject js = JsonGetinfo.getGroupClientInfo(clientid, vehiclenum);
		if (js == null) {	
			Status_info = "Timeout";
			ishttp = true;
		} else {
			String errcode = "";
			try {
				// org.json's getString throws JSONException when errcode is absent, which lands in
				// the outer catch; trim lets " 0" match.
				errcode = js.getString("errcode").trim();
				if (errcode.equals("0")) {
					try {
						// Replacing clientID changes the id sent on the next tap; a missing
						// ObjectID makes the following request use the literal "null".
						clientID = js.getString("ObjectID");
					} catch (Exception e) {
						clientID = "null";
					}
					try {
						vehicleNum = js.getString("VehicleNum");
					} catch (Exception e) {
						vehicleNum = "null";
					}
					try {
						vehicleType = js.getString("CarType");
					} catch (Exception e) {
						vehicleType = "null";
					}
					try {
						vehicleColor = js.getString("VehicleNumBackColor");
					} catch (Exception e) {
						vehicleColor = "null";
					}
					try {
						carColor = js.getString("CarColor");
					} catch (Exception e) {
						carColor = "null";
					}
					try {
						clientName = js.getString("AlldayContacter");
					} catch (Exception e) {
						clientName = "null";
					}
					try {
						callNum = js.getString("AlldayTel");
					} catch (Exception e) {
						callNum = "null";
					}
					try {
						email = js.getString("EMail");
					} catch (Exception e) {
						email = "null";
					}
					try {
						serEndDate = js.getString("ServiceEndDate");
					} catch (Exception e) {
						serEndDate = "null";
					}
					try {
						Engin_num = js.getString("Engin_num");
					} catch (Exception e) {
						Engin_num = "";
					}
					try {
						carFrame_num = js.getString("carFrame_num");
					} catch (Exception e) {
						carFrame_num = "";
					}
					try {
						car_id = js.getString("car_id");
					} catch (Exception e) {
						car_id = "";
					}
					try {
						SIM = js.getString("SIM");
					} catch (Exception e) {
						SIM = "null";
					}
					ishttp = true;
					// Status is set after all fields are copied, so "Success" always means every
					// field holds either a response value or its default.
					Status_info = "Success";
				} else if (errcode.equals("1")) {
					Status_info = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_info = "Timeout";
				ishttp = true;
			}
		}
	}
	
	/**
	 * Shows the about text in a one-button dialog. setCancelable(false) stops back presses and
	 * outside taps from closing it, and the listener dismisses it on Confirm.
	 */
	public void onOpenbtn()
	   {
		String aboutText="      安途通是专门为政府、企业、个人提供北斗技术应用的服务商。公司十多年以来一直重视“安途通”品牌的建设和管理，得到了广大消费者支持及认同，成为消费者值得信赖的“中国著名品牌” 。“安途通”品牌商标已被授予“广东省著名商标”。";
		MyMessageDialog_onebtn confirmDialog = new MyMessageDialog_onebtn(
			HumAccountActivity.this,"关于我们","关闭",aboutText);
			confirmDialog.show();
			confirmDialog.setCancelable(false);
			confirmDialog.setClicklistener(new MyMessageDialog_onebtn.ClickListenerInterface(){
				@Override
				public void Confirm() {
				confirmDialog.dismiss();
				}
			});
	   }

}
