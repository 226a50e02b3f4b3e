package stubs.zoomx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the zoomX backend, the server behind every https://&lt;host&gt;.example/... URL of the
 * app. It routes by path (the host is ignored), keeps its users, sites and sessions in memory,
 * loaded from stubs/zoomx-seed.json, and computes each answer from that state and the request.
 * Run on its own: it prints its address; point the app at it with -Dzoomx.server=that address.
 */
public class ZoomxServer {
    /** Answers one request body; throwing {@link HttpError} gives that HTTP status. */
    public interface Route {
        JSONObject handle(JSONObject body) throws JSONException;
    }

    /** An HTTP error answer. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    final JSONObject seed;
    final Map<String, JSONObject> sessions = new HashMap<>();
    final Map<String, Long> sessionStarts = new HashMap<>();

    public ZoomxServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/zoomx-seed.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route("/svc/app/login/", this::login);
        route("/portal/app/login/", this::login);
        route("/svc/app/sites/", this::sites);
        route("/portal/app/sites/", this::sites);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public ZoomxServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app as zoomx.server, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far, as {path, body}. */
    public List<String[]> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Ends every session, as when they time out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(new String[]{path, body});
        int status = 200;
        String answer;
        Route route = routes.get(path);
        try {
            if (route == null) {
                throw new HttpError(404, "no such service: " + path);
            }
            synchronized (this) {
                answer = route.handle(body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
            }
        } catch (HttpError e) {
            status = e.status;
            answer = "{\"result\":\"failure\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"result\":\"failure\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user of a live session; an unknown or expired key is refused with HTTP 401. */
    JSONObject user(JSONObject body) throws JSONException {
        String key = body.optString("session_key");
        Long start = sessionStarts.get(key);
        long ttl = seed.getLong("session_ttl_minutes") * 60000L;
        if (!sessions.containsKey(key) || System.currentTimeMillis() - start > ttl) {
            sessions.remove(key);
            throw new HttpError(401, "session expired");
        }
        return sessions.get(key);
    }

    JSONObject site(String idKey) throws JSONException {
        JSONArray sites = seed.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            if (sites.getJSONObject(i).getString("id_key").equals(idKey)) {
                return sites.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("uid").equalsIgnoreCase(body.optString("uid"))) {
                if (!user.getString("pwd").equals(body.optString("pwd"))) {
                    break;
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(key, user);
                sessionStarts.put(key, System.currentTimeMillis());
                return new JSONObject().put("result", "success").put("message", "Logged in")
                        .put("data", new JSONObject().put("session_key", key)
                                .put("auth_id", user.getString("auth_id")));
            }
        }
        return new JSONObject().put("result", "failure").put("message", "Invalid email or password");
    }

    private JSONObject sites(JSONObject body) throws JSONException {
        JSONObject user = user(body);
        JSONArray ids = user.getJSONArray("sites");
        JSONArray sites = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject site = site(ids.getString(i));
            JSONObject row = new JSONObject();
            for (String field : new String[]{"name", "here", "latitude", "longitude", "description",
                    "approaching", "id_key", "int_key"}) {
                row.put(field, site.getString(field));
            }
            sites.put(row);
        }
        return new JSONObject().put("result", "success").put("timestamp", timestamp())
                .put("data", new JSONObject().put("sites", sites));
    }

    public static void main(String[] args) throws Exception {
        ZoomxServer server = new ZoomxServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("zoomX stub server at " + server.url());
    }
}
