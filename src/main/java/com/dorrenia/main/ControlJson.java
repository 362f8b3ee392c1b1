/*
 * Builds GET requests for remote vehicle commands and returns the server's JSON reply. Each
 * command appends URL-encoded parameters and a sign value to a shared base URL, then goes through
 * GetJsonString, which turns a missing or unparsable reply into null. Calls block on the network
 * through HttpUtils.doGet, so they belong on a worker thread.
 */
package com.dorrenia.main;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.pay.HttpUtils;

/**
 * Sends remote-control commands for a vehicle to the app's server. The reply's "ret" is "0" when
 * the command was sent; null means no answer.
 */
public class ControlJson {
	/**
	 * Host comes from the system property swz.server when set, otherwise the built-in default.
	 */
	private static String httpurl_add = "http://" + System.getProperty("swz.server", "203.0.113.20") + "/MMI/CORE?";

	/**
	 * Null both when HttpUtils gives no body and when the body is not a JSON object.
	 */
	private static JSONObject GetJsonString(String httpurl) {
		String result = HttpUtils.doGet(httpurl);
		if (result == null) return null;
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
	}

	// 开门、关门、点名：code 为 OPENDOOR、CLOSEDOOR、CHECK
	public static JSONObject Control(String code, String car_id, String car_no) {
		JSONObject jsonObject = null;
		try {
			// Encoding each value keeps spaces, '&' and non-ASCII text from breaking the query;
			// sign=control tells this request apart from the oil one.
			String httpUrl = httpurl_add + "code=" + URLEncoder.encode(code, "UTF-8") + "&car_id="
					+ URLEncoder.encode(car_id, "UTF-8") + "&car_no=" + URLEncoder.encode(car_no, "UTF-8")
					+ "&sign=control";
			jsonObject = GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	// 开油门、断油门：code 为 OIL，flag 为 开 或 关
	public static JSONObject OIL(String flag, String code, String car_id, String car_no) {
		JSONObject jsonObject = null;
		try {
			// Same URL shape as Control plus a flag parameter, with sign=oil.
			String httpUrl = httpurl_add + "flag=" + URLEncoder.encode(flag, "UTF-8") + "&code="
					+ URLEncoder.encode(code, "UTF-8") + "&car_id=" + URLEncoder.encode(car_id, "UTF-8")
					+ "&car_no=" + URLEncoder.encode(car_no, "UTF-8") + "&sign=oil";
			jsonObject = GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}
}
