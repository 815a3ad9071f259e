/*
 * Serves the app's HTTP calls from in-memory state. The constructor indexes the seed's sports,
 * championships, special offers and matches, and makes one Stake per odds value, keyed id_group_k
 * with groups counted from 1. It then loads the seeded users and maps each method and path to a
 * handler. handle() merges the query and form fields, checks X-TOKEN except on RAW kinds and finds
 * the session's user. It runs the handler under the instance lock and wraps its result, or a Fail,
 * as the route kind requires. start() must run before url(), which reads the bound port.
 */
package ru.torlerel.testserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the bookmaker's HTTP server, which cannot be reached here: a small local replacement
 * (JDK HttpServer on 127.0.0.1, a free port) for the tests and the start command. State is kept in
 * memory, seeded from torlerel-seed.json on the class path. API2 calls are form-encoded POSTs to
 * /api/..., signed with X-TOKEN (checked), answered {"error":{"err_code":N,"err_desc":".."},"data":..};
 * CUPIS calls carry err_code/err_desc at the top level. A user call without a live session gets HTTP 401.
 * What the bookmaker sends by SMS (passwords, codes) is kept for tests: {@link #lastSms(String)}.
 */
public final class TestServer implements AutoCloseable {
    private static final String SALT = "YOUR_API2_SALT";
    /** Route kinds: API2 open to guests, API2 needing a session, CUPIS (top-level error), plain JSON/HTML; PAGE adds a session check to RAW. */
    private static final int GUEST = 0, USER = 1, CPS = 2, RAW = 3, PAGE = 10;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final JsonObject seed;
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<String, User> users = new LinkedHashMap<>(), sessions = new HashMap<>();
    private final Map<Long, JsonObject> sports = new LinkedHashMap<>(), champs = new LinkedHashMap<>(),
            matches = new LinkedHashMap<>(), offers = new LinkedHashMap<>();
    private final Map<String, Stake> stakes = new LinkedHashMap<>();
    private final Map<String, Object[]> deposits = new HashMap<>(); // id -> {user, sum}
    private final Map<String, Route> routes = new HashMap<>();
    private final Random rnd = new Random();
    private int nextId = 7000, nextLogin = 200001;
    private HttpServer http;

    private interface Fn { Object run(Req q) throws Fail; }

    private static final class Route {
        final int kind; final Fn fn;
        Route(int kind, Fn fn) { this.kind = kind; this.fn = fn; }
    }

    /** An error answer: err_code/err_desc in the reply's usual place, sent with HTTP status http. */
    private static final class Fail extends Exception {
        final int http, code;
        Fail(int code, String desc) { this(200, code, desc); }
        Fail(int http, int code, String desc) { super(desc); this.http = http; this.code = code; }
    }

    private static final class User {
        final JsonObject d; // the account fields the app reads: l, fn, ln, s (balance), cur, bonuses...
        String password, phone, sms, cpsCode, token;
        boolean person, cpsOk;
        JsonObject freebet, edit;
        JsonArray cards = new JsonArray(), wallets = new JsonArray();
        final Map<String, JsonObject> basket = new LinkedHashMap<>();
        final List<JsonObject> bets = new ArrayList<>(), ladder = new ArrayList<>();
        final LinkedHashSet<Long> favorites = new LinkedHashSet<>();
        final Map<String, Object[]> payouts = new HashMap<>(); // id -> {uid, sum, code}
        User(JsonObject d) { this.d = d; }
        String login() { return d.get("l").getAsString(); }
        double balance() { return d.get("s").getAsDouble(); }
        void add(double v) { d.addProperty("s", Math.round((balance() + v) * 100) / 100.0); }
    }

    private static final class Stake {
        final String apid; final JsonObject match, market; final int k; double v;
        Stake(String apid, JsonObject match, JsonObject market, int k, double v) {
            this.apid = apid; this.match = match; this.market = market; this.k = k; this.v = v;
        }
        long id() { return match.get("id").getAsLong() * 100 + market.get("id").getAsLong() * 10 + k; }
        String name() { return market.getAsJsonArray("f").get(k).getAsString() + (market.has("p") ? " (" + market.get("p").getAsString() + ")" : ""); }
    }

    private static final class Req {
        final HttpExchange ex; final Map<String, String> p; User u;
        Req(HttpExchange ex, Map<String, String> p) { this.ex = ex; this.p = p; }
        String s(String k) { String v = p.get(k); return v == null || v.isEmpty() || v.equals("null") ? null : v; }
        String need(String k) throws Fail { String v = s(k); if (v == null) throw new Fail(1, "Missing parameter: " + k); return v; }
        long l(String k) throws Fail { return (long) d(k); }
        double d(String k) throws Fail {
            try { return Double.parseDouble(need(k).trim().replace(',', '.')); } catch (NumberFormatException e) { throw new Fail(1, "Invalid parameter: " + k); }
        }
    }

    public TestServer() {
        InputStream in = TestServer.class.getResourceAsStream("/torlerel-seed.json");
        if (in == null) throw new IllegalStateException("torlerel-seed.json is not on the class path");
        seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        index("sports", sports);
        index("champs", champs);
        index("spec", offers);
        index("matches", matches);
        for (JsonObject m : matches.values()) {
            m.addProperty("t", now + m.get("dt").getAsLong() * 60);
            JsonArray markets = sport(m).getAsJsonArray("markets"), odds = m.getAsJsonArray("odds");
            for (int g = 0; g < odds.size(); g++)
                for (int k = 0; k < odds.get(g).getAsJsonArray().size(); k++) {
                    String apid = m.get("id").getAsString() + "_" + (g + 1) + "_" + k;
                    stakes.put(apid, new Stake(apid, m, markets.get(g).getAsJsonObject(), k, odds.get(g).getAsJsonArray().get(k).getAsDouble()));
                }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            User u = new User(copy(o, "l", "fn", "ln", "e", "vip", "s", "cur", "curid", "decimals", "a", "cntr", "bonuses"));
            u.password = o.get("password").getAsString();
            u.phone = o.get("phone").getAsString();
            u.person = o.get("person").getAsBoolean();
            u.freebet = o.getAsJsonObject("freebet");
            u.cards = o.getAsJsonArray("cards");
            u.wallets = o.getAsJsonArray("wallets");
            users.put(u.login(), u);
            for (JsonElement b : o.getAsJsonArray("bets")) { // settled bets of the past
                JsonObject sb = b.getAsJsonObject();
                List<Object[]> legs = new ArrayList<>();
                for (JsonElement a : sb.getAsJsonArray("legs")) { Stake s = stakes.get(a.getAsString()); legs.add(new Object[]{s, s.v}); }
                JsonObject bet = bet(u, sb.get("type").getAsInt(), sb.get("sum").getAsDouble(), legs, null, null);
                bet.addProperty("dttm", now + sb.get("dt").getAsLong() * 60);
                int r = sb.get("result").getAsInt();
                double sum = sb.get("sum").getAsDouble();
                bet.addProperty("result", r);
                for (int i = 0; i < legs.size(); i++) // each event of a settled bet has its own result
                    bet.getAsJsonArray("events").get(i).getAsJsonObject().add("result", sb.getAsJsonArray("results").get(i));
                bet.addProperty("result_text", r == 1 ? "Won" : "Lost");
                bet.addProperty("pay_sum", String.format(Locale.US, "%.2f", r == 1 ? sum * bet.get("odds").getAsDouble() : 0));
            }
        }
        routes();
    }

    public synchronized TestServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    /** The base URL, without a trailing slash (the app appends absolute paths to it). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    @Override
    public void close() { if (http != null) http.stop(0); }

    /** The last SMS (or mail) the bookmaker sent to this account: a new password or a confirmation code. */
    public synchronized String lastSms(String login) { User u = users.get(login); return u == null ? null : u.sms; }

    /** Ends every session of the account, as the server does when a session times out. */
    public synchronized void expireSessions(String login) { sessions.values().removeIf(u -> u.login().equals(login)); }

    public synchronized double balance(String login) { return users.get(login).balance(); }

    /** Moves a stake's odds, as the line does between two requests. */
    public synchronized void setOdds(String apid, double v) { stakes.get(apid).v = v; }


    // ---------------------------------------------------------------- transport and JSON

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(buf.toString("UTF-8"), p);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/video/player/")) { p.put("match_id", path.substring(14)); path = "/video/player"; }
            if (path.startsWith("/img/")) { send(ex, 200, "image/png", PNG); return; }
            Route r = routes.get(ex.getRequestMethod() + " " + path);
            if (r == null) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
            int kind = r.kind % PAGE, status = 200;
            Object out;
            synchronized (this) {
                Req q = new Req(ex, p);
                try {
                    if (kind != RAW && !signed(ex, p)) throw new Fail(400, 400, "Bad request signature");
                    q.u = sessions.get(p.get("session"));
                    if ((kind == USER || kind == CPS || r.kind == RAW + PAGE) && q.u == null)
                        throw new Fail(401, 401, "Session expired, please log in again");
                    out = r.fn.run(q);
                    if (kind == GUEST || kind == USER) out = envelope(0, "", (JsonElement) out);
                    else if (kind == CPS) out = obj("err_code", 0, "err_desc", "", "data", out);
                } catch (Fail f) {
                    status = f.http;
                    out = kind == CPS ? obj("err_code", f.code, "err_desc", f.getMessage())
                            : kind == RAW ? page(f.getMessage()) : envelope(f.code, f.getMessage(), null);
                }
            }
            send(ex, status, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", envelope(500, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** One X-TOKEN = md5(the field values sorted by field name, each followed by ";", then the salt), as ServiceGenerator signs. */
    private static boolean signed(HttpExchange ex, Map<String, String> p) {
        List<String> tokens = ex.getRequestHeaders().get("X-TOKEN");
        StringBuilder sb = new StringBuilder();
        for (String v : new TreeMap<>(p).values()) sb.append(v).append(';');
        return tokens != null && tokens.size() == 1 && tokens.get(0).equals(md5(sb.append(SALT).toString()));
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static JsonObject envelope(int code, String desc, JsonElement data) {
        return obj("error", obj("err_code", code, "err_desc", desc), "data", data);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private void index(String key, Map<Long, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
    }

    private void api(String path, int kind, Fn fn) { routes.put((kind % PAGE == RAW ? "GET " : "POST ") + path, new Route(kind, fn)); }

    // ---------------------------------------------------------------- line

    private JsonObject champ(JsonObject m) { return champs.get(m.get("cid").getAsLong()); }

    private JsonObject sport(JsonObject m) { return sports.get(champ(m).get("sid").getAsLong()); }

    private static boolean live(JsonObject m) { return m.has("live"); }

    private List<JsonObject> line(boolean live, Long sid, Long cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : matches.values())
            if (!m.has("done") && live(m) == live && (sid == null || sport(m).get("id").getAsLong() == sid)
                    && (cid == null || m.get("cid").getAsLong() == cid)) out.add(m);
        return out;
    }

    private List<Stake> stakesOf(JsonObject m) {
        List<Stake> out = new ArrayList<>();
        for (Stake s : stakes.values()) if (s.match == m) out.add(s);
        return out;
    }

    private static JsonObject stake(Stake s) {
        return obj("id", s.id(), "o", s.k + 1, "v", s.v, "n", s.name(), "sh", s.market.getAsJsonArray("s").get(s.k),
                "p", s.market.get("p"), "apid", s.apid);
    }

    /** The common match fields (Match2, MatchItem); the freebet fields when it is the user's freebet match. */
    private JsonObject match(JsonObject m, User u) {
        JsonObject o = copy(m, "id", "n", "max", "ms", "t", "t1", "t2", "sc", "bl"), s = sport(m);
        boolean fb = u != null && u.freebet != null && u.freebet.get("bonus5_match_id").equals(m.get("id"));
        return merge(o, obj("sid", s.get("id"), "sn", s.get("n"), "so", s.get("so"), "cn", champ(m).get("n"),
                "co", String.valueOf(stakesOf(m).size()), "freebet", fb,
                "freebet_sum", fb ? u.freebet.get("total_bonus5") : null, "bonus5_min_koef", fb ? u.freebet.get("bonus5_min_koef") : null));
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private JsonObject findMatch(long id) throws Fail {
        JsonObject m = matches.get(id);
        if (m == null || m.has("done")) throw new Fail(404, "The match is over or does not exist");
        return m;
    }

    // ---------------------------------------------------------------- accounts

    /** By account number, e-mail or phone (any formatting). */
    private User find(String login) {
        String digits = login.replaceAll("[^0-9]", "");
        for (User u : users.values())
            if (u.login().equals(login) || u.d.get("e").getAsString().equalsIgnoreCase(login) || (digits.length() >= 10 && u.phone.endsWith(digits)))
                return u;
        return null;
    }

    private String code(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) sb.append(rnd.nextInt(10));
        return sb.toString();
    }

    // ---------------------------------------------------------------- bets

    /** Records a bet (the history item). legs: {Stake or special offer, odds}; bonus: null for money. */
    private JsonObject bet(User u, int type, double sum, List<Object[]> legs, Integer sys, String bonus) {
        double odds = 1;
        JsonArray events = new JsonArray();
        for (Object[] leg : legs) {
            double v = (Double) leg[1];
            odds *= v;
            JsonObject e = obj("value", String.format(Locale.US, "%.2f", v), "value1", v, "result", 0, "begun", 0);
            if (leg[0] instanceof Stake) {
                Stake s = (Stake) leg[0];
                merge(e, obj("eventid", s.id(), "matchid", s.match.get("id"), "eventname", s.name(), "matchname", s.match.get("n"),
                        "champname", champ(s.match).get("n"), "sport_id", sport(s.match).get("id"), "mdttm", s.match.get("t"),
                        "begun", s.match.get("t").getAsLong() <= now ? 1 : 0, "apid", s.apid));
            } else {
                JsonObject offer = (JsonObject) leg[0];
                merge(e, obj("eventid", offer.get("id"), "eventname", offer.get("n"), "matchname", "Special offer"));
            }
            events.add(e);
        }
        int id = nextId++;
        JsonObject b = obj("bet_id", id, "gbi", id, "cid", id, "dttm", now, "dt", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date()),
                "total_bet", sum, "btype", type, "bet_type", type, "mix", type == 3 ? 1 : 0,
                "type_name", type == 1 ? "Single" : type == 2 ? "Express" : "System",
                "final_odd", type == 3 ? "-" : String.format(Locale.US, "%.2f", odds), "odds", Math.round(odds * 100) / 100.0,
                "sys_size", sys, "sys_count", sys == null ? null : combinations(legs.size(), sys), "sys_size_text", sys == null ? null : sys + "/" + legs.size(),
                "bonus", bonus, "result", 0, "result_text", "Not calculated", "expanded", false, "events", events);
        u.bets.add(0, b);
        return b;
    }

    private static int combinations(int n, int k) {
        long c = 1;
        for (int i = 0; i < k; i++) c = c * (n - i) / (i + 1);
        return (int) c;
    }

    /** What the bookmaker pays now to close an open money bet: 90% of the stake times the odds move; null when it can't. */
    private Integer cashoutAmount(JsonObject b) {
        if (b.get("result").getAsInt() != 0 || b.get("btype").getAsInt() == 3 || b.has("bonus")) return null;
        double cur = 1;
        for (JsonElement e : b.getAsJsonArray("events")) {
            Stake s = e.getAsJsonObject().has("apid") ? stakes.get(e.getAsJsonObject().get("apid").getAsString()) : null;
            if (s == null || s.match.has("done")) return null;
            cur *= s.v;
        }
        return (int) Math.floor(b.get("total_bet").getAsDouble() * b.get("odds").getAsDouble() / cur * 0.9);
    }

    /**
     * Checks and places one bet. legs: {Stake, odds the user saw}; saveAny 3 accepts any odds change.
     * bonus: null (money), "freebet" or the bonus id; those don't touch the balance.
     */
    private JsonObject place(User u, int type, double sum, List<Object[]> legs, Integer sys, int saveAny, String bonus) throws Fail {
        if (legs.isEmpty()) throw new Fail(1, "The basket is empty");
        int max = Integer.MAX_VALUE;
        LinkedHashSet<JsonElement> seen = new LinkedHashSet<>();
        for (Object[] leg : legs) {
            Stake s = (Stake) leg[0];
            if (s == null || s.match.has("done") || s.match.has("bl")) throw new Fail(6, "The stake is no longer available");
            if (leg[1] == null || Math.abs(s.v - (Double) leg[1]) > 0.001) {
                if (saveAny != 3) throw new Fail(5, String.format(Locale.US, "The odds have changed: %s %.2f", s.name(), s.v));
                leg[1] = s.v;
            }
            if (!seen.add(s.match.get("id"))) throw new Fail(10, "Dependent events cannot be combined");
            max = Math.min(max, s.match.get("max").getAsInt());
        }
        if (type == 2 && legs.size() < 2) throw new Fail(1, "An express needs at least 2 events");
        if (type == 3 && (legs.size() < 3 || sys == null || sys < 2 || sys >= legs.size())) throw new Fail(1, "Choose a system size");
        if (bonus == null) charge(u, sum, max);
        return bet(u, type, sum, legs, sys, bonus);
    }

    private void charge(User u, double sum, int max) throws Fail {
        int min = seed.get("minbet").getAsInt();
        if (sum < min) throw new Fail(9, "The minimum bet is " + min);
        if (sum > max) throw new Fail(8, "The maximum bet is " + max);
        if (sum > u.balance()) throw new Fail(7, "Insufficient funds");
        u.add(-sum);
    }

    /** coefs_ids: [["apid",odds,live],...] -> {Stake or null, odds or null}. */
    private List<Object[]> coefs(Req q) throws Fail {
        List<Object[]> legs = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(q.need("coefs_ids")).getAsJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                legs.add(new Object[]{stakes.get(a.get(0).getAsString()), a.get(1).isJsonNull() ? null : a.get(1).getAsDouble()});
            }
        } catch (RuntimeException e) { throw new Fail(1, "Invalid parameter: coefs_ids"); }
        return legs;
    }

    private JsonObject basket(User u) {
        JsonObject list = new JsonObject();
        double rate = 1;
        int max = Integer.MAX_VALUE, n = 0;
        for (JsonObject item : u.basket.values()) {
            Stake s = stakes.get(item.get("market_data").getAsString());
            boolean deleted = s.match.has("done");
            JsonObject dep = new JsonObject();
            for (JsonObject other : u.basket.values())
                if (other != item && other.get("matchid").equals(item.get("matchid"))) dep.addProperty(other.get("market_data").getAsString(), 1);
            JsonArray bonuses = new JsonArray();
            for (JsonElement b : u.d.getAsJsonArray("bonuses")) if (b.getAsJsonObject().get("min_koef").getAsDouble() <= s.v) bonuses.add(b);
            list.add(s.apid, merge(item.deepCopy(), obj("deleted", deleted, "value", s.v, "dep", dep, "new_max_bet", s.match.get("max"), "bonuses", bonuses)));
            if (!deleted) { rate *= s.v; max = Math.min(max, s.match.get("max").getAsInt()); n++; }
        }
        JsonArray sizes = new JsonArray();
        for (int k = 2; k < n; k++) sizes.add(obj("id", String.valueOf(k), "name", k + "/" + n + " (" + combinations(n, k) + ")"));
        return obj("stakes_list", list, "express_rate", n >= 2 ? Math.round(rate * 100) / 100.0 : 0, "max_bet_for_express",
                max == Integer.MAX_VALUE ? 0 : max, "system_size", n >= 3 ? sizes : null, "light", 1);
    }

    private JsonObject historyItem(User u, JsonObject b) {
        Integer amount = cashoutAmount(b);
        boolean open = b.get("result").getAsInt() == 0 && !b.has("bonus"), in = u.ladder.contains(b);
        return merge(b.deepCopy(), obj("cashout_allowed", amount != null, "cashout_amount", amount == null ? null : String.valueOf(amount),
                "cashout_result", amount != null ? "0" : "1", "act16", obj("joined", in ? 1 : 0,
                        "canjoin", open && u.ladder.isEmpty() ? 1 : 0, "canadd", open && !in && !u.ladder.isEmpty() ? 1 : 0)));
    }

    private JsonObject myBet(User u, long id) throws Fail {
        for (JsonObject b : u.bets) if (b.get("bet_id").getAsLong() == id) return b;
        throw new Fail(404, "Bet not found");
    }

    /** Promo 16 ladder: join starts it with an open bet, add puts another open bet on it. */
    private JsonElement ladder(Req q, boolean join) throws Fail {
        JsonObject b = myBet(q.u, q.l("cid"));
        if (b.get("result").getAsInt() != 0 || b.has("bonus")) throw new Fail(16, "Only an open bet can take part");
        if (join != q.u.ladder.isEmpty()) throw new Fail(16, join ? "You have already joined" : "Join the promotion first");
        if (q.u.ladder.contains(b)) throw new Fail(16, "The bet is already on the ladder");
        q.u.ladder.add(b);
        return null;
    }

    // ---------------------------------------------------------------- toto

    private JsonObject toto() {
        JsonObject t = seed.getAsJsonObject("toto");
        JsonArray list = new JsonArray();
        String[] names = {"1", "X", "2"};
        for (JsonElement e : t.getAsJsonArray("data")) {
            JsonObject it = e.getAsJsonObject(), m = matches.get(it.get("mid").getAsLong());
            JsonArray odds = new JsonArray();
            for (int k = 0; k < 3; k++)
                odds.add(obj("evname", names[k], "percent", it.getAsJsonArray("percents").get(k), "odd", stakes.get(m.get("id").getAsString() + "_1_" + k).v,
                        "minid", it.get("id").getAsLong() * 10 + k, "eventid", m.get("id").getAsLong() * 10 + k));
            list.add(obj("id", it.get("id"), "timestamp", m.get("t"), "matchName", m.get("n"), "champName", champ(m).get("n"), "odds", odds));
        }
        return merge(copy(t, "toto_num", "toto_pool", "toto_jack", "toto_fund"), obj("data", list));
    }

    /** Checks the picks (select[minid]=eventid), at least one in every match; returns {hash, minbet}. */
    private JsonObject totoCheck(Req q) throws Fail {
        JsonObject t = seed.getAsJsonObject("toto");
        TreeMap<String, String> picks = new TreeMap<>();
        for (Map.Entry<String, String> e : q.p.entrySet()) if (e.getKey().startsWith("select[")) picks.put(e.getKey(), e.getValue());
        String hash = md5(t.get("id").getAsString() + picks);
        int combos = 1;
        for (JsonElement e : t.getAsJsonArray("data")) {
            JsonObject it = e.getAsJsonObject();
            int n = 0;
            for (int k = 0; k < 3; k++) {
                String v = picks.remove("select[" + (it.get("id").getAsLong() * 10 + k) + "]");
                if (v == null) continue;
                if (!v.equals(String.valueOf(it.get("mid").getAsLong() * 10 + k))) throw new Fail(1, "Invalid toto pick");
                n++;
            }
            if (n == 0) throw new Fail(12, "Pick at least one outcome in every match");
            combos *= n;
        }
        if (!picks.isEmpty()) throw new Fail(1, "Invalid toto pick");
        return obj("hash", hash, "minbet", combos * t.get("minbet").getAsInt());
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        api("/api/autorize", GUEST, q -> {
            User u = find(q.need("login"));
            if (u == null || !u.password.equals(q.s("passw"))) throw new Fail(2, "Invalid login or password");
            String session = md5(u.login() + System.nanoTime() + rnd.nextLong());
            sessions.put(session, u);
            return merge(u.d.deepCopy(), obj("session", session));
        });
        api("/api/smsregistration", GUEST, q -> {
            String phone = q.need("telnum").replaceAll("[^0-9]", "");
            if (phone.length() < 10 || phone.length() > 15) throw new Fail(3, "Invalid phone number");
            for (User o : users.values()) if (o.phone.equals(phone)) throw new Fail(4, "This phone number is already registered");
            JsonElement cur = seed.getAsJsonObject("currencies").get(q.need("cash"));
            if (cur == null) throw new Fail(1, "Unknown currency");
            JsonArray bonuses = new JsonArray();
            bonuses.add(seed.get("welcome"));
            if (q.s("promo") != null) {
                JsonElement promo = seed.getAsJsonObject("promos").get(q.s("promo").trim().toUpperCase(Locale.ROOT));
                if (promo == null) throw new Fail(5, "Unknown promo code");
                bonuses.add(promo);
            }
            // a CUPIS build's new account must be identified (cps/auth, cps/smscheck) before it may pay
            User u = new User(obj("l", String.valueOf(nextLogin++), "fn", "", "ln", "", "e", "", "vip", 0, "s", 0, "cur", cur,
                    "curid", q.l("cash"), "decimals", 2, "a", "1".equals(q.ex.getRequestHeaders().getFirst("X-CUPIS")) ? 0 : 1, "bonuses", bonuses));
            u.phone = phone;
            u.password = u.sms = code(6);
            users.put(u.login(), u);
            return obj("l", u.login(), "messages", "Your login is " + u.login() + ". The password has been sent by SMS to +" + phone);
        });
        api("/api/user/passrestore", GUEST, q -> {
            User u = find(q.need("data"));
            if (u == null) throw new Fail(4, "No account with this " + ("email".equals(q.s("kind")) ? "e-mail" : "phone number"));
            u.password = u.sms = code(6);
            return null;
        });
        api("/api/user/passchange", USER, q -> {
            if (!q.u.password.equals(q.s("passwr"))) throw new Fail(2, "The current password is wrong");
            if (q.need("new_passw").length() < 6) throw new Fail(1, "The new password must have at least 6 characters");
            q.u.password = q.s("new_passw");
            return null;
        });
        api("/api/user/info", USER, q -> q.u.d.deepCopy());
        api("/api/user/settoken", USER, q -> { q.u.token = q.need("token"); return null; });
        api("/api/user/useredit", USER, q -> { // 0 opens, 1 sends the fields (a code goes to the new e-mail), 2 confirms the code
            String step = q.need("step");
            if (step.equals("1")) {
                if (q.s("family") == null || q.s("f_name") == null || q.s("email") == null || !q.s("email").contains("@")) throw new Fail(1, "Fill in the name and a valid e-mail");
                q.u.edit = obj("ln", q.s("family"), "fn", q.s("f_name"), "e", q.s("email"), "code", q.u.sms = code(4));
            } else if (step.equals("2")) {
                if (q.u.edit == null) throw new Fail(1, "Send the profile first");
                if (!q.u.edit.get("code").getAsString().equals(q.s("email_code"))) throw new Fail(83, "Wrong code");
                q.u.edit.remove("code");
                merge(q.u.d, q.u.edit);
                q.u.edit = null;
            }
            return null;
        });

        api("/api/sports", GUEST, q -> {
            JsonArray a = new JsonArray();
            for (JsonObject s : sports.values()) {
                int n = line("1".equals(q.s("live")), s.get("id").getAsLong(), null).size();
                if (n > 0) a.add(merge(copy(s, "id", "n", "so"), obj("co", n)));
            }
            return a;
        });
        api("/api/champs", GUEST, q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : champs.values()) {
                List<JsonObject> ms = line("1".equals(q.s("live")), q.l("sport_id"), c.get("id").getAsLong());
                int max = 0;
                for (JsonObject m : ms) max = Math.max(max, m.get("max").getAsInt());
                JsonObject s = sports.get(c.get("sid").getAsLong());
                if (!ms.isEmpty()) a.add(merge(copy(c, "id", "n", "top", "sort"), obj("sn", s.get("n"), "so", s.get("so"), "io", 0, "max", max, "co", ms.size())));
            }
            return a;
        });
        api("/api/matches", GUEST, q -> {
            JsonObject c = q.s("id") == null ? null : champs.get(q.l("id"));
            if (c == null) throw new Fail(404, "Championship not found");
            JsonObject s = sports.get(c.get("sid").getAsLong());
            JsonArray a = new JsonArray();
            for (JsonObject m : line("1".equals(q.s("live")), s.get("id").getAsLong(), c.get("id").getAsLong())) a.add(match(m, q.u));
            return obj("id", c.get("id"), "n", c.get("n"), "sid", s.get("id"), "sn", s.get("n"), "so", s.get("so"), "it", a);
        });
        api("/api/slice", GUEST, q -> { // the live line by championship, each match with its first market
            Map<JsonObject, JsonObject> byChamp = new LinkedHashMap<>();
            for (JsonObject m : line(true, q.s("sport_id") == null ? null : q.l("sport_id"), null)) {
                JsonObject c = champ(m), s = sport(m), quick = byChamp.get(c);
                if (quick == null) byChamp.put(c, quick = obj("id", c.get("id"), "cn", c.get("n"), "sid", s.get("id"), "sn", s.get("n"), "so", s.get("so"), "it", new JsonArray()));
                JsonArray st = new JsonArray();
                for (Stake x : stakesOf(m)) if (x.apid.contains("_1_")) st.add(stake(x));
                quick.getAsJsonArray("it").add(merge(match(m, q.u), obj("it", st)));
            }
            JsonArray a = new JsonArray();
            for (JsonObject c : byChamp.values()) a.add(c);
            return a;
        });
        api("/api/stakes", GUEST, q -> {
            JsonObject m = findMatch(q.l("id"));
            Map<JsonElement, JsonObject> groups = new LinkedHashMap<>();
            for (Stake s : stakesOf(m)) {
                JsonObject g = groups.get(s.market.get("id"));
                if (g == null) groups.put(s.market.get("id"), g = obj("id", s.market.get("id"), "n", s.market.get("n"), "i", new JsonArray()));
                g.getAsJsonArray("i").add(stake(s));
            }
            JsonArray it = new JsonArray();
            for (JsonObject g : groups.values()) it.add(g);
            return merge(match(m, q.u), obj("it", it));
        });
        api("/api/search", GUEST, q -> {
            String text = q.need("text").trim().toLowerCase(Locale.ROOT);
            if (text.length() < 3) throw new Fail(1, "Enter at least 3 characters");
            JsonArray a = new JsonArray();
            for (JsonObject m : matches.values())
                if (!m.has("done") && m.get("n").getAsString().toLowerCase(Locale.ROOT).contains(text))
                    a.add(obj("id", m.get("id"), "sid", sport(m).get("id"), "live", live(m), "s", sport(m).get("n"), "c", champ(m).get("n"),
                            "m", m.get("n"), "ut", m.get("t"), "t", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(m.get("t").getAsLong() * 1000))));
            return obj("search", a);
        });
        api("/api/matchresult", GUEST, q -> {
            JsonObject m = matches.get(q.l("matchid"));
            if (m == null || !m.has("res")) throw new Fail(404, "There is no result for this match yet");
            JsonArray a = new JsonArray();
            for (JsonElement line : m.getAsJsonArray("res")) a.add(obj("text", line));
            return a;
        });

        api("/api/basket", USER, q -> basket(q.u));
        api("/api/basket/clear", USER, q -> { q.u.basket.clear(); return basket(q.u); });
        api("/api/basket/delete", USER, q -> {
            for (Object[] leg : coefs(q)) if (leg[0] != null) q.u.basket.remove(((Stake) leg[0]).apid);
            return basket(q.u);
        });
        api("/api/basket/addnodel", USER, q -> {
            for (Object[] leg : coefs(q)) {
                Stake s = (Stake) leg[0];
                if (s == null || s.match.has("done")) throw new Fail(6, "The stake is no longer available");
                double v = leg[1] == null ? s.v : (Double) leg[1];
                q.u.basket.put(s.apid, obj("market_data", s.apid, "bb", s.apid, "add_value", v, "old_value", v, "sum", q.s("sum") == null ? null : (int) q.d("sum"),
                        "matchid", s.match.get("id"), "matchname", s.match.get("n"), "champname", champ(s.match).get("n"), "sportname", sport(s.match).get("n"),
                        "spid", sport(s.match).get("id"), "event_name", s.name(), "mtype", live(s.match) ? "live" : "line"));
            }
            return basket(q.u);
        });
        api("/api/basket/fast", USER, q -> {
            List<Object[]> legs = coefs(q);
            Stake s = legs.size() == 1 ? (Stake) legs.get(0)[0] : null;
            int saveAny = (int) q.l("save_any");
            if (s == null) throw new Fail(6, "The stake is no longer available");
            if ("1".equals(q.s("fb"))) { // the freebet: its whole sum on its match
                JsonObject fb = q.u.freebet;
                if (fb == null) throw new Fail(404, "You have no freebet");
                if (!fb.get("bonus5_match_id").equals(s.match.get("id"))) throw new Fail(1, "The freebet is for another match");
                if (s.v < fb.get("bonus5_min_koef").getAsDouble()) throw new Fail(1, "The odds are below the freebet minimum " + fb.get("bonus5_min_koef"));
                place(q.u, 1, fb.get("total_bonus5").getAsDouble(), legs, null, saveAny, "freebet");
                q.u.freebet = null;
            } else if (q.s("bonus") != null) { // the welcome (50) or promo (51) bonus, its whole sum
                JsonArray bonuses = q.u.d.getAsJsonArray("bonuses");
                JsonObject bonus = null;
                for (JsonElement b : bonuses) if (b.getAsJsonObject().get("bonus_id").getAsString().equals(q.s("bonus"))) bonus = b.getAsJsonObject();
                if (bonus == null) throw new Fail(404, "You have no such bonus");
                if (s.v < bonus.get("min_koef").getAsDouble()) throw new Fail(1, "The odds are below the bonus minimum " + bonus.get("min_koef"));
                place(q.u, 1, bonus.get("summ").getAsDouble(), legs, null, saveAny, q.s("bonus"));
                bonuses.remove(bonus);
            } else place(q.u, 1, q.d("sum"), legs, null, saveAny, null);
            return null;
        });
        api("/api/basket/save", USER, q -> {
            int type = (int) q.l("bet_type"), saveAny = (int) q.l("save_any");
            try {
                if (type == 1) { // a single bet for every sum[apid]
                    for (Map.Entry<String, String> e : new TreeMap<>(q.p).entrySet()) {
                        if (!e.getKey().startsWith("sum[")) continue;
                        JsonObject item = q.u.basket.get(e.getKey().substring(4, e.getKey().length() - 1));
                        if (item == null) throw new Fail(6, "The stake is not in the basket");
                        List<Object[]> legs = new ArrayList<>();
                        legs.add(new Object[]{stakes.get(item.get("market_data").getAsString()), item.get("add_value").getAsDouble()});
                        place(q.u, 1, Double.parseDouble(e.getValue()), legs, null, saveAny, null);
                        q.u.basket.remove(item.get("market_data").getAsString());
                    }
                } else {
                    List<Object[]> legs = new ArrayList<>();
                    for (JsonObject item : q.u.basket.values()) legs.add(new Object[]{stakes.get(item.get("market_data").getAsString()), item.get("add_value").getAsDouble()});
                    place(q.u, type, q.d("sum"), legs, type == 3 ? (int) q.l("system_type") : null, saveAny, null);
                    q.u.basket.clear();
                }
            } catch (Fail f) { // the user has now been shown the new odds
                if (f.code == 5) for (JsonObject item : q.u.basket.values()) item.addProperty("add_value", stakes.get(item.get("market_data").getAsString()).v);
                throw f;
            }
            return null;
        });

        api("/api/user/history", USER, q -> { // filter: calculated, not calculated, won, lost ("1"/"0"); offset: page of 10
            String f = q.need("filter") + "0000";
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject b : q.u.bets) {
                int r = b.get("result").getAsInt();
                if ((f.charAt(0) == '1' && r != 0) || (f.charAt(1) == '1' && r == 0) || (f.charAt(2) == '1' && r == 1) || (f.charAt(3) == '1' && r == 2)) hits.add(b);
            }
            JsonArray list = new JsonArray();
            for (int i = (int) q.l("offset") * 10; i < Math.min(q.l("offset") * 10 + 10, hits.size()); i++) list.add(historyItem(q.u, hits.get(i)));
            return obj("count", hits.size(), "bet_list", list);
        });
        api("/api/user/cashout", USER, q -> {
            JsonObject b = myBet(q.u, q.l("bet_id"));
            Integer amount = cashoutAmount(b);
            if (amount == null) throw new Fail(14, "Cash-out is not available for this bet");
            if (amount != (int) q.d("amount")) throw new Fail(15, "The cash-out sum has changed, it is now " + amount);
            q.u.add(amount);
            merge(b, obj("result", 6, "result_text", "Cash-out", "pay_sum", String.valueOf(amount)));
            return obj("msg", "The bet is closed", "amount", amount, "status", "ok");
        });
        api("/api/actions/freebet", USER, q -> {
            if (q.u.freebet == null) throw new Fail(404, "You have no freebet");
            return q.u.freebet;
        });
        api("/api/spec", GUEST, q -> {
            JsonArray a = new JsonArray();
            for (JsonObject s : offers.values()) a.add(copy(s, "id", "n", "v"));
            return a;
        });
        api("/api/spec/set", USER, q -> {
            JsonObject s = offers.get(q.l("id"));
            if (s == null) throw new Fail(404, "The offer is closed");
            charge(q.u, q.d("betsum"), s.get("max").getAsInt());
            List<Object[]> legs = new ArrayList<>();
            legs.add(new Object[]{s, s.get("v").getAsDouble()});
            bet(q.u, 1, q.d("betsum"), legs, null, null);
            return null;
        });
        api("/api/getbetgames", GUEST, q -> new JsonPrimitive(seed.get("betgames").getAsString().replace("{login}", q.u == null ? "" : q.u.login())));

        api("/api/favorites", USER, q -> favorites(q.u));
        api("/api/favorites/add", USER, q -> { q.u.favorites.add(findMatch(q.l("id")).get("id").getAsLong()); return favorites(q.u); });
        api("/api/favorites/delete", USER, q -> { q.u.favorites.remove(q.l("id")); return favorites(q.u); });

        api("/api/toto/show", GUEST, q -> toto());
        api("/api/toto/totolist", GUEST, q -> {
            if (q.s("id") != null && q.l("id") != seed.getAsJsonObject("toto").get("id").getAsLong()) throw new Fail(404, "No such draw");
            return toto();
        });
        api("/api/toto/check", GUEST, this::totoCheck);
        api("/api/toto/save", USER, q -> {
            JsonObject check = totoCheck(q);
            double sum = q.d("sum");
            if (!check.get("hash").getAsString().equals(q.s("hash"))) throw new Fail(13, "The picks have changed, check them again");
            if (sum < check.get("minbet").getAsInt()) throw new Fail(9, "The minimum bet is " + check.get("minbet"));
            if (sum > q.u.balance()) throw new Fail(403, "Insufficient funds");
            q.u.add(-sum);
            return null;
        });

        api("/api/actions/act16/show", USER, q -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : q.u.ladder) {
                int r = b.get("result").getAsInt();
                a.add(obj("name", b.getAsJsonArray("events").get(0).getAsJsonObject().get("matchname").getAsString() + " #" + b.get("bet_id"),
                        "kef", b.get("odds"), "status", r == 0 ? "X" : r == 1 ? "W" : r == 2 ? "L" : "R"));
            }
            return a;
        });
        api("/api/actions/act16/join", USER, q -> ladder(q, true));
        api("/api/actions/act16/add", USER, q -> ladder(q, false));

        api("/api/pay/in/list", USER, q -> seed.getAsJsonObject("pay").get("in"));
        api("/api/pay/out/list", USER, q -> seed.getAsJsonObject("pay").get("out"));
        for (String dir : new String[]{"in", "out"}) { // the web form the app opens for a payment method, and its submit
            api("/api/pay/" + dir + "/form", RAW + PAGE, q -> {
                JsonObject m = seed.getAsJsonObject("pay").getAsJsonObject(dir).getAsJsonObject(q.need("pay-sys"));
                if (m == null) throw new Fail(404, 404, "Unknown payment method");
                return page("<h3>" + m.get("name").getAsString() + "</h3><form method=\"post\"><input type=\"hidden\" name=\"session\" value=\""
                        + q.need("session") + "\"><input type=\"hidden\" name=\"pay-sys\" value=\"" + q.need("pay-sys") + "\"><input name=\"amount\" type=\"number\" min=\""
                        + m.get("min") + "\" max=\"" + m.get("max") + "\"><button type=\"submit\">" + (dir.equals("in") ? "Deposit" : "Withdraw") + "</button></form>");
            });
            routes.put("POST /api/pay/" + dir + "/form", new Route(RAW + PAGE, q -> {
                JsonObject m = seed.getAsJsonObject("pay").getAsJsonObject(dir).getAsJsonObject(q.need("pay-sys"));
                double sum = q.d("amount");
                if (m == null || sum < m.get("min").getAsDouble() || sum > m.get("max").getAsDouble()) throw new Fail(400, 400, "The sum is out of the method's limits");
                if (dir.equals("out") && sum > q.u.balance()) throw new Fail(400, 400, "Insufficient funds");
                q.u.add(dir.equals("in") ? sum : -sum);
                return page("<p>Done. Balance: " + q.u.balance() + " " + q.u.d.get("cur").getAsString() + "</p>");
            }));
        }

        // CUPIS: the wallet asks for an SMS code (89) until cps/auth + cps/smscheck have confirmed it
        api("/api/cps/auth", USER, q -> { q.u.cpsCode = q.u.sms = code(4); return null; });
        api("/api/cps/smscheck", CPS, q -> {
            if (q.u.cpsCode == null || !q.u.cpsCode.equals(q.s("auth_code"))) throw new Fail(83, "Wrong code");
            q.u.cpsCode = null;
            if (!q.u.person) throw new Fail(82, "The wallet owner is not identified");
            q.u.cpsOk = true;
            q.u.d.addProperty("a", 1);
            q.u.d.addProperty("cps", "W" + q.u.login()); // identified: login and user info carry the CUPIS id
            return obj("auth_result", "authorized", "personal", true, "phone", q.u.phone, "wal_id", "W" + q.u.login());
        });
        api("/api/cps/inmoney", CPS, q -> {
            if (!q.u.cpsOk) throw new Fail(89, "Confirm the operation with the SMS code");
            if (q.d("sum") <= 0) throw new Fail(1, "Invalid sum");
            String id = String.valueOf(nextId++);
            deposits.put(id, new Object[]{q.u, q.d("sum")});
            return obj("redirect_url", url() + "/cps/pay?id=" + id);
        });
        routes.put("GET /cps/pay", new Route(RAW, q -> { // the payment page the deposit redirects to
            Object[] d = deposits.remove(q.need("id"));
            if (d == null) throw new Fail(404, 404, "The payment is done or unknown");
            ((User) d[0]).add((Double) d[1]);
            return page("<p>Payment received: " + d[1] + "</p>");
        }));
        api("/api/cps/outmoney", CPS, q -> {
            if (!q.u.cpsOk) throw new Fail(89, "Confirm the operation with the SMS code");
            double sum = q.d("sum");
            if (sum <= 0) throw new Fail(1, "Invalid sum");
            if (sum > q.u.balance()) throw new Fail(7, "Insufficient funds");
            String ref = "\"" + q.s("ref_id") + "\"";
            if (q.s("ref_id") != null && !q.u.wallets.toString().contains(ref) && !q.u.cards.toString().contains(ref)) throw new Fail(4, "Unknown card or wallet");
            String id = String.valueOf(nextId++), uid = md5(id + rnd.nextLong()).substring(0, 12);
            q.u.payouts.put(id, new Object[]{uid, sum, q.u.sms = code(4)});
            return obj("id", id, "uid", uid);
        });
        api("/api/cps/payoutsms", CPS, q -> {
            Object[] p = q.u.payouts.get(q.need("id"));
            if (p == null || !p[0].equals(q.s("uid"))) throw new Fail(404, "Unknown withdrawal");
            if (!p[2].equals(q.s("auth_code"))) throw new Fail(83, "Wrong code");
            if ((Double) p[1] > q.u.balance()) throw new Fail(7, "Insufficient funds");
            q.u.payouts.remove(q.s("id"));
            q.u.add(-(Double) p[1]);
            return null;
        });
        api("/api/cps/listcard", CPS, q -> q.u.cards);
        api("/api/cps/listyandex", CPS, q -> q.u.wallets);

        // the admin (dev) host and the video hosts
        api("/api/version", RAW, q -> obj("data", obj("api_url", url(), "action_16", seed.get("action_16"))));
        api("/api/video", RAW, q -> {
            JsonObject d = new JsonObject();
            for (JsonObject m : line(true, null, null)) if (m.has("video")) d.add(m.get("id").getAsString(), m.get("video"));
            return obj("code", 0, "data", d);
        });
        api("/api/video/url", RAW, q -> {
            JsonObject m = matches.get(q.l("match_id"));
            boolean ok = m != null && m.has("video") && !m.has("done");
            return obj("code", ok ? 0 : 404, "data", ok ? obj("url", url() + "/video/player/" + m.get("id")) : null);
        });
        api("/api/matches", RAW, q -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : line(true, null, null)) if (m.has("video")) a.add(obj("match_id", m.get("id"), "link_match_id", m.get("id")));
            return obj("code", 0, "matches", obj("live", a));
        });
        routes.put("POST /rules", new Route(RAW, q -> { // the text in the language asked for; any other gets the English one (2)
            JsonObject rules = seed.getAsJsonObject("rules");
            String lang = q.need("lang_id");
            return page(rules.get(rules.has(lang) ? lang : "2").getAsString());
        }));
        api("/video/player", RAW, q -> player(q.l("match_id"))); // the RU player: /video/player/{match_id}, extended by the app's query
        api("/embeded/", RAW, q -> player(q.l("match_id"))); // the KZ embed page
    }

    private String player(long matchId) throws Fail {
        return page("<h3>" + findMatch(matchId).get("n").getAsString() + "</h3><video controls autoplay width=\"100%\"></video>");
    }

    private JsonArray favorites(User u) {
        JsonArray a = new JsonArray();
        for (Long id : u.favorites) {
            JsonObject m = matches.get(id);
            a.add(obj("id", m.get("id"), "n", m.get("n"), "sid", sport(m).get("id"), "sn", sport(m).get("n"), "type", live(m) ? 2 : 1));
        }
        return a;
    }
}
