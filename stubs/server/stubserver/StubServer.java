/* Stand-in for the app's backend servers (MMI, Others, MessageManager, u8inf, PayManager, AndroidPay,
 * the fence servlets, the weather service, the APK download and the images): one small HTTP server that
 * answers every path the app calls from stubs/server/data.json and from what earlier requests stored.
 * Run alone: java stubserver.StubServer HOST PORT DATAFILE. Tests call StubServer.shared(). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

	/** One area of answers: returns a JSONObject or byte[] reply, or null when the request is not its own. */
	public interface Answers {
		Object answer(StubServer server, String path, String sign, Map<String, String> query) throws Exception;
	}

	/** Every area of answers, asked in this order until one replies. */
	static final Answers[] AREAS = {
		new AccountAnswers(),
		new PayAnswers(),
		new MapAnswers(),
		new FenceAnswers(),
		new ServiceAnswers(),
		new HistoryAnswers(),
		new ObdAnswers(),
		new UpdateAnswers(),
		new FenceBindAnswers(),
		new ControlAnswers(),
		new StartAnswers(),
		new RegisterAnswers(),
	};

	private static StubServer shared;

	public final JSONObject data;
	/**
	 * Every request as "path?query" (then a space and the body of a form POST), in order, so that a
	 * test can read what the app sent.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Replies that a test sets, by sign (or path where there is none), in place of the computed answer. */
	public final Map<String, Object> override = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
	private HttpServer http;

	public StubServer(String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	/** The server that tests share: started once, on a free port of 127.0.0.1, and named by swz.server. */
	public static synchronized StubServer shared() {
		if (shared == null) {
			try {
				shared = new StubServer("stubs/server/data.json");
				int port = shared.start("127.0.0.1", 0);
				System.setProperty("swz.server", "127.0.0.1:" + port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return shared;
	}

	public int start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// a value that is not URL-encoded is kept as it came
			}
			query.put(key, value);
		}
		return query;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String raw = exchange.getRequestURI().getRawQuery();
		String form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
		requests.add(path + (raw == null ? "" : "?" + raw) + (form == null ? "" : " " + form));
		Map<String, String> query = parseQuery(raw);
		if (form != null) query.putAll(parseQuery(form));
		Object reply = null;
		try {
			reply = override.get(query.containsKey("sign") ? query.get("sign") : path);
			if (reply == null) synchronized (this) {
				for (Answers area : AREAS) {
					reply = area.answer(this, path, query.get("sign"), query);
					if (reply != null) break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] body;
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		} else if (reply instanceof byte[]) {
			body = (byte[]) reply;
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The base URL under which this server is reached, for the image and download links it hands out. */
	public String base() {
		return "http://" + System.getProperty("swz.server", "127.0.0.1");
	}

	/** A plain one-colour PNG, for the images the app loads (welcome pages, weather icons). */
	public static byte[] png(int rgb, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, new Color(rgb).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static JSONObject reply(String errcode) throws Exception {
		return new JSONObject().put("errcode", errcode);
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		StubServer server = new StubServer(args.length > 2 ? args[2] : "stubs/server/data.json");
		port = server.start(host, port);
		System.setProperty("swz.server", host + ":" + port);
		System.out.println("stand-in server on " + host + ":" + port);
	}
}
