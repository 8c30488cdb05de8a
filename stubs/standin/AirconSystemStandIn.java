package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the aircon system's HTTP API (the wall tablet a phone talks to on the LAN,
 * http://ip:port/request?json=...): an HTTP server on 127.0.0.1 holding one system JSON document.
 * getSystemData answers with it; each set... request's json is merged into it (setAircon under
 * "aircons", setMySystem under "system", setLight/setThing under their light or thing, others at
 * the top); setActivation is refused (a licence check stays in force). Every request it got is
 * kept, decoded, for a run to read. {@link #pointAppHere()} sets the settings the app reads for its
 * LAN address and the API port, so the app's scan finds this server.
 */
public class AirconSystemStandIn implements AutoCloseable {
    private final HttpServer http;
    private final JsonObject system;
    private final List<String> requests = new ArrayList<>();

    public AirconSystemStandIn(int port, String systemJson) throws IOException {
        system = JsonParser.parseString(systemJson).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String request = ex.getRequestURI().getPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        String json = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("json=")) json = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        String reply;
        synchronized (this) {
            requests.add(request + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")));
            if (request.equals("getSystemData")) {
                reply = system.toString();
            } else if (request.equals("setActivation")) {
                reply = "{\"ack\":false,\"reason\":\"activation refused\",\"request\":\"setActivation\"}";
            } else if (request.startsWith("set") && json != null) {
                JsonObject change = JsonParser.parseString(json).getAsJsonObject();
                merge(target(request, change), change);
                reply = "{\"ack\":true,\"request\":\"" + request + "\"}";
            } else {
                reply = "{\"ack\":false,\"reason\":\"unknown request\",\"request\":\"" + request + "\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The object a set request's json merges into. */
    private JsonObject target(String request, JsonObject change) {
        switch (request) {
            case "setAircon":
                return child(system, "aircons");
            case "setMySystem":
                return child(system, "system");
            case "setLight":
                return child(child(child(system, "myLights"), "lights"), change.get("id").getAsString());
            case "setThing":
                return child(child(child(system, "myThings"), "things"), change.get("id").getAsString());
            default:
                return system;
        }
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonObject()) parent.add(name, new JsonObject());
        return parent.getAsJsonObject(name);
    }

    private static void merge(JsonObject into, JsonObject change) {
        for (Map.Entry<String, JsonElement> e : change.entrySet()) {
            if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject()) {
                merge(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** The requests received so far, each as "request?query" with the query decoded. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The system JSON as it stands now. */
    public synchronized String systemJson() {
        return system.toString();
    }

    /** Points the app's LAN address and API port settings at this server (port 0 picks a free one). */
    public void pointAppHere() {
        System.setProperty("aircon.lan.address", "127.0.0.1");
        System.setProperty("myair.api.port", String.valueOf(http.getAddress().getPort()));
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
