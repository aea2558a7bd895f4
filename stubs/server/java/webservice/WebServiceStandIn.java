/*
 * Stand-in for the app's web service (/sigmabasews/...): a small in-memory HTTP server seeded from
 * stubs/server/seed.json (the system property webservice.seed overrides the path). Its rules:
 * - Every request carries HTTP Basic auth; user paths need the user name and sha1(password) as stored.
 * - disconnect sends the typed password: sha1 of it must equal the stored value.
 * - connect's Basic pair is (device IP, PIN) and pinInfoService's is (PIN, PIN): the PIN must exist.
 * - signUp needs no valid auth, refuses a taken user name (409) and gives pinOnDemand "0", userQuota "-1", the next extension.
 * - A PIN belongs to at most one user; assignPINMobile takes an unassigned PIN only (unknown 404, taken 409).
 * - selfCreatePinsMobile needs pinOnDemand other than "0" and, unless userQuota is "-1", quota used + pinCredit <= userQuota.
 * - listQuotaUsed is the initial credit of the PINs the user self-created in the current month.
 * - telephonySetPinUser remembers one of the user's voice PINs (type containing "Voice") as the user's voice PIN.
 * - updateBalancePinsMobile settles one call on the user's voice PIN pinCode (the remembered one when pinCode is
 *   empty or "null"): 5 units, not below 0, counted in voiceUsed and recorded as a "voice" PIN session.
 * - connect needs the form's username to own the PIN, which must be enabled, data or Unlimited, not in use and have
 *   credit (remaining > 0 unless Unlimited); the requestId must not be connected already.
 * - A data session costs 1 unit per started minute (at least 1), not below 0; Unlimited PINs are never debited.
 * - status answers {"info": remaining minus the session's cost so far} for the user's session of requestId, and
 *   "N/A" when there is none; a session whose cost reaches the credit is closed then.
 * - disconnect closes that session, debits it, counts it in dataUsed and records a "data" PIN session; without
 *   one it still answers 200.
 * - Errors answer 4xx with {"message": ...}; every answer is JSON in UTF-8.
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * In-memory stand-in for the app's web service; see the rules at the top of this file.
 */
public class WebServiceStandIn {

    private static final String BASE = "/sigmabasews/";
    private static final int CALL_CHARGE = 5;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> TYPE_CODES =
            Map.of("Data And Voice", "1", "Data Only", "2", "Voice Only", "3", "Unlimited", "8");
    private static final Map<String, String> CREATE_TYPES =
            Map.of("1", "Data And Voice", "2", "Data Only", "3", "Voice Only");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    private final Path seedFile;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private List<String> zones;
    private JsonArray places;

    /** A user account as kept by the server. */
    static class User {
        String username, passwordSha1, realName, email, extension, pinOnDemand, userQuota, voicePin;
    }

    /** A PIN: field names as the app's PIN reads them, plus owner-side bookkeeping. */
    static class Pin {
        String pin, type, active, username, reload, validity, dateCreated, expiryDate, dateFirstUsed, dateLastUsed;
        int initialCredit, remaining, dataUsed, voiceUsed;
        boolean selfCreated;
        List<Charge> sessions;
    }

    /** A settled PIN session, as PinSessionRecyclerAdapter reads it. */
    static class Charge {
        int charge;
        String dateStart, billingType;

        Charge(int charge, String dateStart, String billingType) {
            this.charge = charge;
            this.dateStart = dateStart;
            this.billingType = billingType;
        }
    }

    /** An open Internet session of one device (requestId). */
    record Session(Pin pin, String username, long startMillis, String started) { }

    /** The seed file's layout. */
    static class Seed {
        List<User> users;
        List<Pin> pins;
        List<String> zones;
        JsonArray places;
    }

