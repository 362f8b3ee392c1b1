/*
 * A dialog for recording one vehicle expense: a category from a fixed spinner list, a time that
 * defaults to now, an amount and a remark. Touching the time field opens a date-time picker, whose
 * choice is written back in the same format. On save, the client ID and car number come from the
 * application object and the request goes out through JsonOtherInfo.saveCarSpent. The reply is
 * turned into a status string, which onClick reads right afterwards to pick a toast. On success
 * the dialog cancels and calls the refresh listener.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.funtion.JsonOtherInfo;
import com.common.funtion.MapKeyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 车辆花销 对话框
 */
public class MyCarSpentDialog extends Dialog implements View.OnTouchListener,View.OnClickListener {
	private Context context;
	public ClickListenerInterface clickListenerInterface;
	public RefreshListener refreshListener;
	private Button bt_save;
	private EditText et_remark, et_spend, et_datetime;
	public ArrayList<String> spentList;
	private MySpinner mSpinner;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * The status fields are set only by saveCarSpent and are kept between clicks.
	 */
	private boolean  ishttp = false;
	private String Status_d;
	
	
	public interface ClickListenerInterface{
		public void Cancel();
	}
	public interface RefreshListener{
		public void refresh();
	}
	public MyCarSpentDialog(Context context) {
		super(context, R.style.checkdialog);
		this.context = context;
	}
	/**
	 * This constructor supplies the listener that is called after a successful save.
	 */
	public MyCarSpentDialog(Context context,
			RefreshListener refreshListener) {
		super(context, R.style.checkdialog);
		this.context = context;
		this.refreshListener = refreshListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}
	private void init(){
		View view = LayoutInflater.from(context).inflate(R.layout.activity_carchangepicker, null);
		
		bt_save = (Button) view.findViewById(R.id.button_save);
		bt_save.setOnClickListener(this);
		// The order of this list sets the spinner positions, and the chosen string is sent as the
		// expense type.
		spentList = new ArrayList<String>();
		spentList.add("油费");
		spentList.add("保养");
		spentList.add("维修");
		spentList.add("保险");
		spentList.add("停车");
		spentList.add("洗车");
		spentList.add("违章");
		spentList.add("其他");
		mSpinner = (MySpinner) view.findViewById(R.id.spendpick);
		mSpinner.setList(spentList);
		arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, spentList);
		et_datetime = (EditText) view.findViewById(R.id.datetime_spent);
		et_remark = (EditText) view.findViewById(R.id.et_remark);
		et_spend = (EditText) view.findViewById(R.id.et_spend);
		Date currentTime = new Date(); 
		// Uses the same "yyyy-MM-dd HH:mm" shape that the picker callback builds, so both paths
		// fill the field alike.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		String dateString = formatter.format(currentTime); 
		et_datetime.setText(dateString);
		et_datetime.setOnTouchListener(this);
		mSpinner.setAdapter(arrayAdapter);
		setContentView(view);
	}
	public void setClicklistener(ClickListenerInterface clickListenerInterface){
		this.clickListenerInterface=clickListenerInterface;
	}
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Only ACTION_DOWN opens the picker, and true is returned for every event, so the field's
		// own touch handling never runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MyDateTimePickerDialog dateTimeDialog = new MyDateTimePickerDialog(
					context, new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year,
								int monthOfYear, int dayOfMonth, int hour,
								int minute) {
							// Each part below 10 is zero-padded; for example hour 9 and minute 5
							// become "09:05".
							String date = "" + year + "-"
									+ addzero(monthOfYear) + "-"
									+ addzero(dayOfMonth) + " " + addzero(hour)
									+ ":" + addzero(minute);
							try {
								switch (v.getId()) {
									case R.id.datetime_spent:
										et_datetime.setText(date);
										break;
								}
								} catch (Exception e) {
								Toast.makeText(context,"时间错误",Toast.LENGTH_LONG).show();
							}
						}
					});

			dateTimeDialog.show();
		}
		return true;
	}
	/**
	 * Pads one-digit values to two digits: 7 gives "07", while 12 gives "12".
	 */
	private String addzero(int daym) {
		String num;
		if (daym < 10) {
			num = "0" + daym;
		} else {
			num = String.valueOf(daym);
		}
		return num;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			String datetime = et_datetime.getText().toString();
			String remark = et_remark.getText().toString();
			String price = et_spend.getText().toString();
			String spinner = mSpinner.getSelectedItem().toString();
			// Only the amount is checked; break leaves the switch without sending anything.
			if(price.equals("")){
				Toast.makeText(context, "金额不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			
			String text = datetime + "-" + remark + "-" + price + "-"
					+ spinner;
			// The context's application must be a MapKeyApplication, since the cast and both
			// getters depend on it.
			MapKeyApplication setstring = (MapKeyApplication) context.getApplicationContext();
			String clientID = setstring.getClientID();
			String vehicleNum = setstring.getCarNum();
			// The call completes within this click, and it sets Status_d before the checks below
			// read it.
			saveCarSpent(clientID, vehicleNum, spinner, price, datetime, remark);
			if("Success".equals(Status_d)){
				Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
				this.cancel();
				refreshListener.refresh();
			}else if("Error".equals(Status_d)){
				Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
			}else if("Timeout".equals(Status_d)){
				Toast.makeText(context, "未连接网络?,请求失败!", Toast.LENGTH_LONG).show();
			}else {
				// This branch is reached when no status has been set. For example, a first save
				// whose errcode is "2" leaves Status_d null and ishttp false, so "错误510" is shown.
				if(!ishttp)Toast.makeText(context, "错误510", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	/**
	 * A null reply or a missing errcode maps to "Timeout", "0" to "Success" and "1" to "Error".
	 * Any other code leaves both fields as they were.
	 */
	private void saveCarSpent(String objectid, String vehicle, String type, String price, String updateTime, String remark){
		JSONObject js=JsonOtherInfo.saveCarSpent(objectid, vehicle, type, price, updateTime, remark);
		if(js==null){Status_d="Timeout";ishttp=true;}
		else
		{    
		    try {
				if(js.getString("errcode").trim().equals("0")){Status_d="Success";ishttp=true;}
			    else if(js.getString("errcode").trim().equals("1")){Status_d="Error";ishttp=true;}
			} catch (JSONException e) {
				Status_d="Timeout";ishttp=true;
			}
		}
	}

}
