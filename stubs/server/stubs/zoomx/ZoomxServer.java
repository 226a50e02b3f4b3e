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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
    /** The pick-up state of one target on one date, by "target_id/yyyyMMdd". */
    final Map<String, JSONObject> pickups = new HashMap<>();

    public ZoomxServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/zoomx-seed.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route("/svc/app/login/", this::login);
        route("/portal/app/login/", this::login);
        route("/svc/app/sites/", this::sites);
        route("/portal/app/sites/", this::sites);
        route("/service/app/retriever/schedules", this::schedules);
        // Pick-up routes (see the pick-up block below).
        route("/app/retriever/transaction", this::transaction);
        route("/service/app/retriever/gps", this::gps);
        // Schedule editing and its pickers.
        route("/app/schedules/add", this::addSchedules);
        route("/app/schedules/update", this::updateSchedules);
        route("/app/schedules/delete", this::deleteSchedules);
        route("/service/app/targets", this::targets);
        route("/app/dismissals", body -> items(body, "dismissals"));
        route("/app/arrangements", body -> items(body, "arrangements"));
        route("/service/app/arrangements", body -> items(body, "arrangements"));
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
        return find("sites", idKey);
    }

    /** The item of a seed list ("sites", "targets", ...) with that id_key, or null. */
    JSONObject find(String list, String idKey) throws JSONException {
        JSONArray items = seed.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id_key").equals(idKey)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether a schedule has an instance on a date (yyyyMMdd): in its range, on one of its
     * week days (Mon=1 ... Sun=64) and not deleted there. */
    static boolean occursOn(JSONObject schedule, int date) throws JSONException {
        JSONObject dates = schedule.getJSONObject("dates");
        Object end = dates.opt("end");
        boolean ended = end instanceof Number && date > ((Number) end).intValue();
        if (date < dates.getInt("start") || ended) {
            return false;
        }
        JSONArray deleted = schedule.optJSONArray("deleted");
        for (int i = 0; deleted != null && i < deleted.length(); i++) {
            if (deleted.getInt(i) == date) {
                return false;
            }
        }
        Calendar day = day(date);
        int bit = 1 << ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return (dates.getInt("dow") & bit) != 0;
    }

    static Calendar day(int date) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return day;
    }

    /** The pick-up state of a target on a date, created free. */
    JSONObject pickup(String targetId, String date) throws JSONException {
        String key = targetId + "/" + date;
        if (!pickups.containsKey(key)) {
            JSONObject state = new JSONObject().put("is_pickingup", "0").put("is_pickedup", "0")
                    .put("retrieving_auth_gps_on", "0");
            for (String field : new String[]{"retrieving_auth_id", "retrieving_auth_name",
                    "retrieving_auth_time", "retrieved_auth_id", "retrieved_auth_name", "retrieved_auth_time"}) {
                state.put(field, "");
            }
            pickups.put(key, state);
        }
        return pickups.get(key);
    }

    /** Name, int_key and id_key of each referenced item of a seed list. */
    private JSONArray named(String list, JSONArray refs) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; refs != null && i < refs.length(); i++) {
            JSONObject item = find(list, refs.getJSONObject(i).getString("id_key"));
            if (item != null) {
                items.put(new JSONObject().put("name", item.getString("name"))
                        .put("int_key", item.getString("int_key")).put("id_key", item.getString("id_key")));
            }
        }
        return items;
    }

    /** The schedules of a site on a date, each with its pick-up state. */
    private JSONObject schedules(JSONObject body) throws JSONException {
        user(body);
        String date = body.getString("schedule_date");
        JSONObject site = site(body.getString("site_id"));
        JSONArray rows = new JSONArray();
        JSONArray all = seed.getJSONArray("schedules");
        for (int i = 0; site != null && i < all.length(); i++) {
            JSONObject schedule = all.getJSONObject(i);
            if (!schedule.getString("store_id").equals(site.getString("id_key"))
                    || !occursOn(schedule, Integer.parseInt(date))) {
                continue;
            }
            JSONObject target = find("targets", schedule.getJSONObject("target").getString("id_key"));
            JSONObject row = new JSONObject(pickup(target.getString("id_key"), date).toString())
                    .put("store_name", site.getString("name")).put("store_int", site.getString("int_key"))
                    .put("store_id", site.getString("id_key"))
                    .put("order_ident", schedule.getString("order_ident"))
                    .put("sched_ident", schedule.getString("sched_ident"))
                    .put("target_int", target.getString("int_key")).put("target_id", target.getString("id_key"))
                    .put("target_name", target.getString("name")).put("date_key", date)
                    .put("day_name", new SimpleDateFormat("EEEE", Locale.US)
                            .format(day(Integer.parseInt(date)).getTime()))
                    .put("is_ready", schedule.optString("is_ready", "1"))
                    .put("auth_id", schedule.getString("auth_id"))
                    .put("dismissals", named("dismissals", schedule.optJSONArray("dismissals")))
                    .put("carpools", named("arrangements", schedule.optJSONArray("carpools")))
                    .put("comments", schedule.optString("comments"));
            rows.put(row);
        }
        return new JSONObject().put("result", "success").put("timestamp", timestamp())
                .put("data", new JSONObject().put("schedules", rows));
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

    // ---- Pick-up: claims, releases, completions and resets, and the retriever's GPS flag ----

    /**
     * Applies each transaction to the pick-up state of its target and date: picking_up 1 claims it
     * for auth_id under the session user's name, 0 releases it; picked_up 1 completes it, 0 undoes
     * that (both 0: a reset to free).
     */
    private JSONObject transaction(JSONObject body) throws JSONException {
        JSONObject user = user(body);
        JSONArray transactions = body.getJSONArray("transactions");
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject transaction = transactions.getJSONObject(i);
            JSONObject state = pickup(transaction.getString("target_id"), transaction.getString("schedule_date"));
            if (transaction.has("picking_up")) {
                mark(state, "is_pickingup", "retrieving", transaction.getString("picking_up"), transaction, user);
                if (state.getString("is_pickingup").equals("0")) {
                    state.put("retrieving_auth_gps_on", "0");
                }
            }
            if (transaction.has("picked_up")) {
                mark(state, "is_pickedup", "retrieved", transaction.getString("picked_up"), transaction, user);
            }
        }
        return new JSONObject().put("result", "success").put("timestamp", timestamp());
    }

    /** Sets a flag and its auth id, name and time (UTC, as the app reads it), or clears them. */
    private static void mark(JSONObject state, String flag, String role, String value, JSONObject transaction,
                             JSONObject user) throws JSONException {
        boolean on = value.equals("1");
        java.text.DateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        state.put(flag, on ? "1" : "0")
                .put(role + "_auth_id", on ? transaction.optString("auth_id") : "")
                .put(role + "_auth_name", on ? user.getString("name") : "")
                .put(role + "_auth_time", on ? utc.format(new Date()) : "");
    }

    /** Sets retrieving_auth_gps_on to the gps value on each pick-up the session user is retrieving. */
    private JSONObject gps(JSONObject body) throws JSONException {
        JSONObject user = user(body);
        String gps = body.getString("gps");
        for (JSONObject state : pickups.values()) {
            if (state.getString("is_pickingup").equals("1")
                    && state.getString("retrieving_auth_id").equals(user.getString("auth_id"))) {
                state.put("retrieving_auth_gps_on", gps);
            }
        }
        return new JSONObject().put("result", "success").put("timestamp", timestamp());
    }

    // ---- Schedule editing and its pickers ----

    /** The "schedules" array of a body; a body without it is refused with HTTP 400. */
    static JSONArray scheduleList(JSONObject body) throws JSONException {
        if (!(body.opt("schedules") instanceof JSONArray)) {
            throw new HttpError(400, "no schedules in the request");
        }
        return body.getJSONArray("schedules");
    }

    /** The stored schedule with that sched_ident; an unknown one is refused with HTTP 404. */
    int scheduleIndex(String schedIdent) throws JSONException {
        JSONArray all = seed.getJSONArray("schedules");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("sched_ident").equals(schedIdent)) {
                return i;
            }
        }
        throw new HttpError(404, "no schedule " + schedIdent);
    }

    /** Copies the sent fields of a schedule into a stored one: store, first target, dismissals,
     * carpools, comments and dates {start, end (int, "" or null), dow (int or string)}. */
    static void fill(JSONObject stored, JSONObject sent) throws JSONException {
        JSONArray targets = sent.optJSONArray("targets");
        if (targets == null || targets.length() == 0) {
            throw new HttpError(400, "a schedule needs a target");
        }
        JSONObject dates = sent.getJSONObject("dates");
        stored.put("store_id", sent.getJSONObject("store").getString("id_key"))
                .put("target", targets.getJSONObject(0))
                .put("dismissals", sent.optJSONArray("dismissals"))
                .put("carpools", sent.optJSONArray("carpools"))
                .put("comments", sent.optString("comments"))
                .put("dates", new JSONObject().put("start", dates.getInt("start"))
                        .put("end", dates.opt("end") instanceof Number ? dates.get("end") : "")
                        .put("dow", dates.getInt("dow")));
    }

    private JSONObject addSchedules(JSONObject body) throws JSONException {
        JSONObject user = user(body);
        JSONArray all = seed.getJSONArray("schedules");
        int next = 1;
        for (int i = 0; i < all.length(); i++) {
            next = Math.max(next, all.getJSONObject(i).getInt("sched_ident") + 1);
        }
        JSONArray sent = scheduleList(body);
        for (int i = 0; i < sent.length(); i++, next++) {
            JSONObject schedule = new JSONObject().put("sched_ident", String.valueOf(next))
                    .put("order_ident", String.valueOf(next + 1000)).put("auth_id", user.getString("auth_id"));
            fill(schedule, sent.getJSONObject(i));
            all.put(schedule);
        }
        return new JSONObject().put("result", "success").put("message", "Schedule added");
    }

    private JSONObject updateSchedules(JSONObject body) throws JSONException {
        user(body);
        JSONArray sent = scheduleList(body);
        for (int i = 0; i < sent.length(); i++) {
            JSONObject schedule = sent.getJSONObject(i);
            fill(seed.getJSONArray("schedules").getJSONObject(scheduleIndex(schedule.getString("sched_ident"))),
                    schedule);
        }
        return new JSONObject().put("result", "success").put("message", "Schedule updated");
    }

    /** With an end_date, removes the instances from start_date to end_date; with a null one,
     * ends the schedule before start_date. A schedule left without any instance is removed. */
    private JSONObject deleteSchedules(JSONObject body) throws JSONException {
        user(body);
        JSONArray sent = scheduleList(body);
        JSONArray all = seed.getJSONArray("schedules");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject request = sent.getJSONObject(i);
            int index = scheduleIndex(request.getString("sched_ident"));
            JSONObject schedule = all.getJSONObject(index);
            JSONObject dates = schedule.getJSONObject("dates");
            int from = request.getInt("start_date");
            Object end = dates.opt("end");
            boolean left;
            if (request.isNull("end_date")) {
                Calendar before = day(from);
                before.add(Calendar.DATE, -1);
                dates.put("end", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(before.getTime())));
                left = from > dates.getInt("start");
            } else {
                int to = request.getInt("end_date");
                JSONArray deleted = schedule.optJSONArray("deleted");
                schedule.put("deleted", deleted == null ? deleted = new JSONArray() : deleted);
                for (Calendar day = day(from); !day.after(day(to)); day.add(Calendar.DATE, 1)) {
                    int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
                    if (occursOn(schedule, date)) {
                        deleted.put(date);
                    }
                }
                left = !(end instanceof Number) || from > dates.getInt("start") || to < ((Number) end).intValue();
            }
            if (!left) {
                all.remove(index);
            }
        }
        return new JSONObject().put("result", "success").put("message", "Schedule deleted");
    }

    /** The targets of the requested sites. */
    private JSONObject targets(JSONObject body) throws JSONException {
        user(body);
        JSONArray storeIds = body.optJSONArray("store_ids");
        JSONArray all = seed.getJSONArray("targets");
        JSONArray targets = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject target = all.getJSONObject(i);
            for (int j = 0; storeIds != null && j < storeIds.length(); j++) {
                if (target.getString("store_id").equals(storeIds.optString(j))) {
                    targets.put(new JSONObject().put("name", target.getString("name"))
                            .put("int_key", target.getString("int_key")).put("id_key", target.getString("id_key")));
                }
            }
        }
        return new JSONObject().put("result", "success").put("message", "")
                .put("data", new JSONObject().put("targets", targets));
    }

    /** The dismissals or arrangements of the user's sites, arrangements sorted by lower-cased name. */
    private JSONObject items(JSONObject body, String list) throws JSONException {
        JSONArray sites = user(body).getJSONArray("sites");
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = seed.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            for (int j = 0; j < sites.length(); j++) {
                if (all.getJSONObject(i).getString("store_id").equals(sites.getString(j))) {
                    items.add(all.getJSONObject(i));
                }
            }
        }
        if (list.equals("arrangements")) {
            items.sort((a, b) -> a.optString("name").toLowerCase().compareTo(b.optString("name").toLowerCase()));
        }
        return new JSONObject().put("result", "success").put("message", "")
                .put("data", new JSONObject().put(list, new JSONArray(items)));
    }

    public static void main(String[] args) throws Exception {
        ZoomxServer server = new ZoomxServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("zoomX stub server at " + server.url());
    }
}
