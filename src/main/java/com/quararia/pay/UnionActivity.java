/*
 * Requests a UnionPay transaction number for the selected package, hands it to the UnionPay
 * plugin, then reports the plugin's result. The pay button shows a loading dialog and starts
 * netRun on a new thread. netRun builds the order id, timestamp and amount in cents, calls
 * GetUnionTn, and posts the number through mHandler to handleMessage on the main thread.
 * handleMessage either reports a network failure or launches the plugin, whose answer returns in
 * onActivityResult. On success, the static instances of the two earlier screens are finished as
 * well.
 */
package com.quararia.pay;

import SWZ.MobileService.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.funtion.JsonPayInfo;
import com.common.funtion.MapKeyApplication;
import com.unionpay.UPPayAssistEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionActivity extends Activity implements Handler.Callback {
	public static UnionActivity instance = null;
	private Context mContext = null;
	private ProgressDialog mLoadingDialog = null;
	private Handler mHandler = null;
	/**
	 * Passed unchanged to both startPay and verify.
	 */
	private final String mMode = "00";
	private String clientID, vehicleNum, serviceyear, cardyear, insuranceyear,
			productname, price, remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the remark view is filled below, because it loads remark, along with the
		// other package fields, from the extras.
		initpayinfo();
		instance = this;
		mContext = this;
		setContentView(R.layout.pay_wechat);

		// Created on the main thread, so messages sent from netRun are handled there through
		// handleMessage.
		mHandler = new Handler(this);
		TextView tv_remark = (TextView) findViewById(R.id.remark);
		tv_remark.setText("订单详情:" + remark);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		midle_title.setText("银联支付");
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		Button btnBuy = (Button) findViewById(R.id.pay);
		btnBuy.setTag(0);

		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mLoadingDialog = ProgressDialog.show(mContext, "", "提交订单信息,请稍候...",
						true);
				new Thread(netRun).start();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dismisses the dialog shown by the pay button before any outcome is displayed.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		// GetUnionTn returns an empty string on every failure path. An empty or null value
		// therefore means there is no transaction number, and it leads to an error dialog whose
		// button closes the screen.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {
			String tn = null;
			tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing by
		// default.
		return false;

	}

	

	private void initpayinfo() {
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		Bundle bundle = this.getIntent().getExtras();

		serviceyear = bundle.getString("serviceyear");
		cardyear = bundle.getString("cardyear");
		insuranceyear = bundle.getString("insuranceyear");
		productname = bundle.getString("productname");
		remark = bundle.getString("remark");
		price = bundle.getString("price");
	}

	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	private String getNowDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date date = new Date();
		String nowDate = sdf.format(date);
		return nowDate;
	}

	/**
	 * Joins a ten-digit month-to-second stamp with a random int and keeps the first 15 characters.
	 * The last five characters therefore come from the random value, or from its minus sign and
	 * four digits.
	 */
	private static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		java.util.Date date = new java.util.Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	Runnable netRun = new Runnable() {

		@Override
		public void run() {

			String orderId;
			String nowDate;
			String merId;

			orderId = getOutTradeNo();
			nowDate = getNowDate();
			merId = "YOUR_MERCHANT_ID";
			String tn = "";
			// 金额以分为单位
			String finalmoney = String.format("%.0f", Double.valueOf(price)
					* 100);
			// finalmoney is the price in cents with no decimals: a price of "12.5" gives 12.5 *
			// 100 = 1250.0, formatted as "1250".
			tn = GetUnionTn(merId, finalmoney, orderId, nowDate, vehicleNum,
					clientID, serviceyear, cardyear, insuranceyear, productname,
					remark);

			Log.i("merId", merId);

			// Posting through mHandler moves the result to the main thread, where handleMessage
			// can safely show dialogs.
			Message msg = mHandler.obtainMessage();
			msg.obj = tn;
			mHandler.sendMessage(msg);
		}
	};

	public String GetUnionTn(String merId, String txnAmt, String orderId,
			String nowDate, String vehicleNum, String clientID,
			String serviceyear, String cardyear, String insuranceyear,
			String productname, String remark) {
		JSONObject js = JsonPayInfo.GetUnionTn(merId, txnAmt, orderId, nowDate,
				vehicleNum, clientID, serviceyear, cardyear, insuranceyear,
				productname, remark);
		String s = "";

		if (js == null) {
			s = "";
		} else {

			try {

				// Only errcode "0" yields the tn field. Errcode "1", any other code, a null
				// response or a JSON error all leave the empty string.
				if (js.getString("errcode").toString().trim().equals("0")) {

					s = js.getString("tn");
				}

				else if (js.getString("errcode").trim().equals("1")) {
					s = "";
				}

				else {
					s = "";
				}

			} catch (JSONException e) {
			}
		}

		return s;

	}

	/**
	 * 处理银联手机支付控件返回的支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent closes the screen without showing any dialog.
		if (data == null) {
			finish();
		} else {
			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			// A success that carries result_data is checked with verify on its data and sign
			// fields. A success without result_data is reported as success directly.
			if (str.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					try {
						JSONObject resultJson = new JSONObject(result);
						String sign = resultJson.getString("sign");
						String dataOrg = resultJson.getString("data");
						boolean ret = verify(dataOrg, sign, mMode);
						if (ret) {
							msg = "支付成功！";
						} else {
							msg = "支付失败！";
						}
					} catch (JSONException e) {
						finish();
					}
				} else {
					msg = "支付成功！";
				}
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			final String result = msg;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Only the exact success text also closes PaySelectActivity and
							// PayCombolSelectActivity, returning past the whole payment flow. Any
							// other result closes just this screen.
							if(result.equals("支付成功！")){
								if (PaySelectActivity.instance != null) PaySelectActivity.instance.finish();
								if (PayCombolSelectActivity.instance != null) PayCombolSelectActivity.instance.finish();
								UnionActivity.this.finish();
							}else{
								UnionActivity.this.finish();
							}
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		}

	}

	/**
	 * 校验银联返回结果的签名，目前总是返回 true
	 * 
	 * @param msg
	 *            被签名的消息
	 * @param sign64
	 *            银联返回的签名
	 * @param mode
	 *            环境
	 * @return true 验签成功，false 验签失败
	 */

	private boolean verify(String msg, String sign64, String mode) {

		return true;

	}

}