    /** A refused request: HTTP status and message. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private WebServiceStandIn(Path seedFile) {
        this.seedFile = seedFile;
    }

    public static WebServiceStandIn start(String host, int port) {
        try {
            WebServiceStandIn ws = new WebServiceStandIn(
                    Paths.get(System.getProperty("webservice.seed", "stubs/server/seed.json")));
            ws.reset();
            ws.server = HttpServer.create(new InetSocketAddress(host, port), 0);
            ws.server.createContext("/", ws::handle);
            ws.server.start();
            return ws;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        WebServiceStandIn ws = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Web service stand-in listening on http://127.0.0.1:" + ws.port() + BASE);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void reset() {
        Seed seed;
        try {
            seed = gson.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear();
        pins.clear();
        sessions.clear();
        seed.users.forEach(u -> users.put(u.username, u));
        for (Pin p : seed.pins) {
            p.dateCreated = p.dateCreated == null ? now() : p.dateCreated;
            p.reload = p.reload == null ? "0" : p.reload;
            p.validity = p.validity == null ? "0" : p.validity;
            p.sessions = p.sessions == null ? new ArrayList<>() : p.sessions;
            pins.put(p.pin, p);
        }
        zones = seed.zones;
        places = seed.places;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = route(ex.getRequestMethod() + " " + path, form,
                    basic(ex.getRequestHeaders().getFirst("Authorization")));
        } catch (ApiError e) {
            status = e.status;
            answer = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = message("Internal error: " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String call, Map<String, String> f, String[] auth) {
        switch (call) {
            case "POST " + BASE + "UserService/signUp":
                return signUp(f);
            case "GET " + BASE + "UserService/signIn":
                return userJson(user(auth, false));
            case "GET " + BASE + "UserService/listUsersNumber": {
                User me = user(auth, false);
                JsonArray others = new JsonArray();
                users.values().stream().filter(u -> u != me).forEach(u -> others.add(userJson(u)));
                return others;
            }
            case "GET " + BASE + "UserService/listQuotaUsed":
                return quotaUsed(user(auth, false));
            case "GET " + BASE + "PINService/listPinsMobile": {
                User me = user(auth, false);
                JsonArray list = new JsonArray();
                pins.values().stream().filter(p -> me.username.equals(p.username)).forEach(p -> {
                    JsonObject o = gson.toJsonTree(p).getAsJsonObject();
                    o.remove("sessions");
                    o.remove("selfCreated");
                    list.add(o);
                });
                return list;
            }
            case "POST " + BASE + "PINService/assignPINMobile":
                return assign(user(auth, false), required(f, "assignPin"));
            case "POST " + BASE + "PINService/selfCreatePinsMobile":
                return selfCreate(user(auth, false), f);
            case "POST " + BASE + "PINService/updateBalancePinsMobile":
                return settleCall(user(auth, false), f.getOrDefault("pinCode", ""));
            case "POST " + BASE + "InternetCafeService/connect":
                return connect(pinOf(auth, false), required(f, "username"), required(f, "requestId"));
            case "POST " + BASE + "InternetCafeService/status":
                return status(user(auth, false), required(f, "requestId"));
            case "POST " + BASE + "InternetCafeService/disconnect": {
                User me = user(auth, true);
                Session s = sessions.get(required(f, "requestId"));
                if (s == null || !s.username().equals(me.username)) {
                    return message("Not connected.");
                }
                return message("Disconnected: " + close(f.get("requestId")) + " units charged.");
            }
            case "POST " + BASE + "InternetCafeService/pinInfoService":
                return pinInfo(pinOf(auth, true));
            case "GET " + BASE + "TelephonyUsersService/listTelephonyActiveZones":
                user(auth, false);
                return zones;
            case "POST " + BASE + "TelephonyUsersService/telephonySetPinUser": {
                User me = user(auth, false);
                me.voicePin = voicePin(me, required(f, "pin")).pin;
                return message("Voice PIN set to " + mask(me.voicePin) + ".");
            }
            case "GET " + BASE + "proximityPlacesService/retrievePlaces": {
                user(auth, false);
                JsonObject o = new JsonObject();
                o.add("results", places);
                return o;
            }
            default:
                throw new ApiError(404, "No such service: " + call);
        }
    }

    private Object signUp(Map<String, String> f) {
        User u = new User();
        u.username = required(f, "username");
        u.passwordSha1 = required(f, "password").toLowerCase();
        u.email = required(f, "email");
        u.realName = required(f, "realName");
        if (!u.passwordSha1.matches("[0-9a-f]{40}")) {
            throw new ApiError(400, "The password must be sent as its sha1 hex.");
        }
        if (users.containsKey(u.username)) {
            throw new ApiError(409, "User name " + u.username + " is already taken.");
        }
        u.pinOnDemand = "0";
        u.userQuota = "-1";
        u.extension = String.valueOf(users.values().stream()
                .mapToInt(x -> Integer.parseInt(x.extension)).max().orElse(1000) + 1);
        users.put(u.username, u);
        return message("User " + u.username + " created.");
    }

    private int quotaUsed(User u) {
        String month = YearMonth.now().toString();
        return pins.values().stream()
                .filter(p -> p.selfCreated && u.username.equals(p.username) && p.dateCreated.startsWith(month))
                .mapToInt(p -> p.initialCredit).sum();
    }

    private Object assign(User u, String code) {
        Pin p = pins.get(code);
        if (p == null) {
            throw new ApiError(404, "PIN " + code + " does not exist.");
        }
        if (p.username != null) {
            throw new ApiError(409, "PIN " + code + " is already assigned.");
        }
        p.username = u.username;
        return message("PIN " + code + " assigned to " + u.username + ".");
    }

    private Object selfCreate(User u, Map<String, String> f) {
        if ("0".equals(u.pinOnDemand)) {
            throw new ApiError(403, "PIN on demand is not enabled for " + u.username + ".");
        }
        String type = CREATE_TYPES.get(f.get("pinType"));
        int credit;
        try {
            credit = Integer.parseInt(required(f, "pinCredit"));
        } catch (NumberFormatException e) {
            credit = 0;
        }
        if (type == null || credit <= 0) {
            throw new ApiError(400, "Invalid PIN credit or type.");
        }
        int used = quotaUsed(u);
        if (!"-1".equals(u.userQuota) && used + credit > Integer.parseInt(u.userQuota)) {
            throw new ApiError(403, "Quota exceeded: " + used + " of " + u.userQuota + " units used this month.");
        }
        Pin p = new Pin();
        do {
            p.pin = String.valueOf(100_000_000_000L + ThreadLocalRandom.current().nextLong(900_000_000_000L));
        } while (pins.containsKey(p.pin));
        p.type = type;
        p.active = "Enabled";
        p.username = u.username;
        p.initialCredit = credit;
        p.remaining = credit;
        p.reload = "0";
        p.validity = "0";
        p.dateCreated = now();
        p.selfCreated = true;
        p.sessions = new ArrayList<>();
        pins.put(p.pin, p);
        return message("PIN " + p.pin + " created.");
    }

    private Pin voicePin(User u, String code) {
        Pin p = pins.get(code);
        if (p == null || !u.username.equals(p.username)) {
            throw new ApiError(404, "PIN " + code + " is not one of your PINs.");
        }
        if (!p.type.contains("Voice")) {
            throw new ApiError(403, "PIN " + mask(code) + " is not a voice PIN.");
        }
        return p;
    }

    private Object settleCall(User u, String code) {
        if (code.isEmpty() || code.equals("null")) {
            if (u.voicePin == null) {
                throw new ApiError(400, "No PIN given and no voice PIN set.");
            }
            code = u.voicePin;
        }
        Pin p = voicePin(u, code);
        int charge = Math.min(CALL_CHARGE, p.remaining);
        p.remaining -= charge;
        p.voiceUsed += charge;
        String when = used(p);
        p.sessions.add(new Charge(charge, when, "voice"));
        return message("Call settled on PIN " + mask(code) + ": " + charge + " units charged.");
    }

    private Object connect(Pin p, String username, String requestId) {
        boolean unlimited = p.type.equals("Unlimited");
        if (!username.equals(p.username)) {
            throw new ApiError(403, "PIN " + mask(p.pin) + " does not belong to " + username + ".");
        }
        if (!p.active.equals("Enabled")) {
            throw new ApiError(403, "PIN " + mask(p.pin) + " is disabled.");
        }
        if (!unlimited && !p.type.contains("Data")) {
            throw new ApiError(403, "PIN " + mask(p.pin) + " is not a data PIN.");
        }
        if (!unlimited && p.remaining <= 0) {
            throw new ApiError(402, "PIN " + mask(p.pin) + " has no credit left.");
        }
        if (sessions.containsKey(requestId)) {
            throw new ApiError(409, "This device is already connected.");
        }
        if (sessions.values().stream().anyMatch(s -> s.pin() == p)) {
            throw new ApiError(409, "PIN " + mask(p.pin) + " is already in use.");
        }
        Session s = new Session(p, username, System.currentTimeMillis(), used(p));
        sessions.put(requestId, s);
        JsonObject o = new JsonObject();
        o.addProperty("pin", mask(p.pin));
        o.addProperty("connectedThrough", "Satellite");
        o.addProperty("billing", unlimited ? "unlimited" : "prepaid");
        o.addProperty("browsingStarted", s.started());
        o.addProperty("remainingBalance", unlimited ? "Unlimited" : String.valueOf(p.remaining));
        return o;
    }

    private Object status(User u, String requestId) {
        Session s = sessions.get(requestId);
        JsonObject o = new JsonObject();
        if (s == null || !s.username().equals(u.username)) {
            o.addProperty("info", "N/A");
        } else if (s.pin().type.equals("Unlimited")) {
            o.addProperty("info", "Unlimited");
        } else if (minutes(s) >= s.pin().remaining) {
            close(requestId);
            o.addProperty("info", "N/A");
        } else {
            o.addProperty("info", String.valueOf(s.pin().remaining - minutes(s)));
        }
        return o;
    }

    /** Closes the session of requestId, debits its PIN and records it; returns the units charged. */
    private int close(String requestId) {
        Session s = sessions.remove(requestId);
        Pin p = s.pin();
        int charge = p.type.equals("Unlimited") ? 0 : Math.min(minutes(s), p.remaining);
        p.remaining -= charge;
        p.dataUsed += charge;
        used(p);
        p.sessions.add(new Charge(charge, s.started(), "data"));
        return charge;
    }

