/*
 * Static helpers for the server's car-area and binding-area servlets. Each public method
 * concatenates its arguments into a query string on the servlet base URL. It sends the request
 * through getJsonString (GET) or postJsonString (POST) and returns the parsed JSONObject. Null
 * stands for every failure: thrown exceptions, a non-200 status, or a body that is not a JSON
 * object, so callers must check for it. Arguments are not URL-encoded; only braces, quotes and, in
 * setBindArea, the pipe character are percent-escaped.
 */
package com.common.funtion;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFenceInfo
{
	/**
	 * Host comes from the swz.server system property, with a built-in default; it is read once
	 * when the class loads.
	 */
	private static String httpurl_add = "http://"+System.getProperty("swz.server", "gps.tracker.example")+"/servlet/";

	// The server request function, get the returned JSONObject
	private static JSONObject getJsonString(String httpurl)
	{
		// Stays null when the body is not a JSON object, because the JSONException below is
		// swallowed.
		JSONObject result = null;
		String strResult;
		try
		{
			// request object.
			HttpGet httpRequest = new HttpGet(httpurl);
			// transmission client
			HttpClient httpclient = new DefaultHttpClient();
			// Return the response of the http request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Determine if the request response status code is 200, that is, server- > http return success
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// get http response
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else
			{
				System.out.println("else");
				// Any status other than 200 yields null without reading the body.
				return null;
			}
		} catch (Exception e)
		{
			System.out.println(e.toString());
			return null;
		}

		try
		{
			result = new JSONObject(strResult);
			System.out.println(result);
		} catch (JSONException e)
		{
		}
		return result;
	}

	/**
	 * delCarArea
	 * 
	 * @param userNum
	 * @param areaId
	 * @return
	 */
	public static JSONObject delCarArea(String userNum, String areaId)
	{

		JSONObject jsonObject = null;
		try {

			// Uses the same app_set_car_area servlet as setCarArea, but sends _id instead of area.
			String httpUrl = httpurl_add
					+ "app_set_car_area?key=YOUR_APP_KEY&userid=" + userNum
					+ "&_id=" + areaId;
			Log.i("测试httpUrl", httpUrl);
			jsonObject = getJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * delCarAreaBind
	 * 
	 * @param userNum
	 * @param areaBindId
	 * @return
	 */
	public static JSONObject delCarAreaBind(String userNum, String areaBindId)
	{

		JSONObject jsonObject = null;
		try {

			// The area_name parameter carries the areaBindId argument.
			String httpUrl = httpurl_add
					+ "app_remove_bounding_area?key=YOUR_APP_KEY&userid="
					+ userNum + "&area_name=" + areaBindId;
			Log.i("测试httpUrl", httpUrl);
			jsonObject = getJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * getCarArea
	 * @param userid
	 * @return
	 */
	public static JSONObject getCarArea(String userid)
	{

		JSONObject jsonObject = null;
		try
		{
			String httpUrl = httpurl_add	+ "app_get_car_area?key=YOUR_APP_KEY&userid=" + userid;
			Log.i("测试httpUrl", httpUrl);
			jsonObject = getJsonString(httpUrl);
		} catch (Exception e)
		{
		}
		return jsonObject;
	}

	/**
	 * setCarArea
	 * 
	 * @param userid
	 * @param carareaJson
	 * @return
	 */
	public static JSONObject setCarArea(String userid, String carareaJson)
	{
		JSONObject jsonObject = null;
		try
		{
			String httpUrl = httpurl_add + "app_set_car_area?key=YOUR_APP_KEY&userid=" + userid + "&area=" + carareaJson;
			System.out.println(httpUrl);
			// Escapes only the characters JSON adds, e.g. {"a":1} becomes %7B%22a%22:1%7D; spaces
			// or & inside the JSON are sent unchanged.
			httpUrl = httpUrl.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22");
			System.out.println(httpUrl);
			jsonObject = getJsonString(httpUrl);
		} catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return jsonObject;
	}

	/**
	 * getBindArea
	 * 
	 * @param userid
	 * @return
	 */
	public static JSONObject getBindArea(String userid)
	{

		JSONObject jsonObject = null;
		try
		{
			String httpUrl = httpurl_add	+ "app_get_bounding_areas?key=YOUR_APP_KEY&userid=" + userid;
			Log.i("测试httpUrl", httpUrl);
			jsonObject = getJsonString(httpUrl);
		} catch (Exception e)
		{
		}
		return jsonObject;
	}

	/**
	 * setBindArea
	 * 
	 * @param userid
	 * @param areaName
	 * @return
	 */
	public static JSONObject setBindArea(String userid, String areaName,String bt, String btmin, String et, String etmin,String type, String selcar,String selteam)
	{
		JSONObject jsonObject = null;
		try
		{
			String httpUrl = httpurl_add	+ "app_set_binding_area?key=YOUR_APP_KEY&userid=" + userid+ "&areaname=" + areaName + "&bt=" + bt + "&btmin=" + btmin + "&et=" + et 
					+ "&etmin=" + etmin + "&type=" + type + "&selcar=" + selcar + "&selteam=" + selteam;
			System.out.println(httpUrl);
			// The pipe character is escaped here as well, since the selcar and selteam values may
			// contain it.
			httpUrl = httpUrl.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22").replace("|", "%7C");
			System.out.println(httpUrl);
			// Sent as POST, but every parameter stays in the URL query; the request has no body.
			jsonObject = postJsonString(httpUrl);
		} catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return jsonObject;
	}

	// Get the corresponding JSONObject through the post method of the server
	private static JSONObject postJsonString(String httpurl)
	{
		// Same flow as getJsonString, but with an HttpPost that carries no entity.
		JSONObject result = null;
		String strResult;
		try
		{
			// request object.
			HttpPost httpRequest = new HttpPost(httpurl);
			// transmission client
			HttpClient httpclient = new DefaultHttpClient();
			// Return the response of the http request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Determine if the request response status code is 200, that is, server- > http return success
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// get http response
				strResult = EntityUtils.toString(httpResponse.getEntity());

			} else
			{
				System.out.println("else");
				return null;
			}
		} catch (Exception e)
		{
			System.out.println(e.toString());
			return null;
		}

		try
		{
			result = new JSONObject(strResult);
			System.out.println(result);
		} catch (JSONException e)
		{
		}
		return result;
	}
}
