/* Part of the backend stand-in: the welcome images (getlogo, and the images themselves) and a
 * vehicle's newest position (lonlat_last). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class StartAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (path.startsWith("/MessageManager/logo/")) {
			// /MessageManager/logo/<logoType>/<index>.png: one colour from data "logos"
			String[] parts = path.substring("/MessageManager/logo/".length()).split("/");
			JSONArray colours = s.data.getJSONObject("logos").optJSONArray(parts[0]);
			int index = Integer.parseInt(parts[1].replace(".png", ""));
			if (colours == null || index >= colours.length()) return null;
			return StubServer.png(Integer.parseInt(colours.getString(index), 16), 360, 640);
		}
		if (path.endsWith("/MessageManager/CORE") && "getlogo".equals(sign)) {
			JSONArray colours = s.data.getJSONObject("logos").optJSONArray(q.get("logoType"));
			JSONArray url = new JSONArray();
			for (int i = 0; colours != null && i < colours.length(); i++)
				url.put(new JSONObject().put("logoUrl", s.base() + "/MessageManager/logo/" + q.get("logoType") + "/" + i + ".png"));
			return new JSONObject().put("url", url);
		}
		if (path.endsWith("/MMI/CORE") && "lonlat_last".equals(sign)) {
			String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			if (id == null) return StubServer.reply("1");
			JSONObject car = AccountAnswers.vehicle(s, id);
			JSONObject last = newest(s, id);
			if (last == null) {
				// no track yet: the position kept in the vehicle's record
				if (!car.has("Lon")) return StubServer.reply("1").put("VehType", car.getString("VehType"));
				last = new JSONObject().put("GPSTime", "").put("RcvTime", "").put("Lon", car.getString("Lon"))
						.put("Lat", car.getString("Lat")).put("Speed", "0").put("Direct", "0").put("Mileage", "0");
			}
			JSONObject r = StubServer.reply("0").put("VehType", car.getString("VehType"));
			for (String key : new String[] { "RcvTime", "GPSTime", "Lon", "Lat", "Speed", "Direct", "Mileage" })
				r.put(key, last.optString(key, ""));
			return r;
		}
		return null;
	}

	/** The point with the latest GPSTime among the vehicle's recorded track points ("tracks"), if any. */
	static JSONObject newest(StubServer s, String id) throws Exception {
		JSONObject tracks = s.data.optJSONObject("tracks");
		JSONArray points = tracks == null ? null : tracks.optJSONArray(id);
		JSONObject last = null;
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONObject p = points.getJSONObject(i);
			if (last == null || p.getString("GPSTime").compareTo(last.getString("GPSTime")) >= 0)
				last = p;
		}
		return last;
	}
}
