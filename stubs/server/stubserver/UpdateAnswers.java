/* Part of the backend stand-in: the newest app version (newswzupdate) and its APK download. */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class UpdateAnswers implements StubServer.Answers {

	public Object answer(StubServer s, String path, String sign, Map<String, String> q) throws Exception {
		JSONObject update = s.data.getJSONObject("appupdate");
		if (path.endsWith("/Others/CORE") && "newswzupdate".equals(sign))
			return StubServer.reply("0").put("verName", update.getString("verName"))
					.put("verCode", update.getString("verCode")).put("content", update.getString("content"));
		if (path.equals("/download/apk/appupdate/" + update.getString("apk")))
			return apk(update);
		return null;
	}

	/** The download: a zip (as an APK is) naming the version it stands for. */
	static byte[] apk(JSONObject update) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Only version.txt goes in; with no manifest or signature, Android's package installer
			// rejects this file, unlike a real APK.
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((update.getString("verName") + " " + update.getString("verCode")).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
