/*
 * Reads and writes vehicle records through the u8inf endpoint of the swz.server host.
 * u8GetVehicleInfo looks a vehicle up by SIM and terminal account. u8SetVehicleInfo sends an owner
 * and two contacts for a code. Both encode every argument, call GetJsonString and return null on
 * any failure.
 */
package com.common.funtion;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonU8Info {
	
	/**
	 * Fixed when the class loads; the trailing ? lets parameters be appended directly.
	 */
	private static String httpurl_add="http://"+System.getProperty("swz.server", "203.0.113.10")+"/u8inf/CORE?";
	/**
	 * Returns null on a non-200 status, on any exception or on a body that does not parse as JSON;
	 * unlike the other copies, it logs nothing.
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
				
				try {
					result = new JSONObject(strResult);
				} catch (JSONException e) {
				}
				return result;
			}
		}
		catch (Exception e){
			return null;
		}
		return result;
	}
	public static JSONObject u8GetVehicleInfo(String u8SIMnum,String account){
		JSONObject info = null;
		
		try {
			
			String u8encode_SIM= URLEncoder.encode(u8SIMnum,"UTF-8");
			String encode_account = URLEncoder.encode(account, "UTF-8");
			// The account argument is sent as the terminal parameter.
			String httpurl = httpurl_add + "SIM="+u8encode_SIM+"&terminal="+encode_account+"&sign=u8GetVehicleInfo";
			info = GetJsonString(httpurl);
			
		}catch(Exception e){
			
		}
		return info;
	}
	public static JSONObject u8SetVehicleInfo(String u8code,String webOwner,String u8linkMan1,String contact1,String u8linkMan2 ,String contact2){
		JSONObject info = null;
		
		try{ 
			String encode_u8code = URLEncoder.encode(u8code, "UTF-8");
			String encode_webOwner = URLEncoder.encode(webOwner, "UTF-8");
			String encode_u8linkMan1 = URLEncoder.encode(u8linkMan1, "UTF-8");
			String encode_contact1= URLEncoder.encode(contact1, "UTF-8");
			String encode_u8linkMan2= URLEncoder.encode(u8linkMan2, "UTF-8");
			String encode_contact2 = URLEncoder.encode(contact2, "UTF-8");
			// Each linkman is paired with its contact, linkman1 with contact1 and linkman2 with
			// contact2; a null in any of the six arguments stops the call before the request is
			// sent.
			String httpurl = httpurl_add + "ufcode="+encode_u8code+"&owner="+encode_webOwner+"&linkman1="+encode_u8linkMan1+"&contact1="+encode_contact1+"&linkman2="+encode_u8linkMan2+"&contact2="+encode_contact2+"&sign=u8SetVehicleInfo";
			info = GetJsonString(httpurl);
			
		}catch(Exception e){
			
		}
		
		return info;
	}
		 
	
}
