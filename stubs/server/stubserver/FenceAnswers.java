/* Part of the backend stand-in: the fence servlets' areas. app_get_car_area lists the user's areas from
 * "car_areas" (keyed by userid); app_set_car_area stores a new area given as JSON in "area", or deletes
 * the user's area named by "_id". */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

class FenceAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.startsWith("/servlet/")) return null;
		String action = path.substring("/servlet/".length());
		if (action.equals("app_get_car_area")) {
			JSONArray areas = areas(s, q.get("userid"), false);
			return new JSONObject().put("ret", "0").put("area", areas == null ? new JSONArray() : areas);
		}
		if (!action.equals("app_set_car_area")) return null;
		String user = q.get("userid");
		if (user == null || user.isEmpty()) return new JSONObject().put("ret", "1");
		if (q.containsKey("_id")) {
			JSONArray areas = areas(s, user, false);
			for (int i = 0; areas != null && i < areas.length(); i++) {
				if (areas.getJSONObject(i).getString("_id").equals(q.get("_id"))) {
					areas.remove(i);
					return new JSONObject().put("ret", "0");
				}
			}
			return new JSONObject().put("ret", "1");
		}
		JSONObject given = new JSONObject(q.get("area"));
		String name = given.optString("area_name").trim();
		JSONArray points = given.optJSONArray("pos_list");
		if (name.isEmpty() || points == null || points.length() < 3) return new JSONObject().put("ret", "1");
		JSONObject area = new JSONObject().put("_id", "A" + nextId(s)).put("area_name", name)
				.put("mode", given.optString("mode", "area")).put("pos_list", points);
		areas(s, user, true).put(area);
		return new JSONObject().put("ret", "0");
	}

	private static JSONArray areas(StubServer s, String user, boolean create) throws Exception {
		JSONObject all = s.data.getJSONObject("car_areas");
		if (user == null) return null;
		if (!all.has(user) && create) all.put(user, new JSONArray());
		return all.optJSONArray(user);
	}

	private static int nextId(StubServer s) throws Exception {
		int max = 0;
		JSONObject all = s.data.getJSONObject("car_areas");
		for (Iterator<String> users = all.keys(); users.hasNext();) {
			JSONArray areas = all.getJSONArray(users.next());
			for (int i = 0; i < areas.length(); i++)
				max = Math.max(max, Integer.parseInt(areas.getJSONObject(i).getString("_id").substring(1)));
		}
		return max + 1;
	}
}
