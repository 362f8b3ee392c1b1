/*
 * Fetches payment data as JSON from the swz.server host, using the same GET-then-parse helper as
 * the other Json classes. GetPackage asks for a vehicle team's packages, and GetUnionTn sends
 * order details to the unionappConsume endpoint under payUrl. Both block on the network and return
 * null on any failure.
 */
package com.common.funtion;

import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayInfo {
	/**
	 * Public and not final, so other code can repoint it; it is built once when the class loads.
	 */
	public static String payUrl = "http://"+System.getProperty("swz.server", "203.0.113.10")+"/AndroidPay/";
	private static JSONObject GetJsonString(String httpurl)
	{
		JSONObject result = null;
		try{
			HttpGet httpRequest=new HttpGet(httpurl);
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			// Compares against the literal 200, which is the same value as HttpStatus.SC_OK.
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				String strResult=EntityUtils.toString(httpResponse.getEntity());
				try {
					result = new JSONObject(strResult);
				} catch (JSONException e) {
				}
				return result;
			}
		}
		catch (Exception e){
			Log.i("uriException",e.toString());
			return null;
		}
		return null;
	}
	public static JSONObject GetPackage(String vehicleTeamID){
		JSONObject info = null;
		try{
			// vehicleTeamID is appended unencoded, so it must already be URL-safe.
			String httpUrl = "http://"+System.getProperty("swz.server", "203.0.113.10")+"/PayManager/CORE?sign=getpackage&vehTeamID="+vehicleTeamID;
			Log.i("测试URL",httpUrl);
			info = GetJsonString(httpUrl);
		}catch(Exception e ){
			
		}
		
		return info;
	}
	public static JSONObject GetUnionTn(String merId, String txnAmt, String orderId, String txnTime,String vehicleNum,String userId,String timeMoth,String camera, String Insurance, String payType, String remark)
	{
		JSONObject info=null;
		try {
			String encode_vehicleID = URLEncoder.encode(vehicleNum, "UTF-8");
			String encode_userid = URLEncoder.encode(userId, "UTF-8");
			String encode_timeMoth = URLEncoder.encode(timeMoth, "UTF-8");
			String encode_camera =URLEncoder.encode(camera, "UTF-8");
			String encode_Insurance =URLEncoder.encode(Insurance, "UTF-8");
			String encode_payType =URLEncoder.encode(payType, "UTF-8");
			String encode_remark =URLEncoder.encode(remark, "UTF-8");
			// merId, txnAmt, orderId and txnTime are appended as given and must already be
			// URL-safe. The seven encoded values go into differently named parameters, for example
			// timeMoth into serviceyear and camera into cardyear.
			String httpUrl = payUrl + "unionappConsume?merId="+merId+"&txnAmt="+txnAmt+"&orderId="+orderId+"&txnTime="+txnTime+"&vehiclenum="+encode_vehicleID+"&objectid="+encode_userid+"&serviceyear="+encode_timeMoth+"&cardyear="+encode_camera+"&insuranceyear="+encode_Insurance+"&productname="+encode_payType+"&remark="+encode_remark;

			Log.i("测试URL",httpUrl);
			info = GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	

}
