/* Part of the backend stand-in: a vehicle's OBD readings (obd) and its driving score (getpoint). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class ObdAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.endsWith("/MMI/CORE") || sign == null) return null;
		switch (sign) {
		case "obd": {
			JSONObject obd = s.data.getJSONObject("obd").optJSONObject(String.valueOf(q.get("objectid")));
			if (obd == null) return StubServer.reply("1");
			JSONObject r = StubServer.reply("0");
			for (java.util.Iterator<String> keys = obd.keys(); keys.hasNext();) {
				String key = keys.next();
				r.put(key, obd.get(key));
			}
			return r;
		}
		case "getpoint": {
			String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			JSONObject drive = id == null ? null : s.data.getJSONObject("driving").optJSONObject(id);
			if (drive == null) return StubServer.reply("1");
			// The mileage is the OBD odometer when the vehicle reports one.
			JSONObject obd = s.data.getJSONObject("obd").optJSONObject(id);
			long mile = obd != null ? (long) obd.getDouble("total_mil") : drive.getLong("mile");
			int speed = drive.getInt("maxSpeed");
			int alarms = drive.getInt("alarms");
			String gps = drive.optString("gpstime", "");
			String loc = drive.getString("locate");
			JSONArray result = new JSONArray()
					.put(item(gps.isEmpty() ? 0 : 20, gps))
					.put(item(speed <= 120 ? 25 : Math.max(0, 25 - (speed - 120) / 4), String.valueOf(speed)))
					.put(item((int) Math.min(15, mile / 1000), String.valueOf(mile)))
					.put(item(Math.max(0, 30 - 5 * alarms), String.valueOf(alarms)))
					.put(item(loc.equals("1") ? 10 : 0, loc));
			return StubServer.reply("0").put("datetime", drive.getString("registered")).put("result", result);
		}
		default:
			return null;
		}
	}

	private static JSONObject item(int score, String value) throws Exception {
		return new JSONObject().put("score", score).put("value", value);
	}
}
