/*
 * Stand-in for the museum CMS and the other servers the app calls (config and media files,
 * events, highscore, ping and web pages). A small JDK HTTP server on http://localhost:8099/
 * that serves the data files under stubs/data/ (another folder with -Dstandin.data=DIR).
 * One createContext per endpoint. Start it from the project's root with:
 *   javac -d /tmp/srv stubs/server/java/standin/*.java && java -cp /tmp/srv standin.StandInServer
 * Tests call StandInServer.start() themselves.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StandInServer {

	public static final int PORT = 8099;
	private static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/data"));

	private static HttpServer server;
	// replaces the modDate of the served config when set (null = as in the file)
	private static volatile String modDate;
	private static volatile boolean configFails;
	// serves cms/config-<variant>.json for every stage when set (null = the stage's file)
	private static volatile String variant;
	private static volatile boolean termineFails;
	static volatile boolean highscoreFails;

	private StandInServer() {
	}

	/**
	 * Starts the server once; later calls do nothing.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		s.createContext("/cms/config", StandInServer::config);
		// the app's ResourceDownloader sends GET
		s.createContext("/cms/files/", ex -> file(ex, DATA.resolve("cms/files"), "/cms/files/"));
		s.createContext("/termine/", StandInServer::termine);
		// the bot counts only 204 as online, as a generate_204 check does
		s.createContext("/ping", ex -> send(ex, 204, "text/plain", new byte[0]));
		s.createContext("/oeffnungszeiten.html", ex -> file(ex, DATA, "/"));
		s.createContext("/share.html", ex -> file(ex, DATA, "/"));
		s.createContext("/highscore/", new HighscoreHandler());
		s.start();
		server = s;
	}

	/**
	 * Serves this modDate in the config of both stages instead of the file's (null = the file's).
	 */
	public static void setModDate(String date) {
		modDate = date;
	}

	/**
	 * While true, GET /cms/config answers 500.
	 */
	public static void setConfigFails(boolean fails) {
		configFails = fails;
	}

	/**
	 * Serves cms/config-NAME.json instead of the stage's config (null = the stage's).
	 */
	public static void setVariant(String name) {
		variant = name;
	}

	/**
	 * While true, GET /termine/ closes the connection without an answer.
	 */
	public static void setTermineFails(boolean fails) {
		termineFails = fails;
	}

	/**
	 * While true, /highscore/ closes the connection without an answer.
	 */
	public static void setHighscoreFails(boolean fails) {
		highscoreFails = fails;
	}

	/**
	 * GET /termine/feed.json and /termine/img/<name> : the events feed and its images.
	 */
	private static void termine(HttpExchange ex) throws IOException {
		if (termineFails) {
			ex.close();
			return;
		}
		file(ex, DATA.resolve("termine"), "/termine/");
	}

	/**
	 * GET /cms/config?stage=live|staging : the config JSON of that stage.
	 */
	private static void config(HttpExchange ex) throws IOException {
		if (configFails) {
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String query = ex.getRequestURI().getQuery();
		String stage = query != null && query.contains("stage=staging") ? "staging" : "live";
		if (variant != null) {
			stage = variant;
		}
		String json = new String(Files.readAllBytes(DATA.resolve("cms/config-" + stage + ".json")), StandardCharsets.UTF_8);
		String date = modDate;
		if (date != null) {
			// the top-level modDate is the first one in the file
			json = json.replaceFirst("\"modDate\"\\s*:\\s*\"[^\"]*\"", "\"modDate\": \"" + date + "\"");
		}
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Serves the file named by the path after prefix from dir, 404 if there is none.
	 */
	private static void file(HttpExchange ex, Path dir, String prefix) throws IOException {
		String name = ex.getRequestURI().getPath().substring(prefix.length());
		Path f = dir.resolve(name).normalize();
		if (name.isEmpty() || !f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in server on http://localhost:" + PORT + "/ (data: " + DATA.toAbsolutePath() + ")");
	}
}
