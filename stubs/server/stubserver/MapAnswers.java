/* Part of the backend stand-in: the map services. Reverse geocoding (/geocoder/v2/, the nearest place of
 * "places" within 0.3 degrees), the weather forecast (/telematics/v3/weather, per city from "weather",
 * dated from today) and the weather icons it links to (/weather/icons/day|night/NAME.png). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

class MapAnswers implements StubServer.Answers {
	static final double NEAR = 0.3;
	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (path.startsWith("/geocoder/v2")) return geocode(s, q.get("location"));
		if (path.equals("/telematics/v3/weather")) return weather(s, q.get("location"));
		if (path.startsWith("/weather/icons/") && path.endsWith(".png")) return icon(s, path);
		return null;
	}

	private JSONObject geocode(StubServer s, String location) throws Exception {
		String[] ll = location == null ? new String[0] : location.split(",");
		if (ll.length != 2) return new JSONObject().put("status", 2).put("message", "Parameter Invalid");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		JSONArray places = s.data.getJSONArray("places");
		JSONObject best = null;
		double bestDistance = NEAR;
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			double d = Math.hypot(p.getDouble("lat") - lat, p.getDouble("lng") - lng);
			if (d <= bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		if (best == null) return new JSONObject().put("status", 1).put("message", "no place near");
		JSONObject parts = new JSONObject().put("province", best.getString("province"))
				.put("city", best.getString("city")).put("district", best.getString("district"))
				.put("street", best.getString("street")).put("street_number", best.getString("street_number"));
		String address = best.getString("province") + best.getString("city") + best.getString("district")
				+ best.getString("street") + best.getString("street_number");
		return new JSONObject().put("status", 0).put("result", new JSONObject()
				.put("location", new JSONObject().put("lat", lat).put("lng", lng))
				.put("formatted_address", address).put("addressComponent", parts));
	}

	private JSONObject weather(StubServer s, String city) throws Exception {
		Calendar day = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		JSONObject cities = s.data.getJSONObject("weather");
		JSONArray days = city == null ? null : cities.optJSONArray(city);
		if (days == null) return new JSONObject().put("error", -3).put("status", "-3").put("date", today);
		JSONArray data = new JSONArray();
		for (int i = 0; i < days.length(); i++) {
			JSONObject d = days.getJSONObject(i);
			String date = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
			if (i == 0)
				date += " " + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 (实时："
						+ d.getString("now") + "℃)";
			data.put(new JSONObject().put("date", date).put("weather", d.getString("weather"))
					.put("wind", d.getString("wind")).put("temperature", d.getString("temperature"))
					.put("dayPictureUrl", s.base() + "/weather/icons/day/" + d.getString("icon") + ".png")
					.put("nightPictureUrl", s.base() + "/weather/icons/night/" + d.getString("icon") + ".png"));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new JSONObject().put("error", 0).put("status", "success").put("date", today).put("results",
				new JSONArray().put(new JSONObject().put("currentCity", city).put("weather_data", data)));
	}

	private byte[] icon(StubServer s, String path) throws Exception {
		String[] parts = path.substring("/weather/icons/".length(), path.length() - ".png".length()).split("/");
		if (parts.length != 2) return null;
		String colour = s.data.getJSONObject("weather_icons").optString(parts[1], null);
		if (colour == null) return null;
		int rgb = Integer.parseInt(colour, 16);
		if (parts[0].equals("night")) rgb = (rgb >> 1) & 0x7F7F7F;
		return StubServer.png(rgb, 40, 40);
	}
}
