/*
 * Requests reminder data for a vehicle frame code from a separate endpoint that expects a signed
 * request. getInfo stamps the current time, signs it with toSHA1 and sends the request through
 * GetJsonString. The result is null on any failure.
 */
package com.common.funtion;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PandingJason {
	/**
	 * Uses its own default host and port when swz.server is unset, and is read once when the class
	 * loads.
	 */
	private static String httpurl_add="http://"+System.getProperty("swz.server", "remind.example:7070")+"/i4sCar/getRemindByFrameCode.action?";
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
				System.out.println(strResult);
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
		public static JSONObject getInfo(String frameCode){
			JSONObject info = null;

			try {
				// Milliseconds since the epoch as decimal text; the same string is both signed and
				// sent, so the two stay equal.
				long nowtime = System.currentTimeMillis();
				String totimestamp=String.valueOf(nowtime);

				String tokey="YOUR_KEY";
				// token goes into the signature only and is never put in the URL; tokey is both
				// signed and sent.
				String token="YOUR_TOKEN"; 

				// request signature: SHA-1 of timestamp + key + token
				String tosign = toSHA1(totimestamp+tokey+token);
				

				String encode_frameCode= URLEncoder.encode(frameCode,"UTF-8");
				// type is always sent as 0.
				String encode_type = URLEncoder.encode("0", "UTF-8");
				String encode_timestamp = URLEncoder.encode(totimestamp, "UTF-8");
				String encode_tokey= URLEncoder.encode(tokey,"UTF-8");
				String encode_tosign = URLEncoder.encode(tosign, "UTF-8");
				String httpurl = httpurl_add + "framecode="+encode_frameCode+"&type="+encode_type+"&timestamp="+encode_timestamp+"&key="+
				encode_tokey+"&sign="+encode_tosign;
				System.out.println(httpurl);
				info = GetJsonString(httpurl);
				
			}catch(Exception e){
				
			}
			
			
			return info;
		}

		private static String toSHA1(String getstring) {
			try {
				  MessageDigest mDigest =  MessageDigest.getInstance("SHA-1");
				  // getBytes uses the platform default charset.
				  byte[] result = mDigest.digest(getstring.getBytes());
				  StringBuffer sb = new StringBuffer();
				  for (int i = 0; i < result.length; i++) {
				   int temp_num = result[i]&0xff;
				   String shaHex = Integer.toHexString(temp_num);
				   // Pads single-digit bytes: 0x0A gives "a", then "0a", so every byte yields two
				   // hex digits and the full digest is 40 characters.
				   if(shaHex.length() <2)
					    sb.append(0);
				   sb.append(shaHex);
				  }
				  // Uppercased, so 0x0A ends up as "0A".
				  return sb.toString().toUpperCase();
				 } catch (NoSuchAlgorithmException e) {
				  e.printStackTrace();
				 }
				 // Reached only when SHA-1 is unavailable.
				 return "";
			
		}
}
