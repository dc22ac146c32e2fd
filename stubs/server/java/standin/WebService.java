// Stand-in for the app's web service (Constants.WS_IP), which can't be had here: a small JDK HTTP
// server on 127.0.0.1 that keeps accounts, the tracker devices (tracker.json), state, history, routes
// and tickets in memory and computes each answer from what the app sent and from the data it holds.
// The link code, which would go by SMS, is printed. Every answer is a JSON object with HTTP 200.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests go through the synchronized handle: a GET on /ws/<kind>/<id> is served by view, and any
 * other request body is read as JSON and dispatched by its op in answer; an exception while
 * building the answer becomes code -1 with its message. Linking runs createUser, then
 * initVinculation, which stores the AES key and issues the code, then checkVinculationCode, which
 * returns a new password encrypted under that key and keeps its MD5 hash in Base64. Every later op
 * must send that hash. Answers come from the Tracker's trace and the Account's state, and many
 * changes add entries to the account's history.
 */
public class WebService implements HttpHandler {
    static final String[] PROFILE = {"avatar", "nick_name", "first_name", "last_name", "mail", "birthdate", "sex_id",
            "bike_brand_id", "bike_model", "bike_colour", "bike_plate", "bike_year", "bike_name",
            "sentinel1_mail", "sentinel1_phone", "sentinel2_mail", "sentinel2_phone"};
    static final String[] DPA = {"hard_braking", "fast_sharp_turn", "fast_acceleration"};
    static final int[] ALERT = {0, 1, 0, 3, 2, 4, 5}; // history type of a device event -> padlock alert type
    static final String[] EN = {"", "Movement", "Stopped", "Power connected", "Power cut", "Fall", "Bike raised",
            "Padlock on", "Padlock off", "Route shared", "Route sharing stopped", "Route started", "Route discarded",
            "Route saved", "Route discarded", "Vertical position set", "Ticket opened", "Theft reported",
            "Accident reported", "Ignition lock requested", "Ignition locked", "Ignition unlock requested",
            "Ignition unlocked"};
    static final String[] ES = {"", "Movimiento", "Parada", "Alimentación conectada", "Corte de alimentación", "Caída",
            "Moto levantada", "Candado activado", "Candado desactivado", "Ruta compartida", "Fin de ruta compartida",
            "Ruta iniciada", "Ruta descartada", "Ruta guardada", "Ruta descartada", "Posición vertical fijada",
            "Incidencia abierta", "Robo notificado", "Accidente notificado", "Bloqueo de arranque solicitado",
            "Arranque bloqueado", "Desbloqueo de arranque solicitado", "Arranque desbloqueado"};

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Tracker> trackers = new LinkedHashMap<>();
    public final long started = now();
    final JSONObject data;
    final SecureRandom random = new SecureRandom();
    long lastTicket = 1000;
    HttpServer server;

    WebService() throws IOException, JSONException {
        InputStream in = WebService.class.getResourceAsStream("/tracker.json");
        byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/resources/tracker.json"));
        data = new JSONObject(new String(b, StandardCharsets.UTF_8));
        JSONArray a = data.getJSONArray("trackers");
        for (int i = 0; i < a.length(); i++) {
            Tracker t = new Tracker(a.getJSONObject(i), started);
            trackers.put(t.imei, t);
        }
    }

    /** Starts the service on 127.0.0.1 (port 0: a free port). */
    public static WebService start(int port) throws IOException, JSONException {
        WebService ws = new WebService();
        ws.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ws.server.createContext("/ws", ws);
        ws.server.start();
        return ws;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String ulogin) {
        return accounts.get(ulogin);
    }

    public synchronized Tracker tracker(String imei) {
        return trackers.get(imei);
    }

