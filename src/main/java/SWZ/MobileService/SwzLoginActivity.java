/*
 * Login screen that restores saved credentials, sends them to the server and routes the user
 * onward. onCreate fills the fields from the SWZ-P1 preferences. If AUTO_ISCHECK is set, it starts
 * a login at once on a worker thread; otherwise initView wires the checkboxes and buttons. On that
 * worker, loginControl first calls logininfo, which turns the server JSON into instance fields
 * (LoginStatus, vehiclegroup, ids and the group/car arrays). loginControl then copies these into
 * MapKeyApplication and starts the next activity. Failures become a what code (0, 1 or 2) posted
 * to myHandler, which shows a toast on the UI thread. isRemember persists the username and, when
 * allowed, the password.
 */
package SWZ.MobileService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.quararia.register.RegisterCheck;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SwzLoginActivity
 * @Description: 新版登录界面
 */
public class SwzLoginActivity extends Activity {

	/**
	 * Preferences file holding name, password, isMemory and AUTO_ISCHECK.
	 */
	public static final String DATABASE = "SWZ-P1";
	private static final String YES = "yes";
	private static final String NO = "no";
	/**
	 * Points at the most recently created instance; it is set in onCreate and never cleared in
	 * this class.
	 */
	public static SwzLoginActivity instance = null;
	private boolean isNetError;
	// 用户名输入框
	private EditText tex_username = null;
	// 密码输入框
	private EditText tex_password = null;
	// 是否保存密码按钮
	private CheckBox btn_check_password = null;
	// 是否自动登录按钮
	private CheckBox btn_check_autologin = null;
	// 登录按钮
	private Button btn_login = null;

	// 连接服务器需要的用户名与密码
	boolean usertype = true;
	/**
	 * The "sa" defaults are always replaced in onCreate by the stored name and password (default
	 * "") before any use.
	 */
	String username = "sa";
	String password = "sa";
	boolean swz = true;
	boolean is_autologin = false;
	boolean is_individual = true;

	/**
	 * Snapshots of the input fields taken on the UI thread before the worker starts, so the worker
	 * never reads the EditTexts.
	 */
	private String ipuser = null;
	private String inpw = null;

	SharedPreferences share = null;

	private String isMemory = "";
	private boolean ExitStatus = false;
	/**
	 * Set true by logininfo whenever it reached a verdict. loginControl shows the "other error"
	 * toast for an unrecognised status only while this is false.
	 */
	private boolean ishttp = false;

	private TextView versionName = null;

	private String userID;
	private String clientID;// 车辆ID
	private String car_owner;// 车主
	private String LoginStatus;
	private String vehicleNum;// 车牌号
	/**
	 * Holds "0" or "1" as read from the server. loginControl branches on it after a Success.
	 */
	private String vehiclegroup;// 0为用户 1为车组

	/**
	 * gcount is the number of groups. groupName and groupID are indexed by group i; objectID,
	 * carNum and car_owner_name by group i and car j.
	 */
	private int gcount;
	private String[] groupName;
	private String[] groupID;
	private String[][] objectID;
	private String[][] carNum;
	private String[][] car_owner_name;
	private ProgressDialog proDialog;
	private String vehType;// 车辆类型
	/* 注册按钮 */
	private Button register_bt = null;
	
