package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

/**
 * Plain stand-in for the aircon system's HTTP API (the wall tablet a phone talks to on the LAN,
 * http://ip:port/request?json=...): an HTTP server on 127.0.0.1 holding one system JSON document.
 * getSystemData answers with it; each set... request's json is merged into it (setAircon under
 * "aircons", setMySystem under "system", setLight/setThing under their light or thing, others at
 * the top; setBackupDataToRestore comes as a form POST); setActivation is refused (a licence check stays in force). Given an
 * older unit's XML reply (&lt;iZS10.3&gt;...) instead of JSON, getSystemData answers with that as it stands. Every request it got is
 * kept, decoded, for a run to read. {@link #pointAppHere()} sets the settings the app reads for its
 * LAN address and the API port, so the app's scan finds this server.
 */
public class AirconSystemStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final JsonObject system;
    private final String xml;
    private final List<String> requests = new ArrayList<>();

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
        if (query != null) {
            for (String pair : query.split("&(?=[A-Za-z]+=)")) {
                if (pair.startsWith("json=")) json = pair.substring(5);
            }
        }
        String reply;
        synchronized (this) {
            requests.add(request + (query == null ? "" : "?" + query));
            if (request.equals("getSystemData")) {
                reply = xml != null ? xml : system.toString();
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
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** Percent-decoding only: a '+' in the JSON stays a '+'. */
    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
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
        System.setProperty("myair.api.port", String.valueOf(server.getLocalPort()));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