    public static void main(String[] args) throws Exception {
        WebService ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in web service at " + ws.url() + " (trackers " + ws.trackers.keySet() + ")");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            if (ex.getRequestMethod().equals("GET") && path.length == 4) {
                out = view(path[2], path[3]);
            } else {
                out = answer(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            out = new JSONObject();
            try {
                fail(out, "error", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static JSONObject fail(JSONObject r, String field, String text) throws JSONException {
        return r.put("code", -1).put(field, text);
    }

    /** What the shared-position url and a saved route's url show. */
    JSONObject view(String kind, String id) throws JSONException {
        JSONObject r = new JSONObject().put("code", 0);
        for (Account a : accounts.values()) {
            if (kind.equals("share") && a.map == 1 && id.equals(a.shareToken)) {
                a.viewed++;
                return r.put("track", track(a, trackers.get(a.imei), now()));
            }
            if (kind.equals("route") && a.routes.containsKey(id)) return r.put("route", a.routes.get(id));
        }
        return fail(r, "error", "not found");
    }

    JSONObject answer(JSONObject in) throws Exception {
        String op = in.optString("op");
        JSONObject r = new JSONObject().put("code", 0);
        long now = now();
        Account a = accounts.get(in.optString(op.equals("createUser") ? "userphone" : "ulogin"));
        switch (op) {
            case "initVinculation":
                if (in.optString("ulogin").isEmpty()) return fail(r, "error", "ulogin missing");
                if (a == null) return r.put("code", 1);
                a.key = in.optString("key");
                a.language = in.optString("language", a.language);
                a.linkCode = String.format("%04d", random.nextInt(10000));
                System.out.println("SMS to " + a.ulogin + ": link code " + a.linkCode);
                return r;
            case "checkIMEIpassword":
                String refused = refuse(in.optString("imei"));
                if (refused != null) return fail(r, "text", refused);
                return r.put("bikebrand", data.get("bikebrand")).put("relationship", data.get("relationship")).put("sex", data.get("sex"));
            case "createUser":
                if (in.optString("userphone").isEmpty() || a != null) return fail(r, "text", "Phone number already registered");
                refused = refuse(in.optString("imei"));
                if (refused != null) return fail(r, "text", refused);
                a = new Account(in.getString("userphone"));
                a.imei = in.getString("imei");
                a.language = in.optString("language");
                copy(in, a.profile);
                a.odometerTs = now;
                accounts.put(a.ulogin, a);
                return r;
            case "checkVinculationCode":
                if (a == null || a.linkCode == null || !a.linkCode.equals(in.optString("code"))) return fail(r, "error", "Incorrect code");
                StringBuilder plain = new StringBuilder();
                while (plain.length() < 12) plain.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
                a.passwordHash = md5Base64(plain.toString());
                byte[] iv = new byte[16];
                random.nextBytes(iv);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(a.key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
                Base64.Encoder b64 = Base64.getEncoder();
                r.put("code", trackers.get(a.imei).firstconnect == 1 ? 1 : 0);
                r.put("password", b64.encodeToString(c.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8))));
                r.put("iv", b64.encodeToString(iv));
                return r.put("bikebrand", data.get("bikebrand")).put("relationship", data.get("relationship"))
                        .put("reseller_logo", data.getString("reseller_logo"));
        }
        if (a == null) return fail(r, "error", "ulogin not exists");
        if (a.passwordHash == null || !a.passwordHash.equals(in.optString("password"))) return fail(r, "error", "incorrect password");
        if (a.closed) return fail(r, "error", "account closed");
        Tracker t = trackers.get(a.imei);
        switch (op) {
            case "loginMobile":
                copy(a.profile, r);
                return r.put("imei", a.imei).put("odometer", odometer(a, t, now))
                        .put("bikebrand", data.getJSONObject("bikebrand").optString(a.profile.optString("bike_brand_id")));
            case "updateProfileUser":
                copy(in, a.profile);
                return r;
            case "putOdometer":
                a.odometer = in.getLong("odometer");
                a.odometerTs = now;
                return r;
            case "updatePush":
                if (!in.optString("push").isEmpty()) a.push = in.getString("push");
                return r;
            case "changeLanguage":
                a.language = in.getString("language");
                return r;
            case "getState":
                if (a.message != null) return r.put("code", 1).put("text", a.message);
                if (a.padlock == 2) {
                    for (long[] e : t.happenings(now)) {
                        if (e[0] >= a.padlockTs && ALERT[(int) e[1]] != 0) {
                            a.padlock = 3;
                            a.alert = ALERT[(int) e[1]];
                            a.alertTs = e[0];
                            break;
                        }
                    }
                }
                List<List<double[]>> tracks = t.tracks(now);
                List<double[]> last = tracks.isEmpty() ? null : tracks.get(tracks.size() - 1);
                double[] p = last == null ? null : last.get(last.size() - 1);
                boolean moving = p != null && p[3] > 0 && now - p[0] <= Tracker.GAP;
                r.put("push", a.push == null ? "_NOPUSH_" : a.push);
                r.put("data_gsm", t.mstatus == 1 ? t.gsm : 0).put("data_gps", t.mstatus == 1 ? t.gps : 0);
                r.put("data_ts", p == null ? t.mstatusTs : (long) p[0]);
                r.put("data_ebat", t.ebat).put("data_angle", Math.abs(t.angle - t.vertical));
                r.put("state_map", a.map).put("state_padlock", a.padlock);
                r.put("state_padlock_alert", a.alert).put("state_padlock_alert_ts", a.alertTs);
                r.put("state_route", a.route).put("state_route_ts", a.routeTs);
                r.put("state_zentinell", a.zentinell).put("state_zentinell_ts", a.zentinellTs);
                r.put("mov", moving ? 1 : 0).put("mov_ts", p == null ? 0 : (long) (moving ? last.get(0) : p)[0]);
                r.put("now_utc", now).put("text", t.text).put("insurance", a.insurance).put("app_expiration", a.appExpiration);
                return r.put("developer", 0).put("odometer", odometer(a, t, now));
            case "putState":
                int v = in.optInt("state_map", a.map);
                if (v != a.map) {
                    log(a, now, v == 0 ? 10 : 9, 0);
                    a.map = v;
                    a.viewed = 0;
                }
                v = in.optInt("state_padlock", a.padlock);
                if ((v == 1 || v == 2) && v != a.padlock) {
                    log(a, now, v == 2 ? 7 : 8, 0);
                    a.padlock = v;
                    a.padlockTs = now;
                    a.alert = 0;
                }
                v = in.optInt("state_zentinell", a.zentinell);
                if (v != a.zentinell) {
                    a.zentinell = v;
                    a.zentinellTs = now;
                }
                v = in.optInt("state_route", a.route);
                if (v != a.route) {
                    if (v == 1) startRoute(a, now);
                    else log(a, now, 14, 0);
                    a.route = v;
                }
                return r;
            case "getHistorical":
                List<long[]> all = new ArrayList<>(t.happenings(now));
                all.addAll(a.history);
                all.sort((x, y) -> Long.compare(x[0], y[0]));
                JSONArray h = new JSONArray();
                for (long[] e : all) {
                    String text = ("es_ES".equals(a.language) ? ES : EN)[(int) e[1]] + (e.length > 2 && e[2] != 0 ? " " + e[2] : "");
                    h.put(new JSONObject().put("text", text).put("ts", e[0]).put("type", e[1]));
                }
                return r.put("historical", h);
            case "shareRoute":
                if (a.map == 0) log(a, now, 9, 0);
                a.map = 1;
                a.shareToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                return r.put("url", url() + "/share/" + a.shareToken);
            case "getUserTrack":
                return r.put("viewed", a.viewed).put("track", track(a, t, now));
            case "initRoute":
                startRoute(a, now);
                a.route = 1;
                return r;
            case "addWayPoint":
                p = t.position(now);
                if (p == null) return fail(r, "error", "no position");
                a.waypoints.put(new JSONArray().put(now).put(p[1]).put(p[2]).put(in.optString("name"))
                        .put(in.optString("description")).put(in.getInt("type")).put(in.optString("appreciation")));
                return r;
            case "saveRoute":
                if (a.route != 1) return fail(r, "error", "no route recording");
                List<double[]> pts = t.since(a.routeTs, now);
                String rand = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                a.routes.put(rand, new JSONObject().put("name", in.optString("name")).put("description", in.optString("description"))
                        .put("evaluation", in.optString("evaluation")).put("distance", Math.round(Tracker.distance(pts)))
                        .put("ts", a.routeTs).put("duration", now - a.routeTs).put("track", track(a, t, now)));
                a.route = 0;
                log(a, now, 13, 0);
                return r;
            case "discardRoute":
                if (a.route == 1) log(a, now, 12, 0);
                a.route = 0;
                return r;
            case "listSavedTracks":
                JSONObject list = new JSONObject();
                for (Map.Entry<String, JSONObject> e : a.routes.entrySet()) {
                    JSONObject s = new JSONObject(e.getValue().toString());
                    s.remove("track");
                    s.remove("evaluation");
                    list.put(e.getKey(), s);
                }
                return r.put("usertracks", list);
            case "getSavedTrack":
                JSONObject route = a.routes.get(in.optString("rand"));
                if (route == null) return fail(r, "error", "route not found");
                return r.put("url", url() + "/route/" + in.getString("rand")).put("track", route.get("track"));
            case "deleteSavedTrack":
                if (a.routes.remove(in.optString("rand")) == null) return fail(r, "error", "route not found");
                return r;
            case "sumAvlTracks":
                List<List<double[]>> chosen = tracks(t, in, now);
                if (chosen.isEmpty()) return r.put("sumtracks", JSONObject.NULL);
                List<double[]> joined = new ArrayList<>();
                long dist = 0, time = 0;
                for (List<double[]> k : chosen) {
                    joined.addAll(k);
                    dist += Math.round(Tracker.distance(k));
                    time += (long) (k.get(k.size() - 1)[0] - k.get(0)[0]);
                }
                JSONObject sum = gps(joined, dist, time).put("num_tracks", chosen.size());
                for (int i = 0; i < 3; i++) sum.put(DPA[i], events(joined, i + 1).length());
                return r.put("sumtracks", sum);
            case "listAvlTracks":
                list = new JSONObject();
                tracks = t.tracks(now);
                for (List<double[]> k : tracks(t, in, now)) {
                    list.put(String.valueOf(tracks.indexOf(k) + 1), new JSONObject().put("ts", (long) k.get(0)[0])
                            .put("travel_dist", Math.round(Tracker.distance(k))).put("travel_time", (long) (k.get(k.size() - 1)[0] - k.get(0)[0])));
                }
                return r.put("avltracks", list);
            case "getAvlTrack":
                tracks = t.tracks(now);
                int id = in.optInt("id");
                if (id < 1 || id > tracks.size()) return fail(r, "error", "track not found");
                List<double[]> k = tracks.get(id - 1);
                JSONArray pa = new JSONArray();
                for (double[] q : k) pa.put(new JSONArray().put((long) q[0]).put(q[1]).put(q[2]).put((int) q[3]));
                JSONObject dpa = new JSONObject();
                for (int i = 0; i < 3; i++) dpa.put(DPA[i], events(k, i + 1));
                long time1 = (long) (k.get(k.size() - 1)[0] - k.get(0)[0]);
                return r.put("track", new JSONObject().put("route", pa).put("dpa", dpa)
                        .put("gps", gps(k, Math.round(Tracker.distance(k)), time1)));
            case "getIgnitionLock":
                applyLock(a, t, now);
                return r.put("ignition_lock", t.ignitionLock).put("ignition_lock_ts", t.ignitionLockTs)
                        .put("out1_active", t.out1).put("out1_active_ts", t.out1Ts);
            case "putIgnitionLock":
                v = in.getInt("ignition_lock");
                if (v != t.ignitionLock) {
                    t.ignitionLock = v;
                    t.ignitionLockTs = now;
                    log(a, now, v == 1 ? 19 : 21, 0);
                }
                applyLock(a, t, now);
                return r;
            case "openTicket":
                return r.put("ticket", ticket(a, now, 16, in.optString("text")));
            case "zentinellTheft":
                a.zentinell = 2;
                a.zentinellTs = now;
                return r.put("ticket", ticket(a, now, 17, "theft"));
            case "deviceFIRSTCONNECT":
                return r.put("firstconnect", t.firstconnect).put("firstconnect_ts", t.firstconnectTs);
            case "deviceMSTATUS":
                return r.put("mstatus", t.mstatus).put("mstatus_ts", t.mstatusTs);
            case "setVertical":
                t.vertical = t.angle;
                log(a, now, 15, 0);
                return r;
            case "mapfreRequestAssistance":
                int cs = in.optInt("erictelcase");
                if (cs == 51 || cs == 61) {
                    if (cs == 51) log(a, now, 17, 0);
                    return r.put("mapfre_phone", data.getString("assistance_phone"));
                }
                if (!List.of(11, 12, 21, 22, 23, 31, 41).contains(cs)) return fail(r, "error", "unknown case");
                // Only an insured account gets assistance; "0" tells the app no ticket was opened.
                long tk = a.insurance == 0 ? 0 : ticket(a, now, cs == 11 ? 18 : 16, cs + " " + in.optString("text"));
                return r.put("mapfre_ticket", String.valueOf(tk));
            default:
                return fail(r, "error", "unknown op " + op);
        }
    }

    /** Why an IMEI can't be linked, or null when it can. */
    String refuse(String imei) {
        if (!trackers.containsKey(imei)) return "Unknown IMEI";
        for (Account a : accounts.values()) if (imei.equals(a.imei)) return "IMEI already linked";
        return null;
    }

    static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (String f : PROFILE) if (from.has(f)) to.put(f, from.get(f));
    }

    static void log(Account a, long now, int type, long ticket) {
        a.history.add(new long[]{now, type, ticket});
    }

    long ticket(Account a, long now, int type, String text) {
        a.tickets.put(++lastTicket, text);
        log(a, now, type, lastTicket);
        return lastTicket;
    }

    void startRoute(Account a, long now) {
        a.routeTs = now;
        a.waypoints = new JSONArray();
        log(a, now, 11, 0);
    }

    /** The tracker applies the ignition lock to its output once it is connected. */
    void applyLock(Account a, Tracker t, long now) {
        if (t.mstatus == 1 && t.out1 != t.ignitionLock) {
            t.out1 = t.ignitionLock;
            t.out1Ts = now;
            log(a, now, t.out1 == 1 ? 20 : 22, 0);
        }
    }

    /** Metres shown on the odometer: the value last put plus what the bike went since. */
    static long odometer(Account a, Tracker t, long now) {
        return a.odometer + Math.round(Tracker.distance(t.since(a.odometerTs, now)));
    }

    /** The route being recorded, or else the last track, with the route's waypoints. */
    static JSONObject track(Account a, Tracker t, long now) throws JSONException {
        List<List<double[]>> tracks = t.tracks(now);
        List<double[]> pts = a.route == 1 ? t.since(a.routeTs, now) : tracks.isEmpty() ? List.of() : tracks.get(tracks.size() - 1);
        JSONArray route = new JSONArray();
        for (double[] p : pts) route.put(new JSONArray().put((long) p[0]).put(p[1]).put(p[2]));
        return new JSONObject().put("route", route).put("waypoint", a.route == 1 ? a.waypoints : new JSONArray());
    }

    static List<List<double[]>> tracks(Tracker t, JSONObject in, long now) throws JSONException {
        List<List<double[]>> l = new ArrayList<>();
        for (List<double[]> k : t.tracks(now)) {
            if (k.get(0)[0] >= in.getLong("start_ts") && k.get(0)[0] <= in.getLong("end_ts")) l.add(k);
        }
        return l;
    }

    static JSONObject gps(List<double[]> pts, long dist, long time) throws JSONException {
        int max = 0;
        for (double[] p : pts) max = Math.max(max, (int) p[3]);
        return new JSONObject().put("avg_spd", time > 0 ? Math.round(dist * 3.6 / time) : 0).put("max_spd", max)
                .put("travel_dist", dist).put("travel_time", time);
    }

    static JSONArray events(List<double[]> pts, int kind) throws JSONException {
        JSONArray a = new JSONArray();
        for (double[] p : pts) if (p[4] == kind) a.put(new JSONArray().put((long) p[0]).put(p[1]).put(p[2]));
        return a;
    }

    static String md5Base64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