	/**
	 * @Title: onCreate
	 * @Description: 绑定布局文件,初始化窗体信息
	 * @param savedInstanceState
	 * @return void 返回类型
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits all operations on the main thread's StrictMode policy, so disk or network access
		// there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_new_login);
		instance = this;
		versionName = (TextView) findViewById(R.id.code);
		versionName.setText(getAppVersionName(this));

		share = super.getSharedPreferences(DATABASE, MODE_PRIVATE);

		isMemory = share.getString("isMemory", "no");

		tex_username = (EditText) findViewById(R.id.username);
		tex_password = (EditText) findViewById(R.id.password);
		btn_check_password = (CheckBox) findViewById(R.id.rememberPassword);
		btn_check_autologin = (CheckBox) findViewById(R.id.autoLogin);
		btn_login = (Button) findViewById(R.id.login_bt);
		tex_username.setTypeface(Typeface.SANS_SERIF);
		tex_password.setTypeface(Typeface.SANS_SERIF);

		// The remember-password box is restored from the stored isMemory value.
		if (isMemory.equals(YES)) {
			btn_check_password.setChecked(true);
		}
		// 读取保存密码
		username = share.getString("name", "");
		// This is "" whenever the box was unchecked at the last save, because isRemember then
		// writes an empty password.
		password = share.getString("password", "");
		tex_username.setText(username);
		tex_password.setText(password);
		// 读取自动登录
		if (share.getBoolean("AUTO_ISCHECK", false)) {
			// The auto-login box is checked here before onResume attaches its listener, so the
			// listener does not fire for this change.
			isRemember();
			btn_check_autologin.setChecked(true);
			ipuser = tex_username.getText().toString();
			inpw = tex_password.getText().toString();
			// A cancelable progress dialog, dismissed from the worker thread once loginControl
			// returns.
			proDialog = ProgressDialog.show(this, "登录", "登录中..请稍后....", true,
					true);
			proDialog.setCanceledOnTouchOutside(false);
			// loginControl runs off the UI thread so the login request inside logininfo does not
			// block the interface.
			new Thread(new Runnable() {
				public void run() {
					loginControl();//业务处理
					proDialog.dismiss();
				}
			}).start();
		} else {
			// onResume calls initView as well. Each setter replaces the previous listener, so
			// repeated calls do not stack handlers.
			initView();
		}
	}

	/**
	 * @Title: initView
	 * @Description: 界面UI与数据处理
	 * @return void 返回类型
	 */
	public void initView() {
		btn_check_autologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (btn_check_autologin.isChecked()) {
							// Auto-login depends on a stored password, so enabling it also forces
							// remember-password on.
							btn_check_password.setChecked(true);
							share.edit().putBoolean("AUTO_ISCHECK", true)
									.commit();
							isRemember();
						} else {
							share.edit().putBoolean("AUTO_ISCHECK", false)
									.commit();
							isRemember();
						}
					}
				});

		btn_check_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking remember-password also clears auto-login. That change fires
						// the auto-login listener, which writes AUTO_ISCHECK false.
						if (!btn_check_password.isChecked()) {
							if (btn_check_autologin.isChecked()) {
								btn_check_autologin.setChecked(false);
								isRemember();
							}
						}
					}
				});

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credentials are saved before the fields are snapshotted for the request.
				isRemember();
				ipuser = tex_username.getText().toString();
				inpw = tex_password.getText().toString();
				proDialog = ProgressDialog.show(SwzLoginActivity.this, "登录",
						"登录中..请稍后....", true, true);
				proDialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {
					public void run() {
						loginControl();
						proDialog.dismiss();
					}
				}).start();
			}
		});
		register_bt = (Button) findViewById(R.id.register_bt);
		register_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SwzLoginActivity.this, RegisterCheck.class));
			}
		});
	}

	/**
	 * @Title: loginControl
	 * @Description: 登录控制函数
	 * @return void 返回类型
	 */
	private void loginControl() {
		// One Message serves every outcome: what 0 means timeout or unreadable reply, 1 means
		// wrong credentials, 2 means any other failure.
		Message msge = new Message();
		// 请联网判断用户名和密码是否正确的函数
		logininfo(ipuser, inpw);
		if ("Success".equals(LoginStatus)) {
			// An individual account is shaped as one group holding one car, so later screens can
			// handle both account kinds alike. For example, objectID "42" becomes objectID[0][0] =
			// "42" with groupnum 1.
			if (vehiclegroup.equals("0")) {
				try {
					MapKeyApplication app = (MapKeyApplication) getApplicationContext();
					app.setUsername(ipuser);
					app.setCarNum(vehicleNum);
					app.setClientID(clientID);
					app.setUserID(userID);
					groupName = new String[1];
					groupID = new String[1];
					objectID = new String[1][1];
					carNum = new String[1][1];
					car_owner_name = new String[1][1];
					groupName[0] = "个人用户";
					objectID[0][0] = clientID;
					carNum[0][0] = vehicleNum;
					car_owner_name[0][0] = "个人";
					groupID[0] = "0";
					app.setObjectid(objectID);
					app.setGroupname(groupName);
					app.setGroupnum(1);
					app.setGroupID(groupID);
					app.setVehiclenum(carNum);
					app.setCarowner(car_owner_name);
					Intent intent = new Intent();
					// A missing vehType makes this throw, and the catch turns that into the what-2
					// toast.
					if (vehType.equals("人")) {
						intent.setClass(SwzLoginActivity.this, HumLocActivity.class);
					} else {
						intent.setClass(SwzLoginActivity.this, MainActivity.class);
					}			
					startActivity(intent);// 跳转
				} catch (Exception e) {
					// Any exception here gives what 2, including a failed cast of the application
					// context.
					msge.what = 2;
					myHandler.sendMessage(msge);
				}
			} else if (vehiclegroup.equals("1")) {
				try {
					MapKeyApplication app = (MapKeyApplication) getApplicationContext();
					app.setUsername(ipuser);
					// The first car of the first group becomes the current car. An empty group
					// list, an empty first car list or arrays left null by a parse failure throw
					// here and lead to what 2.
					app.setCarNum(carNum[0][0]);
					app.setClientID(objectID[0][0]);
					app.setObjectid(objectID);
					app.setGroupname(groupName);
					app.setGroupnum(gcount);
					app.setGroupID(groupID);
					app.setVehiclenum(carNum);
					app.setCarowner(car_owner_name);
					app.setUserID(userID);
					// This local shadows the share field and writes the username to a separate
					// file, groupname.
					SharedPreferences share = getSharedPreferences(
							"groupname", MODE_PRIVATE);
					SharedPreferences.Editor edit_obj = share.edit();
					edit_obj.putString("groupname", ipuser);
					edit_obj.commit();
					Intent intent = new Intent();
					intent.setClass(SwzLoginActivity.this, MainActivity.class);
					startActivity(intent);// 跳转
				} catch (Exception e) {
					msge.what = 2;
					myHandler.sendMessage(msge);
				}
			} else {
				// Success with a vehiclegroup other than "0" or "1".
				msge.what = 2;
				myHandler.sendMessage(msge);
			}
		} else if ("Error".equals(LoginStatus)) {
			msge.what = 1;
			myHandler.sendMessage(msge);
		} else if ("Timeout".equals(LoginStatus)) {
			msge.what = 0;
			myHandler.sendMessage(msge);
		} else {
			// An unmatched status shows a toast only if no response was recognised.
			if (!ishttp) {
				msge.what = 2;
				myHandler.sendMessage(msge);
			}
		}
	}

	/**
	 * @Title: logininfo
	 * @Description: 从服务器登录
	 * @param inuser
	 *            用户名
	 * @param inpw
	 *            密码
	 * @return void 返回类型
	 */
	private void logininfo(String inuser, String inpw) {
		// A null reply is treated the same as a timeout.
		JSONObject jo = JsonGetinfo.newLoginInfo(inuser, inpw);
		if (jo == null) {
			LoginStatus = "Timeout";
			ishttp = true;
		} else {
			String group = null;
			try {
				// A missing vehiclegroup throws and is caught below as Timeout. group then stays
				// null, so the errcode check further down can still replace that status with
				// Error.
				group = jo.getString("vehiclegroup").trim();
				if (group.equals("1")) {
					vehiclegroup = "1";
					ishttp = true;
					LoginStatus = "Success";
					vehType = "车组";
				} else if (group.equals("0")) {
					vehiclegroup = "0";
					ishttp = true;
					LoginStatus = "Success";
					// A missing individual field nulls clientID, vehicleNum and car_owner, but
					// LoginStatus remains Success.
					try {
						userID = jo.getString("userID");
						clientID = jo.getString("objectID");// 车辆ID
						vehicleNum = jo.getString("carNum");// 车牌号
						vehType = jo.getString("vehType");// 车辆类型
					} catch (Exception e) {
						clientID = null;
						vehicleNum = null;
						car_owner = null;
					}
					// The early return skips the group-list parsing, which only applies to group
					// "1".
					return;
				}
			} catch (Exception e1) {
				LoginStatus = "Timeout";
				ishttp = true;
			}
			if ("1".equals(group)) {
				try {
					userID = jo.getString("userID");
					JSONArray groups = jo.getJSONArray("groupList");
					// The arrays are jagged: two groups with 3 and 1 cars give gcount 2,
					// objectID[0].length 3 and objectID[1].length 1.
					gcount = groups.length();
					groupName = new String[gcount];
					groupID = new String[gcount];
					objectID = new String[gcount][];
					carNum = new String[gcount][];
					car_owner_name = new String[gcount][];
					for (int i = 0; i < gcount; i++) {
						JSONObject grinfo = groups.getJSONObject(i);
						groupName[i] = grinfo.getString("groupName");
						groupID[i] = grinfo.getString("groupID");
						JSONArray cars = grinfo.getJSONArray("carList");
						int carcount = cars.length();
						objectID[i] = new String[carcount];
						carNum[i] = new String[carcount];
						car_owner_name[i] = new String[carcount];
						for (int j = 0; j < cars.length(); j++) {
							JSONObject carinfo = cars.getJSONObject(j);
							objectID[i][j] = carinfo.getString("objectID");
							carNum[i][j] = carinfo.getString("carNum");
							car_owner_name[i][j] = carinfo
									.getString("car_owner_name");
						}
					}
				} catch (Exception e2) {
				}
				return;
			} else {
				try {
					// Only errcode "1" sets Error. Any other errcode leaves LoginStatus as it was,
					// and a missing errcode sets Timeout.
					if (jo.getString("errcode").trim().equals("1")) {
						LoginStatus = "Error";
						ishttp = true;
					}
				} catch (JSONException e) {
					LoginStatus = "Timeout";
					ishttp = true;
				}
				return;
			}
		}
	}

	
	/**
	 * @Title: loginControla_old
	 * @Description: 登录服务请求过程
	 * @return void 返回类型
	 */
	private void loginControla_old() {
		// Follows the same flow as loginControl but sets no userID or groupID. It also always
		// routes individual users to MainActivity.
		Message msge = new Message();
		// 请联网判断用户名和密码是否正确的函数
		logininfo(ipuser, inpw);
		if ("Success".equals(LoginStatus)) {
			if (vehiclegroup.equals("0")) {
				try {
					MapKeyApplication app = (MapKeyApplication) getApplicationContext();
					app.setUsername(ipuser);
					app.setCarNum(vehicleNum);
					app.setClientID(clientID);

					groupName = new String[1];
					objectID = new String[1][1];
					carNum = new String[1][1];
					car_owner_name = new String[1][1];
					groupName[0] = "个人用户";
					objectID[0][0] = clientID;
					carNum[0][0] = vehicleNum;
					car_owner_name[0][0] = "个人";
					app.setObjectid(objectID);
					app.setGroupname(groupName);
					app.setGroupnum(1);
					app.setVehiclenum(carNum);
					app.setCarowner(car_owner_name);
					Intent intent = new Intent();
					intent.setClass(SwzLoginActivity.this, MainActivity.class);
					startActivity(intent);// 跳转
				} catch (Exception e) {
					msge.what = 2;
					myHandler.sendMessage(msge);
				}
			} else if (vehiclegroup.equals("1")) {
				try {
					MapKeyApplication app = (MapKeyApplication) getApplicationContext();
					app.setUsername(ipuser);
					app.setCarNum(carNum[0][0]);
					app.setClientID(objectID[0][0]);
					app.setObjectid(objectID);
					app.setGroupname(groupName);
					app.setGroupnum(gcount);
					app.setVehiclenum(carNum);
					app.setCarowner(car_owner_name);
					SharedPreferences share = getSharedPreferences(
							"groupname", MODE_PRIVATE);
					SharedPreferences.Editor edit_obj = share.edit();
					edit_obj.putString("groupname", ipuser);
					edit_obj.commit();
					Intent intent = new Intent();
					intent.setClass(SwzLoginActivity.this, MainActivity.class);
					startActivity(intent);// 跳转
				} catch (Exception e) {
					msge.what = 2;
					myHandler.sendMessage(msge);
				}
			} else {
				msge.what = 2;
				myHandler.sendMessage(msge);
			}
		} else if ("Error".equals(LoginStatus)) {
			msge.what = 1;
			myHandler.sendMessage(msge);
		} else if ("Timeout".equals(LoginStatus)) {
			msge.what = 0;
			myHandler.sendMessage(msge);
		} else {
			if (!ishttp) {
				msge.what = 2;
				myHandler.sendMessage(msge);
			}
		}
	}

	
	/**
	 * @Title: logininfo_old
	 * @Description: 检验登录信息请求过程
	 * @param inuser
	 *            用户名
	 * @param inpw
	 *            密码
	 * @return void 返回类型
	 */
	private void logininfo_old(String inuser, String inpw) {
		// Parses like logininfo but does not read userID, groupID or vehType.
		JSONObject jo = JsonGetinfo.newLoginInfo(inuser, inpw);
		if (jo == null) {
			LoginStatus = "Timeout";
			ishttp = true;
		} else {
			String group = null;
			try {
				group = jo.getString("vehiclegroup").trim();
				if (group.equals("1")) {
					vehiclegroup = "1";
					ishttp = true;
					LoginStatus = "Success";
				} else if (group.equals("0")) {
					vehiclegroup = "0";
					ishttp = true;
					LoginStatus = "Success";
					try {
						clientID = jo.getString("objectID");
						vehicleNum = jo.getString("carNum");
					} catch (Exception e) {
						clientID = null;
						vehicleNum = null;
						car_owner = null;
					}
					return;
				}
			} catch (Exception e1) {
				LoginStatus = "Timeout";
				ishttp = true;
			}
			if ("1".equals(group)) {
				try {
					JSONArray groups = jo.getJSONArray("groupList");
					gcount = groups.length();
					groupName = new String[gcount];
					objectID = new String[gcount][];
					carNum = new String[gcount][];
					car_owner_name = new String[gcount][];
					for (int i = 0; i < gcount; i++) {
						JSONObject grinfo = groups.getJSONObject(i);
						groupName[i] = grinfo.getString("groupName");
						JSONArray cars = grinfo.getJSONArray("carList");
						int carcount = cars.length();
						objectID[i] = new String[carcount];
						carNum[i] = new String[carcount];
						car_owner_name[i] = new String[carcount];
						for (int j = 0; j < cars.length(); j++) {
							JSONObject carinfo = cars.getJSONObject(j);
							objectID[i][j] = carinfo.getString("objectID");
							carNum[i][j] = carinfo.getString("carNum");
							car_owner_name[i][j] = carinfo
									.getString("car_owner_name");
						}
					}
				} catch (Exception e2) {
				}
				return;
			} else {
				try {
					if (jo.getString("errcode").trim().equals("1")) {
						LoginStatus = "Error";
						ishttp = true;
					}
				} catch (JSONException e) {
					LoginStatus = "Timeout";
					ishttp = true;
				}
				return;
			}
		}
	}

	
	/**
	 * @Title: isRemember
	 * @Description: 设置是否保存密码
	 * @return void 返回类型
	 */
	public void isRemember() {
		// The username is always saved; the password is kept only while the remember box is
		// checked and is otherwise overwritten with "".
		if (btn_check_password.isChecked()) {
			// The share field is reopened if it is still null.
			if (null == share) {
				share = super.getSharedPreferences(DATABASE, MODE_PRIVATE);
			}
			SharedPreferences.Editor edit = share.edit();
			edit.putString("name", tex_username.getText().toString());
			edit.putString("password", tex_password.getText().toString());
			edit.putString("isMemory", YES);
			// commit writes synchronously, so the values are on disk before the caller continues.
			edit.commit();
		} else if (!btn_check_password.isChecked()) {
			if (null == share) {
				share = super.getSharedPreferences(DATABASE, MODE_PRIVATE);
			}
			SharedPreferences.Editor edit = share.edit();
			edit.putString("name", tex_username.getText().toString());
			edit.putString("password", "");
			edit.putString("isMemory", NO);
			edit.commit();
		}
	}

	/**
	 * @Title: validateLocalLogin
	 * @Description:检验本地登录
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param validateUrl
	 *            校验链接
	 * @return boolean 返回true or false
	 */
	private boolean validateLocalLogin(String userName, String password,
			String validateUrl) {
		// Sends a GET to validateUrl with a 5-second connect timeout. It returns true only when
		// the body starts with a positive 4-byte int. Network failures and non-200 replies set
		// isNetError and return false.
		boolean loginState = false;
		HttpURLConnection conn = null;
		try {
			URL validation = new URL(validateUrl);
			conn = (HttpURLConnection) validation.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			// 建立输入流
			DataInputStream dis;
			// For an error status getInputStream throws, so such replies usually end in the catch
			// rather than at the response-code check.
			dis = new DataInputStream(conn.getInputStream());
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(this.toString(),
						"getResponseCode() not HttpURLConnection.HTTP_OK");
				isNetError = true;
				return false;
			} else {
				int loginStateInt = 0;
				// 获取返回的数据
				loginStateInt = dis.readInt();
				if (loginStateInt > 0) {
					loginState = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isNetError = true;
			Log.d(this.toString(), e.getMessage() + "881 line");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return loginState;
	}

	/**
	 * 提示框处理函数
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(SwzLoginActivity.this, "网络请求异常!", Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				Toast.makeText(SwzLoginActivity.this, "用户名或密码错误!", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				Toast.makeText(SwzLoginActivity.this, "其他错误!", Toast.LENGTH_LONG)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onResume() {
		// Re-attaches the listeners each time the screen returns to the foreground.
		initView();
		MapKeyApplication app = (MapKeyApplication) getApplicationContext();
		ExitStatus = app.getExitstatus();
		if (ExitStatus) {
			// Only the local copy is reset; the flag in MapKeyApplication is left as read.
			ExitStatus = false;
			this.finish();
		}
		
		super.onResume();
	}

	protected void onStop() {
		// Saves the credentials whenever the screen leaves view.
		isRemember();
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Terminates the whole process after this activity is destroyed.
		System.exit(0);// 完全退出程序
	}

	/**
	 * @Title: getAppVersionName
	 * @Description: 获取应用版本名稱
	 * @param context
	 * @return String 返回类型
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// An empty or null versionName returns "" and no footer at all. A lookup exception
			// instead leaves "" in place and still builds the footer ending in "V".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return "Copyright © 2013  " + "版本号：" + "V" + versionName;
	}
}
