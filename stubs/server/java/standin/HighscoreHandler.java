/*
 * Stand-in for the museum's highscore server, the /highscore/ endpoint of StandInServer
 * (string url_highscore = http://localhost:8099/highscore/). It keeps the posted scores in memory
 * and their photos in a temp folder:
 *   POST multipart (HighscorePostAsync): parts id, task=upload, json (base64 JSON of the score),
 *        user, and optional image + fileName; stores the score and the photo
 *   POST form user=... (HighscoreLoadAsync) to /highscore/?id=LIST: the scores of that list, ranked
 *        by points, then newest first, as {"data":{"imagesBaseUrl":..,"highscores":[..]}}
 *   GET  /highscore/images/NAME: a stored photo
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HighscoreHandler implements HttpHandler {

	private static final String IMAGES = "/highscore/images/";

	// {id, name, points, timeStamp, imageFile}
	private final List<String[]> highscores = new ArrayList<>();
	private final Path images;

	HighscoreHandler() throws IOException {
		images = Files.createTempDirectory("highscore");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (StandInServer.highscoreFails) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(IMAGES)) {
			Path f = images.resolve(Paths.get(path.substring(IMAGES.length())).getFileName().toString());
			if (Files.isRegularFile(f)) {
				send(ex, 200, "image/jpeg", Files.readAllBytes(f));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
			String json = new String(Base64.getMimeDecoder().decode(parts.get("json")), StandardCharsets.UTF_8);
			String image = "";
			if (parts.containsKey("image")) {
				image = Paths.get(new String(parts.get("fileName"), StandardCharsets.UTF_8)).getFileName().toString();
				Files.write(images.resolve(image), parts.get("image"));
			}
			synchronized (highscores) {
				highscores.add(new String[] {new String(parts.get("id"), StandardCharsets.UTF_8),
						field(json, "name"), field(json, "points"), field(json, "timeStamp"), image});
			}
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String query = ex.getRequestURI().getQuery();
		String id = query != null && query.startsWith("id=") ? query.substring(3) : null;
		List<String[]> list = new ArrayList<>();
		synchronized (highscores) {
			for (String[] h : highscores) {
				if (id == null || id.equals(h[0])) {
					list.add(h);
				}
			}
		}
		list.sort(Comparator.comparingLong((String[] h) -> Long.parseLong(h[2])).thenComparingLong(h -> Long.parseLong(h[3])).reversed());
		StringBuilder out = new StringBuilder("{\"data\":{\"imagesBaseUrl\":\"http://localhost:" + StandInServer.PORT
				+ "/highscore/images\",\"highscores\":[");
		for (String[] h : list) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append(String.format(
					"{\"name\":\"%s\",\"points\":\"%s\",\"timeStamp\":\"%s\",\"imageFile\":\"%s\"}", h[1], h[2], h[3], h[4]));
		}
		send(ex, 200, "application/json; charset=utf-8", out.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The parts of a multipart/form-data body by their name.
	 */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		// ISO-8859-1 keeps every byte, so a photo comes back unchanged
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	/**
	 * The string value of a field of flat JSON, left JSON-escaped for the reply ("" if absent).
	 */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
