/* Part of the backend stand-in: registration (regcheck, register on MMI/CORE) and the devices'
 * u8 records (u8GetVehicleInfo, u8SetVehicleInfo on u8inf/CORE), from data.json's "terminals".
 * A terminal is registered once some vehicle carries its SIM; register adds that vehicle and its user. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

class RegisterAnswers implements StubServer.Answers {

	private static final String[] CONTACTS = { "owner", "linkman1", "contact1", "linkman2", "contact2" };

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (sign == null) return null;
		if (path.endsWith("/MMI/CORE")) {
			switch (sign) {
			case "regcheck": {
				JSONObject t = terminal(s, q.get("SIM"), q.get("terminal"));
				if (t == null) return StubServer.reply("1").put("msg", "SIM卡号或终端号错误");
				if (registered(s, t)) return StubServer.reply("1").put("msg", "该终端已注册");
				return StubServer.reply("0").put("Vehiclenum", t.getString("VehicleNum"));
			}
			case "register": {
				String username = q.get("username");
				if (username == null || username.trim().isEmpty() || AccountAnswers.user(s, username) != null)
					return StubServer.reply("1").put("msg", "用户名已存在");
				JSONObject t = terminal(s, q.get("SIM"), q.get("terminal"));
				if (t == null) return StubServer.reply("1").put("msg", "SIM卡号或终端号错误");
				if (registered(s, t)) return StubServer.reply("1").put("msg", "该终端已注册");
				JSONObject vehicles = s.data.getJSONObject("vehicles");
				int next = 1001 + vehicles.length();
				while (vehicles.has("V" + next)) next++;
				String objectID = "V" + next;
				JSONObject car = new JSONObject(t.getJSONObject("vehicle").toString())
						.put("VehicleNum", t.getString("VehicleNum")).put("SIM", t.getString("SIM"))
						.put("car_owner_name", q.get("owner")).put("AlldayContacter", q.get("linkman1"))
						.put("AlldayTel", q.get("contact1"));
				vehicles.put(objectID, car);
				JSONArray users = s.data.getJSONArray("users");
				int user = 1001 + users.length();
				while (AccountAnswers.userById(s, "U" + user) != null) user++;
				users.put(new JSONObject().put("username", username).put("password", q.get("password"))
						.put("userID", "U" + user).put("vehiclegroup", "0")
						.put("objectID", objectID));
				return StubServer.reply("0").put("msg", "注册成功");
			}
			default:
				return null;
			}
		}
		if (path.endsWith("/u8inf/CORE")) {
			switch (sign) {
			case "u8GetVehicleInfo": {
				JSONObject t = terminal(s, q.get("SIM"), q.get("terminal"));
				if (t == null) return StubServer.reply("1").put("msg", "无此设备");
				return StubServer.reply("0").put("ufcode", t.getString("ufcode"))
						.put("vehiclenum", t.getString("VehicleNum"));
			}
			case "u8SetVehicleInfo": {
				JSONObject t = byUfcode(s, q.get("ufcode"));
				if (t == null) return StubServer.reply("1").put("msg", "无此设备");
				for (String key : CONTACTS)
					t.getJSONObject("u8").put(key, q.get(key) == null ? "" : q.get(key));
				return StubServer.reply("0").put("msg", "更新成功");
			}
			default:
				return null;
			}
		}
		return null;
	}

	static JSONObject terminal(StubServer s, String sim, String terminal) throws Exception {
		JSONArray terminals = s.data.getJSONArray("terminals");
		for (int i = 0; i < terminals.length(); i++) {
			JSONObject t = terminals.getJSONObject(i);
			if (t.getString("SIM").equals(sim) && t.getString("terminal").equals(terminal)) return t;
		}
		return null;
	}

	static JSONObject byUfcode(StubServer s, String ufcode) throws Exception {
		JSONArray terminals = s.data.getJSONArray("terminals");
		for (int i = 0; i < terminals.length(); i++)
			if (terminals.getJSONObject(i).getString("ufcode").equals(ufcode)) return terminals.getJSONObject(i);
		return null;
	}

	static boolean registered(StubServer s, JSONObject t) throws Exception {
		JSONObject vehicles = s.data.getJSONObject("vehicles");
		for (Iterator<String> ids = vehicles.keys(); ids.hasNext();)
			if (vehicles.getJSONObject(ids.next()).optString("SIM").equals(t.getString("SIM"))) return true;
		return false;
	}
}
