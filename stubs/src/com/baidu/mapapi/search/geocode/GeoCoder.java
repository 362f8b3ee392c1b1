/* Stand-in for the Baidu search SDK's geocoder. Reverse geocoding asks the backend stand-in
 * (GET http://<swz.server>/geocoder/v2/?location=LAT,LNG&output=json, the nearest place in its data)
 * on a worker thread and answers the listener on the main thread: the address and its city, or
 * RESULT_NOT_FOUND when nothing is near, NETWORK_ERROR when the server cannot be reached. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private volatile boolean destroyed;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) return false;
		new Thread(new Runnable() {
			public void run() {
				final ReverseGeoCodeResult result = ask(option.location);
				main.post(new Runnable() {
					public void run() {
						if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}).start();
		return true;
	}

	private static ReverseGeoCodeResult ask(LatLng location) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		try {
			URL url = new URL("http://" + System.getProperty("swz.server", "api.map.baidu.com")
					+ "/geocoder/v2/?location=" + location.latitude + "," + location.longitude + "&output=json");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			JSONObject reply = new JSONObject(out.toString("UTF-8"));
			if (reply.getInt("status") != 0) {
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				return result;
			}
			JSONObject place = reply.getJSONObject("result");
			JSONObject parts = place.getJSONObject("addressComponent");
			// Only the formatted address and these five address parts are filled in, while the
			// SDK's reverse-geocoding result also carries the queried location and nearby points
			// of interest, which this stub leaves out.
			result.address = place.getString("formatted_address");
			result.detail = new ReverseGeoCodeResult.AddressComponent();
			result.detail.province = parts.optString("province");
			result.detail.city = parts.optString("city");
			result.detail.district = parts.optString("district");
			result.detail.street = parts.optString("street");
			result.detail.streetNumber = parts.optString("street_number");
			result.error = SearchResult.ERRORNO.NO_ERROR;
		} catch (Exception e) {
			result.error = SearchResult.ERRORNO.NETWORK_ERROR;
		}
		return result;
	}

	public void destroy() {
		destroyed = true;
	}
}
