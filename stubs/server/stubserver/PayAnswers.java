/* Part of the backend stand-in: service packages (PayManager getpackage) and the three order servlets
 * (AlipayOrderServlet, UnifiedOrderServlet, unionappConsume). An order is taken only for a package of the
 * vehicle's own team at that package's price; it is stored in data.json's payOrders, unpaid. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

class PayAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		if (path.endsWith("/PayManager/CORE") && "getpackage".equals(sign)) {
			JSONArray list = s.data.getJSONObject("payPackages").optJSONArray(String.valueOf(q.get("vehTeamID")));
			if (list == null || list.length() == 0) return StubServer.reply("1");
			return StubServer.reply("0").put("packageList", list);
		}
		if (path.endsWith("/AndroidPay/AlipayOrderServlet")) {
			JSONObject order = order(s, "alipay", q, q.get("price"), BigDecimal.ONE);
			if (order == null) return StubServer.reply("1").put("msg", "订单信息错误");
			String info = "out_trade_no=\"" + order.getString("orderNo") + "\"&subject=\"" + q.get("subject")
					+ "\"&body=\"" + q.get("body") + "\"&total_fee=\"" + order.getString("amount") + "\"";
			return new JSONObject().put("payInfo", info + "&sign=\"" + md5(info) + "\"");
		}
		if (path.endsWith("/AndroidPay/UnifiedOrderServlet")) {
			JSONObject order = order(s, "wechat", q, q.get("total_fee"), BigDecimal.ONE);
			if (order == null) return StubServer.reply("1").put("msg", "订单信息错误");
			JSONObject r = new JSONObject().put("prepayid", "wx" + order.getString("orderNo"))
					.put("noncestr", md5(order.getString("orderNo") + q.get("trade_no")).substring(0, 16))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay");
			return r.put("sign", md5(r.toString()).toUpperCase());
		}
		if (path.endsWith("/AndroidPay/unionappConsume")) {
			JSONObject order = order(s, "unionpay", q, q.get("txnAmt"), new BigDecimal(100));
			if (order == null) return StubServer.reply("1");
			String tn = String.valueOf(q.get("txnTime")) + order.getString("orderNo").substring(1);
			order.put("tn", tn);
			return StubServer.reply("0").put("tn", tn);
		}
		return null;
	}

	/** Stores and returns a new unpaid order, or null when the vehicle, package or amount is not right.
	 * amount is in yuan times unit (1 for yuan, 100 for fen). */
	private static JSONObject order(StubServer s, String method, Map<String, String> q, String amount, BigDecimal unit)
			throws Exception {
		String id = AccountAnswers.findVehicle(s, q.get("objectid"), q.get("vehiclenum"));
		if (id == null || amount == null) return null;
		String team = AccountAnswers.vehicle(s, id).getString("vehTeamID");
		JSONArray list = s.data.getJSONObject("payPackages").optJSONArray(team);
		JSONObject pack = null;
		for (int i = 0; list != null && i < list.length(); i++)
			if (list.getJSONObject(i).getString("packageName").equals(q.get("productname")))
				pack = list.getJSONObject(i);
		if (pack == null) return null;
		try {
			if (new BigDecimal(amount).compareTo(new BigDecimal(pack.getString("price")).multiply(unit)) != 0)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		if (!s.data.has("payOrders")) s.data.put("payOrders", new JSONArray());
		JSONArray orders = s.data.getJSONArray("payOrders");
		JSONObject order = new JSONObject().put("orderNo", String.format("P%05d", orders.length() + 1))
				.put("method", method).put("objectID", id).put("packageName", pack.getString("packageName"))
				.put("amount", pack.getString("price")).put("status", "unpaid");
		orders.put(order);
		return order;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