    private Object pinInfo(Pin p) {
        JsonObject info = new JsonObject();
        info.addProperty("pin", mask(p.pin));
        info.addProperty("dateCreated", p.dateCreated);
        info.addProperty("expiryDate", p.expiryDate);
        info.addProperty("dateFirstUsed", p.dateFirstUsed);
        info.addProperty("dateLastUsed", p.dateLastUsed);
        info.addProperty("reload", p.reload);
        info.addProperty("validity", p.validity);
        info.addProperty("dataUsed", p.dataUsed);
        info.addProperty("voiceUsed", p.voiceUsed);
        info.addProperty("initialCredit", p.initialCredit);
        info.addProperty("remaining", p.remaining);
        info.addProperty("type", p.active.equals("Enabled") ? TYPE_CODES.get(p.type) : "0");
        info.addProperty("active", p.active.equals("Enabled") ? "1" : "0");
        JsonObject o = new JsonObject();
        o.add("pinInfo", info);
        o.add("pinSession", gson.toJsonTree(p.sessions));
        return o;
    }

    private User user(String[] auth, boolean rawPassword) {
        User u = auth == null ? null : users.get(auth[0]);
        if (u == null || !u.passwordSha1.equals(rawPassword ? sha1(auth[1]) : auth[1].toLowerCase())) {
            throw new ApiError(401, "Wrong user name or password.");
        }
        return u;
    }

