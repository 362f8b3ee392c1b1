/*
 * Collects an order's details from the application object and the launching intent, asks the
 * payment server to create a WeChat prepay order, and hands the server's reply to the WeChat app.
 * onCreate wires the pay button to an RxJava chain that runs createOrder on an IO thread and
 * passes its response string to pay on the main thread. pay turns that JSON into a PayReq for
 * msgApi and closes the screen. The subscription is kept in a field so that onDestroy can cancel a
 * request that is still running.
 */
package com.quararia.pay;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.MapKeyApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatActivity extends Activity {
	public static WechatActivity instance = null;
	private String clientID, vehicleNum;
	private String serviceyear, cardyear, insuranceyear;
	private String productname, remark, price;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI msgApi;

	private Subscription subscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wechat);
		instance = this;
		// Must run before the lines below, because remark is shown right away and price and
		// productname are captured for the click handler.
		initpayinfo();
		TextView tv_remark = (TextView) findViewById(R.id.remark);
		tv_remark.setText("订单详情:" + remark);

		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.midle_title);
		title.setText("微信支付");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);

		block_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		msgApi = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// Computed once, from the clock in milliseconds, when the screen is created, so every tap
		// of the pay button on the same screen sends the same trade_no.
		final String trade_no = System.currentTimeMillis() + "";

		final String total_fee = price;
		final String subject = productname;

		pb_main = (ProgressBar) findViewById(R.id.pb_main);
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			// The request runs on Schedulers.io() and its result is observed on the main thread,
			// which is why pay and the Toasts below can touch views.
			public void onClick(View v) {
				// 显示加载圈容器
				pb_main.setVisibility(View.VISIBLE);
				// 在新线程请求订单信息并调起微信支付界面
				subscription = Observable.create(
						new Observable.OnSubscribe<String>() {
							@Override
							public void call(Subscriber<? super String> f) {
								// 请求服务器创建订单，并返回数据
								String result = createOrder(trade_no,
										total_fee, subject);
								// 观察者获得了数据，开始处理该数据
								f.onNext(result);
								// 观察者停止观察对象
								f.onCompleted();
							}
						}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<String>() {
							// Only runs after onNext, so the spinner stays up while pay is
							// working; the onError path leaves it visible and closes the screen
							// instead.
							public void onCompleted() {
								// 最后要隐藏掉加载圈
								pb_main.setVisibility(View.GONE);
							}

							@Override
							public void onError(Throwable e) {
								// 出现任何错误，都需要提示
								Toast.makeText(WechatActivity.this, "支付请求失败，请检查网络连接",
										Toast.LENGTH_LONG).show();
								finish();
							}

							@Override
							public void onNext(String response) {
								// 处理接收的数据
								pay(WechatActivity.this, response);
							}
						});
			}
		});
	}

	/**
	 * Assumes the intent carries extras, since getExtras() is used without a check; a key that is
	 * missing leaves its field null.
	 */
	private void initpayinfo() {
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		clientID = setstring.getClientID();
		vehicleNum = setstring.getCarNum();
		Bundle bundle = getIntent().getExtras();
		serviceyear = bundle.getString("serviceyear");
		cardyear = bundle.getString("cardyear");
		insuranceyear = bundle.getString("insuranceyear");
		productname = bundle.getString("productname");
		remark = bundle.getString("remark");
		price = bundle.getString("price");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here means a reply that arrives after the screen is gone is not delivered to
		// the observer, so pay and the Toasts are not called.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	private ProgressBar pb_main;

	/**
	 * 要求服务器创建订单，返回服务器的响应
	 */
	public String createOrder(String trade_no, String total_fee, String subject) {
		String result = "";
		// The host comes from the "swz.server" system property, with a built-in default when that
		// property is not set.
		String URL_PREPAY = "http://"+System.getProperty("swz.server", "203.0.113.10")+"/AndroidPay/UnifiedOrderServlet";
		// encoded copies: a second tap encodes the screen's values again, not the last request's
		String vehicleNum = this.vehicleNum, clientID = this.clientID, serviceyear = this.serviceyear, cardyear = this.cardyear,
				insuranceyear = this.insuranceyear, productname = this.productname, remark = this.remark;
		try {
			// Each text value is percent-encoded as UTF-8, so "a b&c" becomes "a+b%26c" and cannot
			// break the query string; trade_no and total_fee are appended without encoding.
			subject = URLEncoder.encode(subject, "UTF-8");
			vehicleNum = URLEncoder.encode(vehicleNum, "UTF-8");
			clientID = URLEncoder.encode(clientID, "UTF-8");
			serviceyear = URLEncoder.encode(serviceyear, "UTF-8");
			cardyear = URLEncoder.encode(cardyear, "UTF-8");
			insuranceyear = URLEncoder.encode(insuranceyear, "UTF-8");
			productname = URLEncoder.encode(productname, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");

			String url = URL_PREPAY;
			url += "?trade_no=" + trade_no;
			url += "&total_fee=" + total_fee;
			url += "&subject=" + subject;
			url += "&vehiclenum=" + vehicleNum;
			url += "&objectid=" + clientID;
			url += "&serviceyear=" + serviceyear;
			url += "&cardyear=" + cardyear;
			url += "&insuranceyear=" + insuranceyear;
			url += "&productname=" + productname;
			url += "&remark=" + remark;
			// Logs only the base address, not the query with the order details.
			Log.i("payurl", URL_PREPAY);
			result = HttpUtils.doGet(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 整理数据并调用微信支付
	 * 
	 * @param activity
	 * @param result
	 */
	public void pay(Activity activity, String result) {
		JSONObject js;
		try {
			// A missing key such as "prepayid" throws JSONException, which lands in the catch
			// below and leaves this screen open.
			js = new JSONObject(result);
			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_MCH_ID"; // 微信分配的商户号
			req.prepayId = js.getString("prepayid"); // 预支付ID
			req.nonceStr = js.getString("noncestr"); // 获取随机码
			req.timeStamp = js.getString("timestamp"); // 时间戳
			req.packageValue = js.getString("package");
			req.sign = js.getString("sign"); // 签名
			// The screen is closed as soon as the request is handed to WeChat; the outcome of the
			// payment is not handled here.
			msgApi.sendReq(req);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}

	}
}
