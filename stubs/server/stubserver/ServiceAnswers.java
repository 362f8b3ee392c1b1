/* Part of the backend stand-in: service records of a vehicle (Others/CORE): expenses (setcharge, getcharge),
 * maintenance, insurance and annual-inspection records (get/setmaintain, get/setinsurance,
 * get/setexamination) and the daily sign-in points (getbounds, setbounds). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class ServiceAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (!path.endsWith("/Others/CORE") || sign == null) return null;
		switch (sign) {
		case "setcharge": {
			String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			String type = q.get("type"), price = q.get("price"), time = q.get("updatetime");
			if (id == null || type == null || price == null || price.isEmpty() || time == null)
				return StubServer.reply("1");
			JSONArray list = perVehicle(s, "expenses").optJSONArray(id);
			if (list == null) {
				list = new JSONArray();
				perVehicle(s, "expenses").put(id, list);
			}
			list.put(new JSONObject().put("Type", type).put("Price", number(price)).put("UpdateTime", time)
					.put("Remark", q.get("remark") == null ? "" : q.get("remark")));
			return StubServer.reply("0");
		}
		case "getcharge": {
			String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			String month = q.get("datetime");
			if (id == null || month == null || month.isEmpty()) return StubServer.reply("1");
			JSONArray list = perVehicle(s, "expenses").optJSONArray(id);
			JSONArray inMonth = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++)
				if (list.getJSONObject(i).getString("UpdateTime").startsWith(month))
					inMonth.put(list.getJSONObject(i));
			return StubServer.reply("0").put("spendInMonth", inMonth);
		}
		case "getmaintain":
			return getRecord(s, q, "maintainRecords");
		case "getinsurance":
			return getRecord(s, q, "insuranceRecords");
		case "getexamination":
			return getRecord(s, q, "examinationRecords");
		case "setmaintain":
			return setRecord(s, q, "maintainRecords", "maintainTime", "intervalDays");
		case "setinsurance":
			return setRecord(s, q, "insuranceRecords", "insuranceTime", "intervalYears");
		case "setexamination":
			return setRecord(s, q, "examinationRecords", "examinationTime", "intervalYears");
		case "getbounds": {
			String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			if (id == null) return StubServer.reply("1");
			JSONObject b = perVehicle(s, "signInBounds").optJSONObject(id);
			if (b == null) b = new JSONObject();
			String month = new SimpleDateFormat("yyyy-MM").format(new Date());
			int monthBounds = 0;
			JSONArray signIns = b.optJSONArray("signIns");
			for (int i = 0; signIns != null && i < signIns.length(); i++)
				if (signIns.getJSONObject(i).getString("date").startsWith(month))
					monthBounds += signIns.getJSONObject(i).getInt("inputPoint");
			return StubServer.reply("0").put("inputPoint", b.optInt("inputPoint", 0))
					.put("totalPoint", b.optInt("totalPoint", 0)).put("serialDay", b.optInt("serialDay", 0))
					.put("updateTime", b.optString("updateTime", "")).put("monthBounds", monthBounds);
		}
		case "setbounds": {
			String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
			String date = q.get("updatetime");
			int input, total, serial;
			try {
				input = Integer.parseInt(q.get("inputPoint"));
				total = Integer.parseInt(q.get("totalPoint"));
				serial = Integer.parseInt(q.get("serialDay"));
			} catch (Exception e) {
				return StubServer.reply("1");
			}
			if (id == null || date == null || date.isEmpty()) return StubServer.reply("1");
			JSONObject b = perVehicle(s, "signInBounds").optJSONObject(id);
			if (b == null) {
				b = new JSONObject().put("signIns", new JSONArray());
				perVehicle(s, "signInBounds").put(id, b);
			}
			b.put("inputPoint", input).put("totalPoint", total).put("serialDay", serial).put("updateTime", date);
			b.getJSONArray("signIns").put(new JSONObject().put("date", date).put("inputPoint", input));
			return StubServer.reply("0");
		}
		default:
			return null;
		}
	}

	/** The record kept for the vehicle, or errcode "1" when there is none (or no such vehicle). */
	private static JSONObject getRecord(StubServer s, Map<String, String> q, String key) throws Exception {
		String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
		JSONObject record = id == null ? null : perVehicle(s, key).optJSONObject(id);
		if (record == null) return StubServer.reply("1");
		JSONObject r = StubServer.reply("0");
		for (java.util.Iterator<String> keys = record.keys(); keys.hasNext();) {
			String k = keys.next();
			r.put(k, record.get(k));
		}
		return r;
	}

	/** Replaces the vehicle's record with the time and interval sent; the interval must be a whole number. */
	private static JSONObject setRecord(StubServer s, Map<String, String> q, String key, String timeKey,
			String intervalKey) throws Exception {
		String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
		String time = q.get(timeKey);
		int interval;
		try {
			interval = Integer.parseInt(q.get(intervalKey).trim());
		} catch (Exception e) {
			return StubServer.reply("1");
		}
		if (id == null || time == null || time.isEmpty()) return StubServer.reply("1");
		// kept as a datetime column keeps it, with seconds: the personal tab reads "yyyy-MM-dd HH:mm:ss"
		if (time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) time += ":00";
		perVehicle(s, key).put(id, new JSONObject().put(timeKey, time).put(intervalKey, interval));
		return StubServer.reply("0");
	}

	/** The data's top-level object keyed by vehicle id, made empty when the data has none. */
	private static JSONObject perVehicle(StubServer s, String key) throws Exception {
		JSONObject o = s.data.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			s.data.put(key, o);
		}
		return o;
	}

	/** A price as a number when it reads as one, else the text as sent. */
	private static Object number(String price) {
		try {
			double d = Double.parseDouble(price);
			return d == Math.rint(d) ? (Object) (long) d : (Object) d;
		} catch (NumberFormatException e) {
			return price;
		}
	}
}
