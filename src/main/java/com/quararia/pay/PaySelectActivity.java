/*
 * Lets the user pick one of three payment screens for the package chosen earlier, showing its name
 * and price. onClick handles the three option rows and the pay button. payId records the choice: 0
 * for none, 1 to 3 for the rows. pay maps that choice to AlipayActivity, WechatActivity or
 * UnionActivity and forwards the incoming extras unchanged.
 */
package com.quararia.pay;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PaySelectActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Read by UnionActivity to finish this screen after a successful payment.
	 */
	public static PaySelectActivity instance = null;
	private View zhifubao;
	private View weixin;
	private View yinlian;
	private TextView tv_package_name;
	private Button pay;
	/**
	 * Stays 0 until an option row is tapped; the pay button only shows a prompt while it is 0.
	 */
	private int payId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_pay_select);
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("支付方式");
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		tv_package_name = (TextView) findViewById(R.id.package_name);
		zhifubao = findViewById(R.id.zhifubao);
		zhifubao.setOnClickListener(this);
		weixin =  findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		yinlian = findViewById(R.id.yinlian);
		yinlian.setOnClickListener(this);
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		payId = 0;
		
		// Expects the extras built by PayCombolSelectActivity; only productname and price are
		// shown here.
		Bundle bundle = this.getIntent().getExtras();
		String productname = bundle.getString("productname");
		String price = bundle.getString("price");
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText("订单金额："+price+"元");
		tv_package_name.setText("订单详情:"+productname);
	}

	@Override
	public void onClick(View v) {
		// Each option row sets its own indicator to the on drawable and the other two to off. That
		// way exactly one row appears selected, matching the value stored in payId.
		switch(v.getId()){
		case R.id.zhifubao:
			zhifubao.findViewById(R.id.select1).setBackgroundResource(R.drawable.btn_radio_on);
			weixin.findViewById(R.id.select2).setBackgroundResource(R.drawable.btn_radio_off);	
			yinlian.findViewById(R.id.select3).setBackgroundResource(R.drawable.btn_radio_off);	
			payId = 1;
			break;
		case R.id.weixin:
			zhifubao.findViewById(R.id.select1).setBackgroundResource(R.drawable.btn_radio_off);		
			weixin.findViewById(R.id.select2).setBackgroundResource(R.drawable.btn_radio_on);	
			yinlian.findViewById(R.id.select3).setBackgroundResource(R.drawable.btn_radio_off);	
			payId = 2;
			break;
		case R.id.yinlian:
			zhifubao.findViewById(R.id.select1).setBackgroundResource(R.drawable.btn_radio_off);		
			weixin.findViewById(R.id.select2).setBackgroundResource(R.drawable.btn_radio_off);		
			yinlian.findViewById(R.id.select3).setBackgroundResource(R.drawable.btn_radio_on);			
			payId = 3;
			break;
		case R.id.pay:
			if(payId==0){
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				break;
			}
			pay(payId);
		default:
			break;
		}
		
	}
	private void pay(int id){
		// The target screens read the package fields from these forwarded extras, so the bundle is
		// passed on whole.
		Bundle bundle = this.getIntent().getExtras();
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if(id==1){
			intent.setClass(this, AlipayActivity.class);
			
		}else if(id==2){
			intent.setClass(this, WechatActivity.class);
			
		}else if(id==3){
			intent.setClass(this, UnionActivity.class);
		}
		startActivity(intent);
		
	}

}
