/* Part of the backend stand-in: a vehicle's track points (lonlat_all) and alarms (alarm_all) between
 * starttime and endtime, from data.json's "tracks" and "alarms". */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class HistoryAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.endsWith("/MMI/CORE") || sign == null) return null;
		switch (sign) {
		case "lonlat_all":
			return inRange(s, "tracks", "LonLat_All", q);
		case "alarm_all":
			return inRange(s, "alarms", "Alarm_All", q);
		default:
			return null;
		}
	}

	/** The vehicle's entries whose GPSTime lies in [starttime, endtime] (minutes, inclusive), in the
	 * data's order (kept by time); errcode "1" when there are none. */
	private static JSONObject inRange(StubServer s, String key, String field, Map<String, String> q)
			throws Exception {
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start, end;
		try {
			start = minutes.parse(q.get("starttime"));
			end = minutes.parse(q.get("endtime"));
		} catch (Exception e) {
			return StubServer.reply("1");
		}
		String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
		JSONArray all = id == null ? null : s.data.getJSONObject(key).optJSONArray(id);
		JSONArray found = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			Date t = seconds.parse(item.getString("GPSTime"));
			if (!t.before(start) && t.getTime() < end.getTime() + 60000) found.put(item);
		}
		if (found.length() == 0) return StubServer.reply("1");
		return StubServer.reply("0").put(field, found);
	}
}
