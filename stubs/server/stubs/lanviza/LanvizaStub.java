package stubs.lanviza;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the recording library's backend, the service behind SessionController's endpoint
 * (https://api.lanviza.com/services/ unless setEndpoint says otherwise). It is a small HTTPS server
 * on 127.0.0.1 with the self-signed certificate in stubs/lanviza/stub.p12, which tests and runs
 * trust through -Djavax.net.ssl.trustStore. It keeps apps by token and the sessions it started,
 * and answers from that state and the request. Every call is a POST under /services/:
 * <ul>
 * <li>start (form): unknown token → fail 107; app moved → fail 122 with the endpoint to store;
 * newer version and no skipUpdate → fail 101 with version and url; recording off → fail 104 with
 * the features; else ok with a new session token, this server as endpointAddress, sessionUrl,
 * features, and backgroundTimeUntilStopSession and the tester's credentials when set.</li>
 * <li>events?sessionToken= (JSON array): stored for that session; unknown session → 404.</li>
 * <li>recorded?sessionToken=: what the session recorded, {"start": form, "events": [...]}.</li>
 * <li>distribution (form): unknown token → fail 107; else ok with enabled, and a message when the
 * app is not distributed.</li>
 * <li>feedback (form or multipart): kept for the session its sessionToken names, else for the app
 * its token names; neither known → 404.</li>
 * <li>screenshots (form: sessionToken, time, image in Base64): stored for that session; unknown
 * session → 404.</li>
 * <li>crashes (form): a crash report's fields, sent at once or later from a pending file.</li>
 * </ul>
 * Outside /services/, GET /builds/name serves a build file given with serveBuild.
 * Later endpoints are added with handle(path, endpoint).
 */
public class LanvizaStub {

	public static final String KEYSTORE = "stubs/lanviza/stub.p12";

	private static final char[] PASSWORD = "lanviza-stub".toCharArray();

	/**
	 * An app the stub knows.
	 */
	public static class App {

		/**
		 * Comma-separated, as the library parses them.
		 */
		public String features = "";

		/**
		 * A version code above the app's makes the start offer an update; 0 for none.
		 */
		public long latestVersion;

		public String updateUrl;

		/**
		 * The endpoint the app is moved to, or null.
		 */
		public String redirect;

		/**
		 * In ms; null leaves the library's own.
		 */
		public Integer backgroundTimeout;

		public boolean recording = true;

		/**
		 * False stops the app's builds for every device and tester.
		 */
		public boolean distributed = true;

		/**
		 * The tester the app's sessions run for (sent as credentials with the secret), or null.
		 */
		public Integer testerId;

		public String testerSecret;
	}

	/**
	 * One session the stub started: the start request's parameters and every event it received.
	 */
	public static class Recorded {

		public final String token;

		public final Map<String, String> start;

		public final List<JSONObject> events = new CopyOnWriteArrayList<>();

		Recorded(String token, Map<String, String> start) {
			this.token = token;
			this.start = start;
		}

		/**
		 * The data of each received event of this type, in order.
		 */
		public List<JSONObject> events(int type) {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject event : events) {
				if (event.optInt("type") == type) {
					found.add(event.optJSONObject("data"));
				}
			}
			return found;
		}
	}

	/**
	 * One request: its query and form parameters, and its body.
	 */
	public static class Request {

		public final Map<String, String> params = new LinkedHashMap<>();

		public final byte[] body;

		public final String contentType;

		Request(String query, byte[] body, String contentType) {
			this.body = body;
			this.contentType = contentType;
			parse(query);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(text());
			}
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		private void parse(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
			}
		}

		private static String decode(String text) {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Answers one request; null means not found.
	 */
	public interface Endpoint {

		JSONObject answer(Request request) throws Exception;
	}

	private final Map<String, App> apps = new ConcurrentHashMap<>();

	private final Map<String, Recorded> sessions = new ConcurrentHashMap<>();

	private final List<Recorded> started = new CopyOnWriteArrayList<>();

	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

	private HttpsServer server;

	public LanvizaStub() {
		handle("start", this::start);
		handle("events", this::events);
		handle("recorded", this::recorded);
		handle("distribution", this::distribution);
		handle("feedback", this::feedback);
		handle("screenshots", this::storeScreenshot);
		handle("crashes", this::crash);
	}

	public App addApp(String token) {
		App app = new App();
		apps.put(token, app);
		return app;
	}

	public void handle(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/**
	 * The sessions started for this app token, oldest first.
	 */
	public List<Recorded> sessions(String appToken) {
		List<Recorded> found = new ArrayList<>();
		for (Recorded session : started) {
			if (appToken.equals(session.start.get("token"))) {
				found.add(session);
			}
		}
		return found;
	}

	public Recorded session(String sessionToken) {
		return sessionToken == null ? null : sessions.get(sessionToken);
	}

	/**
	 * Listens on a free port of 127.0.0.1.
	 */
	public LanvizaStub start() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "lanviza-stub");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/services/", this::serve);
		server.createContext("/builds/", this::build);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String address() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/services/";
	}

	private void serve(HttpExchange exchange) {
		try (exchange) {
			int status = 200;
			JSONObject answer;
			try {
				Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().substring("/services/".length()));
				byte[] body = exchange.getRequestBody().readAllBytes();
				answer = endpoint == null ? null : endpoint.answer(new Request(exchange.getRequestURI().getRawQuery(),
					body, exchange.getRequestHeaders().getFirst("Content-Type")));
				if (answer == null) {
					status = 404;
					answer = new JSONObject().put("status", "fail").put("error", "not found");
				}
			} catch (Exception e) {
				status = 500;
				answer = new JSONObject().put("status", "fail").put("error", String.valueOf(e));
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream stream = exchange.getResponseBody()) {
				stream.write(out);
			}
		} catch (Exception e) {
			// the client sees the connection close
		}
	}

	private JSONObject start(Request request) throws Exception {
		Map<String, String> params = request.params;
		App app = apps.get(String.valueOf(params.get("token")));
		if (app == null) {
			return fail(107);
		}
		if (app.redirect != null) {
			return fail(122).put("redirectField", "endpoint").put("redirectValue", app.redirect);
		}
		long version = Long.parseLong(params.getOrDefault("versionCode", "0"));
		if (app.latestVersion > version && !"true".equals(params.get("skipUpdate"))) {
			return fail(101).put("version", String.valueOf(app.latestVersion)).put("url", app.updateUrl);
		}
		if (!app.recording) {
			return fail(104).put("features", app.features);
		}
		String token = UUID.randomUUID().toString();
		Recorded session = new Recorded(token, params);
		sessions.put(token, session);
		started.add(session);
		JSONObject ok = new JSONObject().put("status", "ok").put("sessionToken", token)
			.put("endpointAddress", address()).put("sessionUrl", address() + "sessions/" + token)
			.put("features", app.features);
		if (app.testerId != null) {
			ok.put("credentials", new JSONObject().put("testerId", app.testerId).put("secret", app.testerSecret));
		}
		return app.backgroundTimeout == null ? ok : ok.put("backgroundTimeUntilStopSession", app.backgroundTimeout);
	}

	private JSONObject events(Request request) throws Exception {
		Recorded session = session(request.params.get("sessionToken"));
		if (session == null) {
			return null;
		}
		JSONArray batch = new JSONArray(request.text());
		for (int i = 0; i < batch.length(); i++) {
			session.events.add(batch.getJSONObject(i));
		}
		return new JSONObject().put("status", "ok").put("received", batch.length());
	}

	private JSONObject recorded(Request request) throws Exception {
		Recorded session = session(request.params.get("sessionToken"));
		return session == null ? null
			: new JSONObject().put("start", new JSONObject(session.start)).put("events", new JSONArray(session.events));
	}

	// ---- Feedback: the feedback screen's uploads (multipart, the screenshot as a file part),
	// sendFeedback and stored feedback sent later (forms, a stored screenshot in Base64). Each is kept
	// for its app, and for its session when its sessionToken names one.

	/**
	 * One feedback the stub received.
	 */
	public static class Feedback {

		public final String appToken;

		/**
		 * Null for feedback sent without a session.
		 */
		public final String sessionToken;

		public final Map<String, String> fields;

		/**
		 * Null without a screenshot.
		 */
		public final byte[] screenshot;

		Feedback(String appToken, String sessionToken, Map<String, String> fields, byte[] screenshot) {
			this.appToken = appToken;
			this.sessionToken = sessionToken;
			this.fields = fields;
			this.screenshot = screenshot;
		}

		public String text() {
			return fields.get("text");
		}

		public String email() {
			return fields.get("reporterEmail");
		}
	}

	private final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();

	/**
	 * The feedback received for this app token, oldest first.
	 */
	public List<Feedback> feedbacks(String appToken) {
		List<Feedback> found = new ArrayList<>();
		for (Feedback feedback : feedbacks) {
			if (appToken.equals(feedback.appToken)) {
				found.add(feedback);
			}
		}
		return found;
	}

	/**
	 * Needs a known session's token or a known app token; else not found.
	 */
	private JSONObject feedback(Request request) throws Exception {
		Map<String, String> fields = new LinkedHashMap<>(request.params);
		byte[] screenshot = null;
		String type = String.valueOf(request.contentType);
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
			// Latin-1 keeps every byte as one char, so file parts come back unchanged.
			for (String part : new String(request.body, StandardCharsets.ISO_8859_1).split(boundary)) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String headers = part.substring(0, split);
				byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=")) {
					screenshot = content;
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
		} else if (fields.containsKey("screenshot")) {
			screenshot = java.util.Base64.getDecoder().decode(fields.remove("screenshot"));
		}
		Recorded session = session(fields.get("sessionToken"));
		String app = session != null ? session.start.get("token") : fields.get("token");
		if (app == null || !apps.containsKey(app)) {
			return null;
		}
		feedbacks.add(new Feedback(app, session == null ? null : session.token, fields, screenshot));
		return new JSONObject().put("status", "ok");
	}

	// crashes (form): a crash report, kept with its fields, whether sent at once or later from a
	// pending file.

	private final List<Map<String, String>> crashes = new CopyOnWriteArrayList<>();

	/**
	 * The crash reports received, oldest first.
	 */
	public List<Map<String, String>> crashes() {
		return crashes;
	}

	private JSONObject crash(Request request) throws Exception {
		crashes.add(request.params);
		return new JSONObject().put("status", "ok");
	}

	private static JSONObject fail(int code) throws Exception {
		return new JSONObject().put("status", "fail").put("code", code);
	}

	// ---- Distribution checks and update builds ----

	private final Map<String, byte[]> builds = new ConcurrentHashMap<>();

	/**
	 * Serves the content at the URL returned, for an App's updateUrl.
	 */
	public String serveBuild(String name, byte[] content) {
		builds.put(name, content);
		return buildUrl(name);
	}

	/**
	 * Where a build of this name is served, or not found when none was given.
	 */
	public String buildUrl(String name) {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/builds/" + name;
	}

	private JSONObject distribution(Request request) throws Exception {
		App app = apps.get(String.valueOf(request.params.get("token")));
		if (app == null) {
			return fail(107);
		}
		JSONObject answer = new JSONObject().put("status", "ok").put("enabled", app.distributed);
		return app.distributed ? answer : answer.put("message", "This app is not distributed to this device");
	}

	private void build(HttpExchange exchange) {
		try (exchange) {
			byte[] build = builds.get(exchange.getRequestURI().getPath().substring("/builds/".length()));
			if (build == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, build.length);
			try (OutputStream stream = exchange.getResponseBody()) {
				stream.write(build);
			}
		} catch (Exception e) {
			// the client sees the connection close
		}
	}

	// ---- Screenshots (recording library: screenshots and encryption) ----

	/**
	 * One screenshot a session sent: its time in seconds since the session started and its bytes, a
	 * PNG, AES-encrypted when the session has a public key.
	 */
	public static class Screenshot {

		public final double time;

		public final byte[] image;

		Screenshot(double time, byte[] image) {
			this.time = time;
			this.image = image;
		}
	}

	private final Map<String, List<Screenshot>> screenshots = new ConcurrentHashMap<>();

	/**
	 * The screenshots the session with this token sent, in order of arrival; the list grows as more
	 * arrive.
	 */
	public List<Screenshot> screenshots(String sessionToken) {
		return screenshots.computeIfAbsent(sessionToken, token -> new CopyOnWriteArrayList<>());
	}

	private JSONObject storeScreenshot(Request request) throws Exception {
		Recorded session = session(request.params.get("sessionToken"));
		if (session == null) {
			return null;
		}
		byte[] image = java.util.Base64.getDecoder().decode(request.params.get("image"));
		screenshots(session.token).add(new Screenshot(Double.parseDouble(request.params.get("time")), image));
		return new JSONObject().put("status", "ok").put("size", image.length);
	}
}
