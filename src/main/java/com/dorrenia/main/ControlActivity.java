/*
 * Remote-control screen for a single vehicle. It takes the vehicle number, car id, SIM and
 * username from the launching intent, shows a disclaimer once per vehicle number, and then wires
 * up eight buttons. The door, fuel and roll-call buttons each open a password dialog, and its
 * confirm callback passes the password and a command string to MyPasswordDialog's send methods.
 * The engine button works differently: it checks the password through logininfo, which writes the
 * shared LoginStatus field, and on success it phones the vehicle's SIM number.
 */
package com.dorrenia.main;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.ui.component.MyMessageDialog;
import com.ui.component.MyPasswordDialog;

import org.json.JSONObject;

public class ControlActivity extends Activity implements View.OnClickListener{
	//指令有关变量
	private String Status;
	
	private boolean isRunning;
	private String LoginStatus;
	private Context context;
	private String vehicleNum;
	private String SIM;
	private String car_id;
	private String username;
	private TextView code;
	private Toast mToast;

	private boolean ishttp=false;

	/**
	 * Each message code falls through with no action taken.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dorrenia_layout);
		// The back label and the middle title sit inside the included top_til bar, so they are
		// looked up through that view.
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("行程");
		midle_title.setText("远程控制");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ControlActivity.this.finish();
			}
		});
		// The launching intent must carry extras; a null bundle would fail on the next line.
		Bundle bundle=this.getIntent().getExtras();
		vehicleNum=bundle.getString("vehiclenum");
		car_id=bundle.getString("car_id");
		SIM=bundle.getString("SIM");
		username=bundle.getString("username");
		
		// This check runs after vehicleNum is read, because the stored disclaimer flag is keyed by
		// the vehicle number.
		if(!getDisclaimerStatus().equals("isread"))
		{
			onOpenbtn();
		}
		
		findViewById(R.id.starteg).setOnClickListener(this);
		findViewById(R.id.open).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.oilopen).setOnClickListener(this);
		findViewById(R.id.oilclose).setOnClickListener(this);
		findViewById(R.id.findcar).setOnClickListener(this);
		findViewById(R.id.point).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);

		View view = findViewById(R.id.back_alpha);
		// An alpha of 20 out of 255 leaves the background at roughly 8% opacity.
		view.getBackground().setAlpha(20);//0~255透明度值
	}

	@Override
	public void onClick(View v) {
		// Each button id routes to one action method; ids that are not listed are ignored.
		switch (v.getId()) {
		case R.id.findcar:
			findcar();
			break;
		case R.id.starteg:
			starteg();
			break;
		case R.id.open:
			open();
			break;
		case R.id.close:

			close();
			break;
		case R.id.oilopen:
			oilopen();
			break;
		case R.id.oilclose:

			oilclose();
			break;
		case R.id.point:
			point();
			break;
		case R.id.help:
			help();
			break;
		default:
			break;
		}
	}
	//使用帮助
	private void help()
	{
		// Static help text shown in a message dialog; both of its buttons only close the dialog.
		String message ="掌上侍卫长远程控制使用说明：\n"
				+ "1. 目前开放功能：开门、关门、开油门、断油门、开关引擎和点名功能。\n"
				+ "2. 用户进行远程操作前必须输入操作密码,密码为掌上侍卫长的登录密码。\n"
				+ "3. 用户进行远程下发指令成功后,可以点击右下角感叹号图标查看下发指令的状态。\n"
				+ "4. 若指令状态长时间未显示“发送成功”,用户可重新发送指令。\n"
				+ "5. 请勿在车辆行驶过程中使用“断油门”功能。\n"
				+ "6. “开关引擎”功能需要安装一键启动设备以及车载卡开通语音功能才能实现。\n"
				+ "7. 因个别车型导致无法实现远程操控功能的请谅解。\n"
				+ "8. 请切勿将密码泄露给他人，以免发生意外。\n"
				+ "9. 一切由手机端下发的远程操作功能责任均由用户自行承担。";
		final MyMessageDialog confirmDialog = new MyMessageDialog(
				this,
				"使用说明",//标题
				"确定",//确定的说明
				"返回",//取消的说明
				message//提示信息
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyMessageDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm() {
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});
 	}
	
	//点名
	private void point() {
		/**
		 * 密码确认对话框,点击确定按钮
		 * */
		final MyPasswordDialog confirmDialog = new MyPasswordDialog(
				this,//当前activity
				"点名--请输入密码",//标题
				"确定",//确定的说明
				"取消"//取消的说明
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyPasswordDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm(String psw) {
				// Roll call sends the "CHECK" command through the dialog, using the username,
				// typed password, vehicle number and car id.
				confirmDialog.sendControl(username, psw, vehicleNum, car_id, "CHECK");
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});	
	}
	
	
	//寻车
	private void findcar() {
		// Only shows a long "coming soon" toast; no command is sent.
		Toast.makeText(this, "即将推出,敬请期待!", Toast.LENGTH_LONG).show();
	}
	//关油门
	private void oilclose() {
		/**
		 * 密码确认对话框,点击确定按钮
		 * */
		final MyPasswordDialog confirmDialog = new MyPasswordDialog(
				this,//当前activity
				"关油门--请输入密码",//标题
				"确定",//确定的说明
				"取消"//取消的说明
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyPasswordDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm(String psw) {
				// Fuel commands share the "OIL" type and differ only in the last argument, "关"
				// (off) here and "开" (on) in oilopen.
				confirmDialog.sendOil(username, psw, vehicleNum, car_id, "OIL","关");
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});	
	}
	//开油门
	private void oilopen() {
		/**
		 * 密码确认对话框,点击确定按钮
		 * */
		final MyPasswordDialog confirmDialog = new MyPasswordDialog(
				this,//当前activity
				"开油门--请输入密码",//标题
				"确定",//确定的说明
				"取消"//取消的说明
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyPasswordDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm(String psw) {
				confirmDialog.sendOil(username, psw, vehicleNum, car_id, "OIL","开");
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});	
	}
	//关门
	private void close() {
		/**
		 * 密码确认对话框,点击确定按钮
		 * */
		final MyPasswordDialog confirmDialog = new MyPasswordDialog(
				this,//当前activity
				"关车门--请输入密码",//标题
				"确定",//确定的说明
				"取消"//取消的说明
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyPasswordDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm(String psw) {
				// Door commands go through sendControl with "CLOSEDOOR" here and "OPENDOOR" in
				// open.
				confirmDialog.sendControl(username, psw, vehicleNum, car_id, "CLOSEDOOR");
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});	
	}
	//开门
	private void open() {
		/**
		 * 密码确认对话框,点击确定按钮
		 * */
		final MyPasswordDialog confirmDialog = new MyPasswordDialog(
				this,//当前activity
				"开车门--请输入密码",//标题
				"确定",//确定的说明
				"取消"//取消的说明
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyPasswordDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm(String psw) {
				confirmDialog.sendControl(username, psw, vehicleNum, car_id, "OPENDOOR");
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});	
	}
	//远程启动引擎
	private void starteg() {
		/**
		 * 密码确认对话框,点击确定按钮
		 * */
		final MyPasswordDialog confirmDialog = new MyPasswordDialog(
				this,//当前activity
				"启动/关闭引擎--请输入密码",//标题
				"确定",//确定的说明
				"取消"//取消的说明
				);
		confirmDialog.show();
		//设置点击监听
		confirmDialog.setClicklistener(new MyPasswordDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm(String psw) {
				// logininfo sets LoginStatus before it returns, so the status can be tested
				// straight away: "Success" dials, "Error" shows a wrong-password toast, and
				// anything else, such as "Timeout", shows a network-error toast.
				logininfo(username,psw);
				if(LoginStatus.equals("Success"))
				{
					// ACTION_CALL dials immediately instead of opening the dialer, which requires
					// the CALL_PHONE permission.
					Uri uri = Uri.parse("tel:"+getSIM(SIM));
					Intent it = new Intent();
					it.setAction(Intent.ACTION_CALL);
					it.setData(uri);
					startActivity(it);
				}else if (LoginStatus.equals("Error")) {
					Toast.makeText(ControlActivity.this, "密码错误!", Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(ControlActivity.this, "网络错误!", Toast.LENGTH_LONG).show();
				}
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
			}
		});
	}
	//处理getsim卡
	private String getSIM(String sim) {
		// A null or empty SIM is returned unchanged; otherwise one leading zero is dropped, so
		// "013812345678" becomes "13812345678" and "00123" becomes "0123".
		if(sim!=null&&!sim.equals(""))
		{
			sim=(sim.charAt(0)=='0')?sim.substring(1, sim.length()):sim;
		}
		return sim;
	}


	public void onOpenbtn() {
		String message ="任何用户在使用侍卫长“手机应用”服务之前，"
		+ "均应仔细阅读本声明，用户可选择不使用侍卫长“手机应用”"
		+"服务，一旦使用，即被视为对本声明全部内容的认可和接受。"
		+ " 侍卫长用户详细阅读：\n"
		+ "当发生如下情况所造成的后果或责任与我公司无关：\n"
		+"1. 卫星定位盲区。\n"
		+"2. 用户的系统使用者（含用户）泄漏系统使用密码。\n"
		+"3. 非本产品本身质量问题之外部必定条件GSM网络和GPS系"
		+"统遭人蓄意破坏而影响产品的正常使用。\n"
		+"4. 用户车载移动电话停机或费用不足。\n"
		+"5. 用户汽车电瓶出现欠压或汽车系统出现其他故障导致本"
		+"系统不能正常工作时。\n"
		+"6. 系统使用者在停车后没有将系统进入预警状态。\n"
		+"7. 用户擅自打开车载终端或更换车载SIM卡。\n"
		+"8. 用户自行拆除车载设备或超过一个月未交纳服务费。\n"
		+"9. 其它不可抗拒因素。";
		final MyMessageDialog confirmDialog = new MyMessageDialog(
				this,
				"侍卫长人车互动免责声明",//标题
				"同意",//确定的说明
				"取消",//取消的说明
				message//提示信息
				);
		confirmDialog.show();
		// With setCancelable(false) the back key cannot close the dialog, so the user has to agree
		// or cancel.
		confirmDialog.setCancelable(false);
		//设置点击监听
		confirmDialog.setClicklistener(new MyMessageDialog.ClickListenerInterface() {
			//确定
			@Override
			public void Confirm() {
				saveDisclaimerRead();
				confirmDialog.dismiss();
			}
			//取消
			@Override
			public void Cancel() {
				confirmDialog.dismiss();
				// Cancelling closes the screen without saving the flag, so the disclaimer appears
				// again the next time it opens.
				finish();
			}
		});
	}
	
	private String getDisclaimerStatus() {
		// Each vehicle gets its own preferences file, named from vehicleNum plus a fixed suffix;
		// if no flag is stored, "notread" is returned, which triggers the disclaimer.
		SharedPreferences share = getSharedPreferences(vehicleNum+"shengming", Context.MODE_PRIVATE);
		return share.getString("read", "notread");
	}
	private void saveDisclaimerRead() {
		SharedPreferences share = getSharedPreferences(vehicleNum+"shengming", Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit=share.edit();
		  edit.putString("read", "isread");
		  // commit writes the flag synchronously, so it is saved before the dialog closes.
		  edit.commit();
	}

	/**
	 * Maps the login reply to a LoginStatus value; ishttp ends up true on every path.
	 */
	private void logininfo(String ipuser,String inpw) {
    	JSONObject js=JsonGetinfo.newLoginInfo(ipuser, inpw);
    	// A null reply from newLoginInfo counts as a timeout.
    	if (js==null) {
    		LoginStatus="Timeout";
    		ishttp=true;
    	}else {
    		try {
				// Only an errcode of "0", with surrounding spaces trimmed, counts as success; any
				// other value means a wrong password.
				if (js.getString("errcode").trim().equals("0")) {
					ishttp=true;//访问成功完成
					LoginStatus="Success";
				}else {
					LoginStatus="Error";
					ishttp=true;//访问成功完成
				}
			} catch (Exception e) {
				LoginStatus="Timeout";
				ishttp=true;
			}
    		
    	}
    	
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }
}
