// Local replacement of the camera vendor cloud (BriririoHttp base URL, system property
// briririo.baseUrl): the endpoints the live jobs call, on 127.0.0.1, state in memory.
//   api/user/ticketLogin            ticket -> session token; the user's server (svr) is this server, country AU
//   api/userdevice/applyBindSession -> a Base64 bind session
//   api/userdevice/queryBindResult  -> the camera bound to that session, once cameraJoins() was called
//   api/lock/getOfflineKey          -> the lock's offline key as the cloud keeps it (opaque Base64 here)
package vendorcloud;

import android.util.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VendorCloudStandIn {
    private final HttpServer server;
    private final Map<String, String> boundCameras = new ConcurrentHashMap<>();
    public volatile String lastBindSession;

    public VendorCloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smart-global/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/smart-global/";
    }

    /** The camera scanned the QR code holding this (decoded) bind session and joined the account. */
    public void cameraJoins(String session, String deviceId, String modelCode) {
        boundCameras.put(session, "{\"deviceId\":\"" + deviceId + "\",\"modelCode\":\"" + modelCode + "\"}");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath();
        String data = "null";
        if (path.endsWith("api/user/ticketLogin") && form.get("ticket") != null && !form.get("ticket").isEmpty()) {
            data = "{\"token\":\"tok-" + form.get("ticket").hashCode() + "\",\"svr\":\"" + baseUrl() + "\",\"otaUrl\":\"" + baseUrl() + "\",\"identity\":\"AU\"}";
        } else if (path.endsWith("api/userdevice/applyBindSession")) {
            lastBindSession = UUID.randomUUID().toString();
            data = "\"" + Base64.encodeToString(lastBindSession.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"";
        } else if (path.endsWith("api/lock/getOfflineKey")) {
            data = "{\"offlineKey\":\"" + Base64.encodeToString(String.valueOf(form.get("devicePid")).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\",\"tinyuid\":\"0001\"}";
        } else if (path.endsWith("api/userdevice/queryBindResult")) {
            String camera = boundCameras.get(String.valueOf(form.get("sessionId")));
            if (camera != null) data = camera;
        }
        byte[] out = ("{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
