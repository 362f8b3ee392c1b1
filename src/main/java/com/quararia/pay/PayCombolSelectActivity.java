/*
 * Shows the renewal packages available to the current vehicle's team and passes the tapped one on
 * to payment-method selection. onCreate wires the title bar and list, then calls initData, which
 * shows a progress dialog. On an IO thread, initData resolves the team id through getVehTeamID and
 * fetches the packages. Back on the main thread, handleData fills payCombols, which both the
 * adapter and the item click listener read. The static instance lets a later payment screen close
 * this one once payment succeeds.
 */
package com.quararia.pay;

import SWZ.MobileService.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.JsonPayInfo;
import com.common.funtion.MapKeyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//支付套餐的选择

public class PayCombolSelectActivity extends Activity {
    /**
     * Set in onCreate and read by UnionActivity after a successful payment, so it can finish this
     * screen from there.
     */
    public static PayCombolSelectActivity instance = null;
    private ListView listview;
	/**
	 * Only handleData adds to this list. List positions map one-to-one to its entries, so the item
	 * click reads the package by position.
	 */
	private ArrayList<PayCombol> payCombols = new ArrayList<PayCombol>();
	private PayCombolAdapter payCombolAdapter = null;
	private ProgressDialog dialog ;

	

	
	private void initData(){
		dialog = new ProgressDialog(PayCombolSelectActivity.this);
		dialog.setMessage("正在加载中");
		dialog.setTitle("提示");
		dialog.show();
		
		// Both network calls, the team lookup and the package fetch, run inside this block so they
		// stay off the main thread. onNext emits the response even when it is null, leaving
		// handleData to decide what to show.
		Observable.create(new Observable.OnSubscribe<JSONObject>() {

			@Override
			public void call(Subscriber<? super JSONObject> subscriber) {
				
				String vehTeamId = getVehTeamID();
				JSONObject js = JsonPayInfo.GetPackage(vehTeamId);
				subscriber.onNext(js);
				subscriber.onCompleted();
				
			}
			
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<JSONObject>() {

			@Override
			public void onCompleted() {
				dialog.cancel();
			}

			@Override
			public void onError(Throwable e) {
				// On error only the dialog is dismissed; the list is never given an adapter, so it
				// stays empty.
				dialog.cancel();
			}

			@Override
			public void onNext(JSONObject js) {
				// handleData must run before the adapter is built, because the adapter receives
				// payCombols as it stands at this point.
				handleData(js);
				payCombolAdapter = new PayCombolAdapter(PayCombolSelectActivity.this,R.layout.main,payCombols);
				listview.setAdapter(payCombolAdapter);
								
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String package_name = payCombols.get(position).getPackage_name();
						String cardyear = payCombols.get(position).getCardyear();
						String insuranceyear = payCombols.get(position).getInsuranceyear();
						String serviceyear = payCombols.get(position).getServiceyear();
						String price = payCombols.get(position).getPrice();
						String remark = payCombols.get(position).getRemark();
						// The six package fields travel as string extras. PaySelectActivity shows
						// productname and price and forwards the whole bundle to the chosen
						// payment screen.
						Intent intent = new Intent(PayCombolSelectActivity.this,PaySelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("serviceyear", serviceyear);
						bundle.putString("cardyear", cardyear);
						bundle.putString("insuranceyear", insuranceyear);
						bundle.putString("productname", package_name);
						bundle.putString("remark", remark);
						bundle.putString("price",price);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				registerForContextMenu(listview);
			}
			
		});
	}


	
	
	private void handleData(JSONObject js){
		
		
		// A null response and errcode "1" both show the same no-package toast and close the
		// screen.
		if(js==null){
			//没有
			
			Toast.makeText(this, "暂没有续费套餐",
					Toast.LENGTH_SHORT).show();
			
			finish();
		}else{
			try {
				if(js.getString("errcode").equals("1")){
					Toast.makeText(this, "暂没有续费套餐",
							Toast.LENGTH_SHORT).show();
					
					finish();
				}
				
				// Each element of packageList must carry all six keys. A missing key throws
				// JSONException, caught below, which drops that element and every later one.
				if(js.getString("errcode").equals("0")){
					
					JSONArray packageList = js.getJSONArray("packageList");
					for(int i =0;i<packageList.length();i++){
						JSONObject json = packageList.getJSONObject(i);
						PayCombol payCombol = new PayCombol(json.getString("packageName"), json.getString("price"), json.getString("insuranceyear"), json.getString("cardyear"), json.getString("serviceyear"), json.getString("remark"));
						payCombols.add(payCombol);
					}
					
					
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}
	}
	
	
	/**
	 * Runs on the IO thread from initData. It reads the client id and plate number from the
	 * application object and returns an empty string when the response has no vehTeamID.
	 */
	private String getVehTeamID(){
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		String objectid = setstring.getClientID();
		String vehicleNum = setstring.getCarNum();
		JSONObject js = JsonGetinfo.getGroupClientInfo(objectid,vehicleNum);
		String vehTeamID = "";
		try {
			vehTeamID = js.getString("vehTeamID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vehTeamID;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		setContentView(R.layout.activity_combo_select);
		instance = this;
		
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("线上续费");
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		listview = (ListView) findViewById(R.id.pay_listview);
		
		
		initData();
		
	}
	
}
