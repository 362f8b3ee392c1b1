/* Part of the backend stand-in: accounts and vehicle records (newlogin, ChangePassword, info). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class AccountAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.endsWith("/MMI/CORE") || sign == null) return null;
		switch (sign) {
		case "newlogin": {
			JSONObject user = user(s, q.get("username"));
			if (user == null || !user.getString("password").equals(q.get("password")))
				return StubServer.reply("1");
			JSONObject r = StubServer.reply("0").put("userID", user.getString("userID"))
					.put("vehiclegroup", user.getString("vehiclegroup"));
			if (user.getString("vehiclegroup").equals("0")) {
				JSONObject car = vehicle(s, user.getString("objectID"));
				return r.put("objectID", user.getString("objectID")).put("carNum", car.getString("VehicleNum"))
						.put("vehType", car.getString("VehType"));
			}
			JSONArray groups = new JSONArray();
			JSONArray given = user.getJSONArray("groups");
			for (int i = 0; i < given.length(); i++) {
				JSONObject g = given.getJSONObject(i);
				JSONArray cars = new JSONArray();
				for (int j = 0; j < g.getJSONArray("cars").length(); j++) {
					String id = g.getJSONArray("cars").getString(j);
					JSONObject car = vehicle(s, id);
					cars.put(new JSONObject().put("objectID", id).put("carNum", car.getString("VehicleNum"))
							.put("car_owner_name", car.getString("car_owner_name")));
				}
				groups.put(new JSONObject().put("groupName", g.getString("groupName"))
						.put("groupID", g.getString("groupID")).put("carList", cars));
			}
			return r.put("groupList", groups);
		}
		case "ChangePassword": {
			JSONObject user = userById(s, q.get("usernum"));
			if (user == null || !user.getString("password").equals(q.get("password")))
				return StubServer.reply("1").put("msg", "原密码错误");
			user.put("password", q.get("password_new"));
			return StubServer.reply("0").put("msg", "修改成功");
		}
		case "info": {
			String id = findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			if (id == null) return StubServer.reply("1");
			JSONObject car = vehicle(s, id);
			JSONObject r = StubServer.reply("0").put("ObjectID", id);
			for (java.util.Iterator<String> keys = car.keys(); keys.hasNext();) {
				String key = keys.next();
				r.put(key, car.get(key));
			}
			return r;
		}
		default:
			return null;
		}
	}

	static JSONObject user(StubServer s, String username) throws Exception {
		JSONArray users = s.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("username").equals(username))
				return users.getJSONObject(i);
		return null;
	}

	static JSONObject userById(StubServer s, String userID) throws Exception {
		JSONArray users = s.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("userID").equals(userID)
					|| users.getJSONObject(i).getString("username").equals(userID))
				return users.getJSONObject(i);
		return null;
	}

	static JSONObject vehicle(StubServer s, String objectID) throws Exception {
		return s.data.getJSONObject("vehicles").optJSONObject(objectID);
	}

	/** The vehicle's objectID, found by its id or by its plate (callers send either). */
	static String findVehicle(StubServer s, String objectid, String vehiclenum) throws Exception {
		JSONObject vehicles = s.data.getJSONObject("vehicles");
		if (objectid != null && vehicles.has(objectid)) return objectid;
		for (java.util.Iterator<String> ids = vehicles.keys(); ids.hasNext();) {
			String id = ids.next();
			if (vehicles.getJSONObject(id).getString("VehicleNum").equals(vehiclenum))
				return id;
		}
		return null;
	}
}
