/* Part of the backend stand-in: remote vehicle commands (sign=control, sign=oil). That server commands
 * the vehicles; this stand-in only checks the car, records each command in data "commands" and acknowledges it. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

class ControlAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.endsWith("/MMI/CORE") || sign == null) return null;
		boolean ok;
		switch (sign) {
		case "control":
			ok = Arrays.asList("OPENDOOR", "CLOSEDOOR", "CHECK").contains(q.get("code"));
			break;
		case "oil":
			ok = "OIL".equals(q.get("code")) && Arrays.asList("开", "关").contains(q.get("flag"));
			break;
		default:
			return null;
		}
		if (!ok || !carMatches(s, q.get("car_id"), q.get("car_no"))) return new JSONObject().put("ret", "1");
		if (!s.data.has("commands")) s.data.put("commands", new JSONArray());
		s.data.getJSONArray("commands").put(new JSONObject().put("code", q.get("code"))
				.put("flag", q.containsKey("flag") ? q.get("flag") : "").put("car_id", q.get("car_id"))
				.put("car_no", q.get("car_no")));
		return new JSONObject().put("ret", "0");
	}

	/** True when a vehicle has that car_id and that plate. */
	static boolean carMatches(StubServer s, String carId, String carNo) throws Exception {
		JSONObject vehicles = s.data.getJSONObject("vehicles");
		for (Iterator<String> ids = vehicles.keys(); ids.hasNext();) {
			JSONObject car = vehicles.getJSONObject(ids.next());
			if (car.getString("car_id").equals(carId) && car.getString("VehicleNum").equals(carNo))
				return true;
		}
		return false;
	}
}
