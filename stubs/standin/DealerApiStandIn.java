/*
 * Dealer JSON and logos live in two maps keyed by code that addDealer fills together and handle
 * reads under the same lock, so a dealer and its logo always appear at once; logoMd5Hash is the
 * lowercase hex MD5 of exactly the bytes GET /logo/CODE returns.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Local replacement of the dealer API (the server behind com.renrilin.advantage.dealer.DealerApi):
 * an HTTP server on 127.0.0.1 holding dealers in memory. POST /dealer with {"dealerCode": ...}
 * answers that dealer's {code, phoneNumber, logoMd5Hash} or 404; GET /logo/CODE answers the
 * dealer's logo bytes. {@link #pointAppHere()} sets the dealer.api.url setting the app reads.
 */
public class DealerApiStandIn implements AutoCloseable {
    private final HttpServer http;
    private final Map<String, JsonObject> dealers = new HashMap<>();
    private final Map<String, byte[]> logos = new HashMap<>();

    public DealerApiStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Adds a dealer with its phone number and logo (the logo's hash is worked out here). */
    public synchronized void addDealer(String code, String phoneNumber, byte[] logo) throws Exception {
        JsonObject dealer = new JsonObject();
        dealer.addProperty("code", code);
        dealer.addProperty("phoneNumber", phoneNumber);
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(logo)) md5.append(String.format("%02x", b));
        dealer.addProperty("logoMd5Hash", md5.toString());
        dealers.put(code, dealer);
        logos.put(code, logo);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        synchronized (this) {
            if (path.equals("/dealer") && ex.getRequestMethod().equals("POST")) {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject dealer = dealers.get(request.get("dealerCode").getAsString());
                if (dealer != null) body = dealer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/logo/")) {
                body = logos.get(path.substring(6));
                type = "image/png";
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Points the app's dealer.api.url setting at this server. */
    public void pointAppHere() {
        System.setProperty("dealer.api.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
