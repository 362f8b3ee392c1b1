/*
 * Pays for a chosen service package through Alipay. onCreate copies the package fields from the
 * intent, and the client and vehicle from the application, into fields. Tapping pay shows a
 * progress bar and runs pay on an RxJava io thread, which asks the server for an order string and
 * hands it to the Alipay PayTask. The PayTask result comes back on the main thread, where its
 * status decides whether this screen and the package selection screens close. onDestroy
 * unsubscribes so a late result is not delivered after the screen is gone.
 */
package com.quararia.pay;

import SWZ.MobileService.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.common.funtion.MapKeyApplication;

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

public class AlipayActivity extends Activity{
	/**
	 * Set to the latest instance in onCreate; nothing in this class clears it.
	 */
	public static AlipayActivity instance = null;
	
    private String vehicleNum;
    private String clientID;
	private String serviceyear;
	private String cardyear;
	private String insuranceyear;
	private String productname;
	private String remark;
	private String price;
	
    private ProgressBar pb_main;
    /**
     * Subscription for the pending pay call, kept so onDestroy can cancel it.
     */
    private Subscription sb;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.pay_wechat);
        // Must run before the remark is shown below, since it fills remark from the intent extras.
        initpayinfo();
        TextView tv_remark =  (TextView)findViewById(R.id.remark);
        tv_remark.setText("订单详情:"+remark);
     // 显示标题栏
  		TextView midle_title = (TextView) findViewById(R.id.top_til)
  				.findViewById(R.id.midle_title);
  		midle_title.setText("支付宝支付");
      	 //显示返回栏
      	LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
      	block_back.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
  				//退出
  				AlipayActivity.this.finish();
  			}
  		});
      	pb_main = (ProgressBar)findViewById(R.id.pb_main);
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_main.setVisibility(View.VISIBLE);
				// Both the HTTP request and PayTask.pay block until they finish, so the work is
				// subscribed on the io scheduler and observed on the main thread, where the toasts
				// and finish calls run.
				sb = Observable.create(new Observable.OnSubscribe<String>() {
					@Override
					public void call(Subscriber<? super String> subscriber) {
						String orderInfo = pay(AlipayActivity.this,productname, remark,price);
						subscriber.onNext(orderInfo);
						subscriber.onCompleted();
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {
						pb_main.setVisibility(View.GONE);
					}
					// Any exception thrown inside pay arrives here instead of at onNext, and the
					// screen closes.
					@Override
					public void onError(Throwable e) {
						Toast.makeText(AlipayActivity.this, "支付请求失败，请检查网络连接", Toast.LENGTH_LONG).show();
						AlipayActivity.this.finish();
					}
					@Override
					public void onNext(String result) {
						PayResult payResult = new PayResult(result);
						payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							Toast.makeText(AlipayActivity.this, "支付成功",
									Toast.LENGTH_SHORT).show();
							AlipayActivity.this.finish();
							// Besides closing itself, success closes whichever selection screens
							// still have their static instance set.
							if (PaySelectActivity.instance != null) PaySelectActivity.instance.finish();
							if (PayCombolSelectActivity.instance != null) PayCombolSelectActivity.instance.finish();
						} else if (TextUtils.equals(resultStatus, "8000")) {
							// The screen stays open; onCompleted hides the progress bar.
							Toast.makeText(AlipayActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else 
						{
							// Any other status closes only this screen and leaves the selection
							// screens open.
							Toast.makeText(AlipayActivity.this, "支付失败",
									Toast.LENGTH_SHORT).show();
							AlipayActivity.this.finish();
						}
					}
				});
			}
		});
    }
	
	private void initpayinfo(){
		 MapKeyApplication app = (MapKeyApplication) getApplicationContext();
		 clientID = app.getClientID();
         vehicleNum = app.getCarNum();
		// A missing key leaves its field null; URLEncoder.encode in pay then throws, and the tap
		// ends in onError.
		Bundle bundle=this.getIntent().getExtras();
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
        if(sb!=null&&!sb.isUnsubscribed()){
            sb.unsubscribe();
        }
    }
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
    public String pay(Activity activity, String subject, String body,
                      String price) {
        String ALIPAY_PAY_METHOD = "AlipayOrderServlet";//支付宝支付请求地址
        // encoded copies: a second tap encodes the screen's values again, not the last request's
        String vehicleNum = this.vehicleNum, clientID = this.clientID, serviceyear = this.serviceyear, cardyear = this.cardyear,
                insuranceyear = this.insuranceyear, productname = this.productname, remark = this.remark;
        try {
        	System.out.println(vehicleNum);
            // URLEncoder turns spaces into "+" and characters other than letters, digits and .-*_
            // into UTF-8 %XX escapes, so "A B" becomes "A+B". UTF-8 is always supported, so the
            // catch is not reached in practice.
            subject= URLEncoder.encode(subject, "UTF-8");
            body=URLEncoder.encode(body, "UTF-8");
            price=URLEncoder.encode(price, "UTF-8");
            vehicleNum = URLEncoder.encode(vehicleNum, "UTF-8");
            
            clientID=URLEncoder.encode(clientID, "UTF-8");
            
            serviceyear=URLEncoder.encode(serviceyear, "UTF-8");
            cardyear=URLEncoder.encode(cardyear, "UTF-8");
            insuranceyear=URLEncoder.encode(insuranceyear, "UTF-8");
            productname=URLEncoder.encode(productname, "UTF-8");
            remark=URLEncoder.encode(remark, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
			// All eleven values are sent as GET query parameters on the servlet path under
			// Constants.payUrl.
			String papayurl = Constants.payUrl + "/" +ALIPAY_PAY_METHOD;
			papayurl += "?subject=" + subject;
			papayurl += "&body=" + body;
			papayurl += "&price=" + price;
			
			//补充
			papayurl += "&vehiclenum=" + vehicleNum;
			papayurl += "&objectid=" + clientID;
			
			papayurl += "&serviceyear=" + serviceyear;
			papayurl += "&cardyear=" + cardyear;
			papayurl += "&insuranceyear=" + insuranceyear;
			papayurl += "&productname=" + productname;
			papayurl += "&remark=" + remark;
			
            Log.i("payurl",papayurl);
			// Blocking GET whose body must be JSON with a payInfo string.
			String  jsresult = HttpUtils.doGet(papayurl);
            String payInfo = "";
            try {
                // If the body is not such JSON, the exception is only printed and the empty
                // payInfo is still passed to PayTask.
                JSONObject json = new JSONObject(jsresult);
                payInfo = json.getString("payInfo");//支付宝支付订单信息串由服务器生成
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("测试支付宝", papayurl);
            Log.i("测试支付宝", payInfo);
            PayTask alipay = new PayTask(activity);
            // Blocks until the Alipay flow ends and returns its raw result string, which onNext
            // parses with PayResult.
            String result = alipay.pay(payInfo, true);//调用支付宝支付插件
            return result;

    }
}
