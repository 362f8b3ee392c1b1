/*
 * Sends GET requests to the host named by the swz.server system property and returns its JSON
 * reply as a JSONObject. Each public method URL-encodes most of its text arguments and appends
 * them with a fixed sign value that picks the server action. It then passes the URL to
 * GetJsonString, which makes the request and parses the reply. Every method blocks on the network,
 * so it must run off the Android UI thread. No method throws: any failure, including a null
 * argument, comes back as null, so callers must null-check the result.
 */
package com.common.funtion;

import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOtherInfo {
	
	/**
	 * Built once when the class loads, so setting swz.server later leaves it unchanged; the
	 * trailing ? lets callers append key=value pairs directly.
	 */
	private static String url ="http://"+System.getProperty("swz.server", "203.0.113.10")+"/Others/CORE?";
	/**
	 * Returns the parsed body only for an HTTP 200 reply; a non-200 status, a network exception or
	 * a body that is not a JSON object all give null. A new DefaultHttpClient is made for each
	 * call, so requests share no connection or cookie state.
	 */
	private static JSONObject GetJsonString(String httpurl)
	{
		JSONObject result = null;
		try{
			HttpGet httpRequest=new HttpGet(httpurl);
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				String strResult=EntityUtils.toString(httpResponse.getEntity());
				
				// A parse failure leaves result null, and that null is what gets returned.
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
	public static JSONObject getWelcome()
	{
	 	JSONObject info = null;
		try{
			// Unlike url, the host is read from the property on every call; this request asks for
			// logoType=ad.
			String httpUrl = "http://"+System.getProperty("swz.server", "203.0.113.10")+"/MessageManager/CORE?userid=1&sign=getlogo&logoType=ad";
			info = GetJsonString(httpUrl);
			
		}
		catch (Exception e){
		}
		
		return info;
	}
	public static JSONObject getGuangGao()
	{ 
	   	JSONObject info = null;
		try{
			// Same request as getWelcome except that it asks for logoType=welcome.
			String httpUrl = "http://"+System.getProperty("swz.server", "203.0.113.10")+"/MessageManager/CORE?userid=1&sign=getlogo&logoType=welcome";
			info = GetJsonString(httpUrl);
			
		}
		catch (Exception e){
		}
		
		return info;

	}
	public static JSONObject GetSignInImg(String UserID, String CarNum){
		JSONObject GetSignInImg = null;
		
		try{
			// URLEncoder turns a space into + and other reserved characters into %XX, so "A 12/3"
			// becomes "A+12%2F3". A null CarNum throws NullPointerException, which is caught
			// below, and the method returns null.
			String encode_CarNum = URLEncoder.encode(CarNum,"UTF-8");
			// UserID is appended as given, so it must already be URL-safe.
			String httpUrl = url + "vehiclenum="+encode_CarNum+"&objectid="+UserID+"&sign=getbounds";
			Log.i("测试httpUrl",httpUrl);
			GetSignInImg = GetJsonString(httpUrl);
			
		}catch(Exception e){
			
		}
		
		return GetSignInImg;
	}
	public static JSONObject AddupSignIn(String UserID, String CarNum, String SignInPoint,String SignInRange,String SeriesSignIn,String updateTime ){
		JSONObject AddupSignIn = null;
		
		try{
			String encode_CarNum = URLEncoder.encode(CarNum,"UTF-8");
			String encode_SignInPoint = URLEncoder.encode(SignInPoint,"UTF-8");
			String encode_SignInRange = URLEncoder.encode(SignInRange,"UTF-8");
			String encode_updateTime = URLEncoder.encode(updateTime,"UTF-8");
			String encode_SeriesSignIn = URLEncoder.encode(SeriesSignIn,"UTF-8");
			// The five text values are encoded in the order above. If any is null, the encode
			// throws before a request is sent, so nothing reaches the server.
			String httpUrl = url + "vehiclenum="+encode_CarNum+"&objectid="+UserID+"&inputPoint="+encode_SignInPoint+"&totalPoint="+encode_SignInRange+"&serialDay="+encode_SeriesSignIn+"&updatetime="+encode_updateTime+"&sign=setbounds";
			Log.i("测试httpUrl",httpUrl);
			AddupSignIn = GetJsonString(httpUrl);
			
		}catch(Exception e){
			
		}
		
		return AddupSignIn;
	}
	public static JSONObject saveCarSpent(String UserID, String CarNum, String InputType,String InputNum,String InputTime,String InputRemark ){
		JSONObject saveCarSpent = null;
		
		try{
			String encode_CarNum = URLEncoder.encode(CarNum,"UTF-8");
			String encode_InputType = URLEncoder.encode(InputType,"UTF-8");
			String encode_InputNum = URLEncoder.encode(InputNum,"UTF-8");
			String encode_InputTime = URLEncoder.encode(InputTime,"UTF-8");
			String encode_InputRemark = URLEncoder.encode(InputRemark,"UTF-8");
			// Follows the AddupSignIn pattern with sign=setcharge; InputNum is sent as the price
			// parameter.
			String httpUrl = url + "vehiclenum="+encode_CarNum+"&objectid="+UserID+"&type="+encode_InputType+"&price="+encode_InputNum+"&updatetime="+encode_InputTime+"&remark="+encode_InputRemark + "&sign=setcharge";


			Log.i("测试httpUrl",httpUrl);
			saveCarSpent = GetJsonString(httpUrl);
			
		}catch(Exception e){
			
		}
		
		return saveCarSpent;
	}
	public static JSONObject searchCarSpent(String UserID, String CarNum, String inputDate){
		JSONObject searchCarSpent = null;
		
		try{
			String encode_CarNum = URLEncoder.encode(CarNum,"UTF-8");
			// inputDate goes into datetime unencoded, so it must contain no spaces or reserved
			// characters.
			String httpUrl = url + "vehiclenum="+encode_CarNum+"&objectid="+UserID+"&datetime="+inputDate+"&sign=getcharge";
			Log.i("测试httpUrl",httpUrl);
			
			searchCarSpent = GetJsonString(httpUrl);
			
		}catch(Exception e){
			
		}
		
		return searchCarSpent;
	}
	
	
	public static JSONObject SetMaintainInfo(String objectid, String vehicleID,String time, String days)
	{
		JSONObject info=null;
		try {
			
			String encode_vehicleID = URLEncoder.encode(vehicleID, "UTF-8");
			String encode_time=URLEncoder.encode(time, "UTF-8");
			// days is appended as given in intervalDays; only the vehicle and the time are
			// encoded.
			String httpUrl=url + "vehiclenum="+encode_vehicleID+"&objectid="+objectid+"&maintainTime="+encode_time+"&intervalDays="+days+"&sign=setmaintain";
			Log.i("测试httpUrl",httpUrl);
			info=GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	public static JSONObject SetInsuranceInfo(String objectid, String vehicleID,String time, String years)
	{
		JSONObject info=null;
		try {
			
			String encode_vehicleID = URLEncoder.encode(vehicleID, "UTF-8");
			String encode_time=URLEncoder.encode(time, "UTF-8");
			// years is appended as given in intervalYears; the three Set methods differ only in
			// parameter names and sign value.
			String httpUrl=url + "vehiclenum="+encode_vehicleID+"&objectid="+objectid+"&insuranceTime="+encode_time+"&intervalYears="+years+"&sign=setinsurance";
			Log.i("测试httpUrl",httpUrl);
			info=GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	public static JSONObject SetExaminationInfo(String objectid, String vehicleID,String time, String years)
	{
		JSONObject info=null;
		try {
			
			String encode_vehicleID = URLEncoder.encode(vehicleID, "UTF-8");
			String encode_time=URLEncoder.encode(time, "UTF-8");
			String httpUrl=url + "vehiclenum="+encode_vehicleID+"&objectid="+objectid+"&examinationTime="+encode_time+"&intervalYears="+years+"&sign=setexamination";
			Log.i("测试httpUrl",httpUrl);
			info=GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	public static JSONObject GetMaintainInfo(String objectid, String vehicleID)
	{
		JSONObject info=null;
		try {
			String encode_vehicleID = URLEncoder.encode(vehicleID, "UTF-8");
			// The three Get methods send only the vehicle and the object id, and differ only in
			// the sign value.
			String httpUrl=url + "vehiclenum="+encode_vehicleID+"&objectid="+objectid+"&sign=getmaintain";
			Log.i("测试httpUrl",httpUrl);
			info=GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	public static JSONObject GetInsuranceInfo(String objectid, String vehicleID)
	{
		JSONObject info=null;
		try {
			String encode_vehicleID = URLEncoder.encode(vehicleID, "UTF-8");
			String httpUrl=url + "vehiclenum="+encode_vehicleID+"&objectid="+objectid+"&sign=getinsurance";
			Log.i("测试httpUrl",httpUrl);
			info=GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	public static JSONObject GetExaminationInfo(String objectid, String vehicleID)
	{
		JSONObject info=null;
		try {
			String encode_vehicleID = URLEncoder.encode(vehicleID, "UTF-8");
			String httpUrl=url + "vehiclenum="+encode_vehicleID+"&objectid="+objectid+"&sign=getexamination";
			Log.i("测试httpUrl",httpUrl);
			info=GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		
		return info;
	    
	}
	public static JSONObject getUpdateInfo(){
		 JSONObject updateInfo=null;
		try {
			// Takes no arguments: the URL is just the base plus sign=newswzupdate, and it is
			// printed to standard output instead of Log.
			String url_check=url+"sign=newswzupdate";
			System.out.println(url_check);
			updateInfo=GetJsonString(url_check);
		} catch (Exception e) {
		}
		return updateInfo;   
		}
}
