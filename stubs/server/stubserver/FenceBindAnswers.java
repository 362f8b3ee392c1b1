/* Part of the backend stand-in: fence-to-vehicle bindings (app_get_bounding_areas, app_set_binding_area,
 * app_remove_bounding_area). Bindings live in data "fencebinds", keyed by userID; each row keeps the
 * car and team lists in the "|id,name" form the app sends. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class FenceBindAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.startsWith("/servlet/")) return null;
		String action = path.substring("/servlet/".length());
		switch (action) {
		case "app_get_bounding_areas": {
			JSONArray rows = new JSONArray();
			JSONArray stored = binds(s, q.get("userid"));
			for (int i = 0; i < stored.length(); i++) {
				JSONObject b = stored.getJSONObject(i);
				rows.put(new JSONObject().put("area_name", b.getString("area_name"))
						.put("selcar", names(b.getString("selcar"))).put("selteam", names(b.getString("selteam")))
						.put("bt", b.getString("bt")).put("btmin", b.getString("btmin"))
						.put("et", b.getString("et")).put("etmin", b.getString("etmin"))
						.put("type", b.getString("type")));
			}
			return new JSONObject().put("total", String.valueOf(rows.length())).put("rows", rows);
		}
		case "app_set_binding_area": {
			String user = q.get("userid");
			String area = q.get("areaname");
			if (AccountAnswers.userById(s, user) == null || area == null || area.isEmpty())
				return new JSONObject().put("ret", "1");
			JSONObject row = new JSONObject().put("area_name", area);
			for (String key : new String[] { "bt", "btmin", "et", "etmin", "type", "selcar", "selteam" })
				row.put(key, q.containsKey(key) ? q.get(key) : "");
			remove(s, user, area);
			binds(s, user).put(row);
			return new JSONObject().put("ret", "0");
		}
		case "app_remove_bounding_area":
			return new JSONObject().put("ret", remove(s, q.get("userid"), q.get("area_name")) ? "0" : "1");
		default:
			return null;
		}
	}

	/** The user's stored bindings (created empty on first use). */
	static JSONArray binds(StubServer s, String userID) throws Exception {
		if (!s.data.has("fencebinds")) s.data.put("fencebinds", new JSONObject());
		JSONObject all = s.data.getJSONObject("fencebinds");
		if (!all.has(String.valueOf(userID))) all.put(String.valueOf(userID), new JSONArray());
		return all.getJSONArray(String.valueOf(userID));
	}

	/** Removes the user's binding of that fence; false when there was none. */
	static boolean remove(StubServer s, String userID, String area) throws Exception {
		JSONArray list = binds(s, userID);
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("area_name").equals(area)) {
				list.remove(i);
				return true;
			}
		return false;
	}

	/** "|V1,苏A1|V2,苏A2" gives "苏A1,苏A2": the names the app splits on commas. */
	static String names(String sel) {
		StringBuilder out = new StringBuilder();
		for (String part : sel.split("\\|")) {
			if (part.isEmpty()) continue;
			if (out.length() > 0) out.append(",");
			out.append(part.substring(part.indexOf(',') + 1));
		}
		return out.toString();
	}
}
