/*
 * Local HTTP stand-in for the cloud servers the app calls through Retrofit: the Cloud Run backend
 * (cloud.ellazo.BackendApi), the membership service (MembershipApi) and the Google Home backend
 * (app.devices.DeviceApi). It listens on 127.0.0.1 and start() points -Dcloud.base.url at it.
 * State is in memory: the last body sent to each endpoint, the Google Home devices, the cameras
 * registered (to the tsp that registered them), the users each tsp allows (setAllowed: the tsp is the
 * caller's Firebase uid) and the events the cameras reported (addEvent); getCameraEvents answers those
 * of the asked camera and tsp in the asked time range, generateCustomToken a custom token whose
 * tspIds claim lists the requested tsps that allow the caller, or "OK" when none does. setLock writes
 * the new state into the Firestore stand-in. The membership service refuses every code.
 */
package standin;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStandIn {
    private static final Gson GSON = new Gson();
    /** The last request body received per endpoint name. */
    public static final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private static final Set<String> googleHomeDevices = new HashSet<>();
    /** The cameras registered: device id to the tsp that registered it. */
    public static final Map<String, String> cameras = new ConcurrentHashMap<>();
    /** The user ids each tsp allows, as its last setAllowed listed them. */
    public static final Map<String, List<String>> allowed = new ConcurrentHashMap<>();
    private static final List<JsonObject> events = new ArrayList<>();
    private static HttpServer server;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", CloudStandIn::handle);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("cloud.base.url", url);
        return url;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            reply(ex, 401, "Unauthorized");
            return;
        }
        lastBodies.put(name, body);
        String uid = FirebaseAuth.uidOfIdToken(auth.substring("Bearer ".length()));
        if (uid == null && (name.equals("registerCamera") || name.equals("setAllowed") || name.equals("generateCustomToken"))) {
            reply(ex, 401, "Unauthorized");
            return;
        }
        JsonObject req = body.startsWith("{") ? GSON.fromJson(body, JsonObject.class) : new JsonObject();
        switch (name) {
            case "getCameraTicket": reply(ex, 200, "{\"android\":\"" + UUID.randomUUID() + "\"}"); break;
            case "getCameraEvents": reply(ex, 200, cameraEvents(req)); break;
            case "registerCamera":
                cameras.put(req.getAsJsonObject("deviceModel").get("deviceId").getAsString(), uid);
                reply(ex, 200, "{\"result\":\"success\"}");
                break;
            case "deleteCamera":
                cameras.remove(req.get("deviceId").getAsString());
                reply(ex, 200, "OK");
                break;
            case "setAllowed":
                List<String> users = new ArrayList<>();
                req.getAsJsonArray("allowed").forEach(d -> users.add(d.getAsJsonObject().get("deviceId").getAsString()));
                allowed.put(uid, users);
                reply(ex, 200, "OK");
                break;
            case "generateCustomToken": reply(ex, 200, customToken(uid, req)); break;
            case "setLock": reply(ex, 200, setLock(req)); break;
            case "pairTspWithCode": reply(ex, 200, "Invalid code"); break;
            case "generatePin": reply(ex, 200, "{\"pin\":\"" + (100000 + new java.util.Random().nextInt(900000)) + "\"}"); break;
            case "setDevices": reply(ex, 200, setDevices(req)); break;
            case "setStates": reply(ex, 200, setStates(req)); break;
            default: reply(ex, 404, "Not found");
        }
    }

    /** A camera of tsp reports an event (seconds since the epoch, "10" motion or another type, its length, its picture). */
    public static synchronized void addEvent(String tspId, String deviceId, int timeEpocSeconds, String alarmType, int durtTime, String thumbnailPath) {
        JsonObject e = new JsonObject();
        e.addProperty("tspId", tspId);
        e.addProperty("deviceId", deviceId);
        e.addProperty("timeEpocSeconds", timeEpocSeconds);
        e.addProperty("alarmtype", alarmType);
        e.addProperty("durtTime", durtTime);
        e.addProperty("thumbnailPath", thumbnailPath);
        events.add(e);
    }

    private static synchronized String cameraEvents(JsonObject req) {
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (JsonObject e : events) {
            int t = e.get("timeEpocSeconds").getAsInt();
            if (e.get("tspId").equals(req.get("tspId")) && e.get("deviceId").equals(req.get("deviceId"))
                    && t >= req.get("startEpocSeconds").getAsInt() && t <= req.get("endEpocSeconds").getAsInt()) {
                JsonObject row = e.deepCopy();
                row.remove("tspId");
                row.remove("deviceId");
                out.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("events", out);
        return reply.toString();
    }

    /** The requested tsps that allow uid, as the tspIds claim of a custom token; "OK" when none does. */
    private static String customToken(String uid, JsonObject req) {
        List<String> tspIds = new ArrayList<>();
        req.getAsJsonArray("tspIds").forEach(t -> {
            if (allowed.getOrDefault(t.getAsString(), Collections.emptyList()).contains(uid)) tspIds.add(t.getAsString());
        });
        return tspIds.isEmpty() ? "OK" : FirebaseAuth.createCustomToken(uid, Collections.singletonMap("tspIds", tspIds));
    }

    /** The lock reports the state it was asked for. */
    private static String setLock(JsonObject req) {
        String path = "myViewData/" + req.get("tspId").getAsString() + "/lockData/" + req.get("bleId").getAsString();
        FirebaseFirestore fs = FirebaseFirestore.getInstance();
        Map<String, Object> doc = fs.document(path).get().getResult().getData();
        Map<String, Object> updated = doc == null ? new HashMap<>() : doc;
        updated.put("reportedState", req.get("lockState").getAsString());
        updated.put("updatedTimestamp", System.currentTimeMillis());
        fs.document(path).set(updated);
        return "{\"result\":\"OK\"}";
    }

    private static synchronized String setDevices(JsonObject req) {
        googleHomeDevices.clear();
        req.getAsJsonArray("devices").forEach(d -> googleHomeDevices.add(d.getAsJsonObject().get("id").getAsString()));
        return "OK";
    }

    private static synchronized String setStates(JsonObject req) {
        for (com.google.gson.JsonElement s : req.getAsJsonArray("states")) {
            if (!googleHomeDevices.contains(s.getAsJsonObject().get("id").getAsString())) return "missing devices";
        }
        return "OK";
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
