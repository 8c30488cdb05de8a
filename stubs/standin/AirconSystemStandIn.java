package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the aircon system's HTTP API (the wall tablet a phone talks to on the LAN,
 * http://ip:port/request?json=...): an HTTP server on 127.0.0.1 holding one system JSON document.
 * getSystemData answers with it; each change request (its json, or its plain parameters) goes where
 * getSystemData carries its item ({@link #PLACES}; other set requests merge at the top;
 * setBackupDataToRestore comes as a form POST); setActivation is refused (a licence check stays in force). Given an
 * older unit's XML reply (&lt;iZS10.3&gt;...) instead of JSON, getSystemData answers with that as it stands. Every request it got is
 * kept, decoded, for a run to read. {@link #pointAppHere()} sets the settings the app reads for its
 * LAN address and the API port, so the app's scan finds this server.
 */
public class AirconSystemStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final JsonObject system;
    private final String xml;
    private final List<String> requests = new ArrayList<>();

    /**
     * Where each request's change goes in the system JSON, as getSystemData carries it (the data classes'
     * places). {field}: the item that holds the change's value of that field (else a new one keyed by it);
     * an item sent with delete:true or an empty name is removed; a new or removed item's id joins or leaves
     * its map's ...Order list beside it. A path ending in a ...Order list: the change's id moves into that
     * list of the item at its position. An item's new ...Order list takes its ids out of the other items'.
     */
    private static final Map<String, String> PLACES = Map.ofEntries(
            Map.entry("setAircon", "aircons"), Map.entry("setMySystem", "system"),
            Map.entry("setZoneGroup", "aircons/{info.uid}"), Map.entry("setAirconSnapShot", "snapshots/{snapshotId}"),
            Map.entry("setLight", "myLights/lights/{id}"), Map.entry("setLightScene", "myScenes/scenes/{id}"),
            Map.entry("setLightAlarm", "myLights/alarms/{id}"), Map.entry("setLightGroup", "myLights/groups/{id}"),
            Map.entry("setLightNewGroupName", "myLights/groups/{id}"),
            Map.entry("setLightToGroup", "myLights/groups/{groupId}/lightsOrder"),
            Map.entry("setThing", "myThings/things/{id}"), Map.entry("setGroupThing", "myThings/groups/{id}"),
            Map.entry("setNewGroupThingName", "myThings/groups/{id}"),
            Map.entry("setThingToGroupThing", "myThings/groups/{groupId}/thingsOrder"),
            Map.entry("setSensor", "mySensors/sensors/{id}"));
    /** Requests that send their whole item: it replaces the one held. */
    private static final Set<String> WHOLE = Set.of("setLightScene", "setLightAlarm");

    public AirconSystemStandIn(int port, String systemJson) throws IOException {
        xml = systemJson.startsWith("<") ? systemJson : null;
        system = xml != null ? new JsonObject() : JsonParser.parseString(systemJson).getAsJsonObject();
        // A plain socket server: the app sends the JSON raw in the query, which a URI parser refuses.
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (IOException | RuntimeException closed) {
                    // next connection, or the server was closed
                }
            }
        }, "AirconSystemStandIn");
        accept.setDaemon(true);
        accept.start();
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String[] line = String.valueOf(in.readLine()).split(" ");
        int length = 0;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        char[] form = new char[length];
        for (int read = 0; read < length; ) read += in.read(form, read, length - read);
        String target = line.length > 1 ? line[1] : "/";
        String request = decode(target.split("\\?", 2)[0].substring(1));
        String query = target.contains("?") ? decode(target.substring(target.indexOf('?') + 1)) : length > 0 ? decode(new String(form)) : null;
        String json = null;
        JsonObject params = new JsonObject();
        if (query != null) {
            for (String pair : query.split("&(?=[A-Za-z]+=)")) {
                if (pair.startsWith("json=")) json = pair.substring(5);
                else if (pair.contains("=")) params.addProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        String reply;
        synchronized (this) {
            requests.add(request + (query == null ? "" : "?" + query));
            if (request.equals("getSystemData")) {
                reply = xml != null ? xml : system.toString();
            } else if (request.equals("setActivation")) {
                reply = "{\"ack\":false,\"reason\":\"activation refused\",\"request\":\"setActivation\"}";
            } else if (request.startsWith("set") && (json != null || PLACES.containsKey(request) && params.has("id"))) {
                apply(request, json != null ? JsonParser.parseString(json).getAsJsonObject() : params);
                reply = "{\"ack\":true,\"request\":\"" + request + "\"}";
            } else {
                reply = "{\"ack\":false,\"reason\":\"unknown request\",\"request\":\"" + request + "\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** Decodes each %XX; a '+' or a bare '%' (a zone's "100%") stays as it is. */
    private static String decode(String s) throws IOException {
        Matcher escapes = Pattern.compile("(%[0-9A-Fa-f]{2})+").matcher(s);
        StringBuilder out = new StringBuilder();
        while (escapes.find()) escapes.appendReplacement(out, Matcher.quoteReplacement(URLDecoder.decode(escapes.group(), "UTF-8")));
        return escapes.appendTail(out).toString();
    }

    /** Puts a request's change in its place ({@link #PLACES}). */
    private void apply(String request, JsonObject change) {
        if (change.has("lights") && change.get("lights").isJsonArray()) { // a light group's lights, [{"id":..}]: held as their ids
            JsonArray ids = new JsonArray();
            for (JsonElement light : change.remove("lights").getAsJsonArray()) ids.add(light.getAsJsonObject().get("id"));
            change.add("lightsOrder", ids);
        }
        JsonObject owner = system, at = system;
        String name = null, key = null, list = null;
        for (String step : PLACES.getOrDefault(request, "").split("/")) {
            if (step.startsWith("{")) key = keyOf(at, step.substring(1, step.length() - 1), change);
            else if (step.endsWith("Order")) list = step;
            else if (!step.isEmpty()) { owner = at; name = step; at = child(at, step); }
        }
        if (key == null) { merge(at, change); return; }
        JsonArray order = owner.has(name + "Order") && owner.get(name + "Order").isJsonArray() ? owner.getAsJsonArray(name + "Order") : null;
        JsonObject item = at.has(key) && at.get(key).isJsonObject() ? at.getAsJsonObject(key) : null;
        if (list == null && (change.has("delete") && change.get("delete").getAsBoolean()
                || change.has("name") && change.get("name").getAsString().isEmpty())) {
            at.remove(key);
            if (order != null) order.remove(new JsonPrimitive(key));
            return;
        }
        if (list != null) {
            JsonElement id = change.get("id");
            JsonArray ids = item != null && item.has(list) ? item.getAsJsonArray(list).deepCopy() : new JsonArray();
            ids.remove(id);
            int place = Math.min(change.has("position") ? change.get("position").getAsInt() : ids.size(), ids.size());
            ids.add(id);
            for (int i = ids.size() - 1; i > place; i--) ids.set(i, ids.get(i - 1));
            ids.set(place, id);
            change = new JsonObject();
            change.add(list, ids);
        }
        for (Map.Entry<String, JsonElement> e : change.entrySet()) {
            if (!e.getKey().endsWith("Order") || !e.getValue().isJsonArray()) continue;
            for (Map.Entry<String, JsonElement> other : at.entrySet()) {
                JsonElement held = other.getValue().isJsonObject() ? other.getValue().getAsJsonObject().get(e.getKey()) : null;
                if (held != null && held.isJsonArray()) for (JsonElement id : e.getValue().getAsJsonArray()) held.getAsJsonArray().remove(id);
            }
        }
        if (item == null && order != null && !order.contains(new JsonPrimitive(key))) order.add(key);
        if (item == null || WHOLE.contains(request)) at.add(key, change.deepCopy());
        else merge(item, change);
    }

    /** The key of the item in [map] whose [field] (dotted) is the change's; else the change's value. */
    private static String keyOf(JsonObject map, String field, JsonObject change) {
        JsonElement value = field(change, field);
        for (Map.Entry<String, JsonElement> e : map.entrySet()) {
            if (value.equals(field(e.getValue(), field))) return e.getKey();
        }
        return value.getAsString();
    }

    private static JsonElement field(JsonElement at, String dotted) {
        for (String name : dotted.split("\\.")) at = at != null && at.isJsonObject() ? at.getAsJsonObject().get(name) : null;
        return at;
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
        System.setProperty("myair.api.port", String.valueOf(server.getLocalPort()));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
