/*
 * Local HTTP stand-in for the cloud servers the app calls through Retrofit: the Cloud Run backend
 * (cloud.ellazo.BackendApi), the membership service (MembershipApi) and the Google Home backend
 * (app.devices.DeviceApi). It listens on 127.0.0.1 and start() points -Dcloud.base.url at it.
 * State is in memory: the last body sent to each endpoint, the Google Home devices; setLock writes
 * the new state into the Firestore stand-in. The membership service refuses every code.
 */
package standin;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStandIn {
    private static final Gson GSON = new Gson();
    /** The last request body received per endpoint name. */
    public static final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private static final Set<String> googleHomeDevices = new HashSet<>();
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
        switch (name) {
            case "getCameraTicket": reply(ex, 200, "{\"android\":\"" + UUID.randomUUID() + "\"}"); break;
            case "getCameraEvents": reply(ex, 200, "{\"events\":[]}"); break;
            case "registerCamera": reply(ex, 200, "{\"result\":\"success\"}"); break;
            case "deleteCamera":
            case "setAllowed":
            case "generateCustomToken": reply(ex, 200, "OK"); break;
            case "setLock": reply(ex, 200, setLock(GSON.fromJson(body, JsonObject.class))); break;
            case "pairTspWithCode": reply(ex, 200, "Invalid code"); break;
            case "generatePin": reply(ex, 200, "{\"pin\":\"" + (100000 + new java.util.Random().nextInt(900000)) + "\"}"); break;
            case "setDevices": reply(ex, 200, setDevices(GSON.fromJson(body, JsonObject.class))); break;
            case "setStates": reply(ex, 200, setStates(GSON.fromJson(body, JsonObject.class))); break;
            default: reply(ex, 404, "Not found");
        }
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
