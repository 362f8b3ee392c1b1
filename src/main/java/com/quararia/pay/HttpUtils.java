/*
 * Performs a blocking GET and returns the body decoded as UTF-8, or null on any non-200 status,
 * timeout or exception. The connection is always disconnected in finally, even on early return.
 */
package com.quararia.pay;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	// GET请求, 返回响应内容, 失败返回null
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// 10 s each for connecting and reading, so a dead server makes a call fail within
			// bounded time.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Redirects that are not followed to a 200 and error codes both give null without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Copies the stream in 1 KB chunks until read returns -1 at end of stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.i("HttpUtils", e.toString());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