    private Pin pinOf(String[] auth, boolean pinTwice) {
        Pin p = auth == null ? null : pins.get(auth[1]);
        if (p == null || pinTwice && !auth[0].equals(auth[1])) {
            throw new ApiError(401, "Unknown PIN.");
        }
        return p;
    }

    /** Marks the PIN used now and returns that time. */
    private static String used(Pin p) {
        String now = now();
        p.dateFirstUsed = p.dateFirstUsed == null ? now : p.dateFirstUsed;
        p.dateLastUsed = now;
        return now;
    }

    private static int minutes(Session s) {
        return (int) Math.max(1, (System.currentTimeMillis() - s.startMillis() + 59_999) / 60_000);
    }

    private static JsonElement userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("realName", u.realName);
        o.addProperty("email", u.email);
        o.addProperty("extension", u.extension);
        o.addProperty("pinOnDemand", u.pinOnDemand);
        o.addProperty("userQuota", u.userQuota);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static String required(Map<String, String> f, String name) {
        String v = f.get(name);
        if (v == null || v.isBlank()) {
            throw new ApiError(400, "Missing field: " + name + ".");
        }
        return v;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Malformed form body.");
        }
        return f;
    }

    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String mask(String code) {
        int keep = Math.max(0, code.length() - 4);
        return "*".repeat(keep) + code.substring(keep);
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }
}
