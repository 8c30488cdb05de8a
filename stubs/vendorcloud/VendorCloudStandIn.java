// Local replacement of the camera vendor cloud (BriririoHttp base URL, system property
// briririo.baseUrl): the endpoints the live jobs call, on 127.0.0.1, state in memory.
//   api/user/ticketLogin            ticket -> session token; the user's server (svr) is this server, country AU
//   api/userdevice/applyBindSession -> a Base64 bind session
//   api/userdevice/queryBindResult  -> the camera bound to that session, once cameraJoins() was called
//   api/lock/getOfflineKey          -> the lock's offline key as the cloud keeps it (opaque Base64 here)
//   api/lock/remoteUnlockBefore     -> a fresh 16-byte random (rnd) for the app to encrypt with the lock's key
//   api/userdevice/queryAllByType   -> the held devices of the asked type; updateBase/{pid} renames one
//   api/ipcdata/getEventMessagesByStatus -> a page of the held events (newest first, by devicePid)
//   api/keypad/queryDeviceInfo           -> the keypad of the asked mac (other keypad calls: success, no data)
//   api/fb/updateAppScope, getAppScope   -> a fingerprint pad's scope of use, kept per mac
//   api/log/lock/list                    -> an empty unlock-log list
//   api/awsAuth/s3PutAuth                -> the temporary S3 keys set in s3PutAuth (AWSTempAuth JSON)
//   ota/version/BriririoCam-PT/{model}/1/newest -> the newest firmware when the sent version differs
// Every request is kept in `requests` ("METHOD path form-or-query") for a run to read.
package vendorcloud;

import android.util.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorCloudStandIn {
    private final HttpServer server;
    private final Map<String, String> boundCameras = new ConcurrentHashMap<>();
    public volatile String lastBindSession;
    public final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    public final Map<String, Map<String, String>> fingerprintScopes = new ConcurrentHashMap<>();
    private final Map<String, String[]> firmware = new ConcurrentHashMap<>();
    public volatile String s3PutAuth = "null";
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Gson GSON = new Gson();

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

    public void addDevice(String pid, int type, String name) {
        Map<String, Object> d = new HashMap<>();
        d.put("pid", pid);
        d.put("type", type);
        d.put("deviceName", name);
        devices.put(pid, d);
    }

    public void addEvent(String devicePid, String pid, int occurTime, String snapshotUrl) {
        Map<String, Object> e = new HashMap<>();
        e.put("devicePid", devicePid);
        e.put("pid", pid);
        e.put("occurTime", occurTime);
        e.put("smallPath", snapshotUrl);
        events.add(e);
    }

    public void newestFirmware(String modelCode, String version, String url, String checksum) {
        firmware.put(modelCode, new String[]{version, url, checksum});
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path + " " + form);
        String data = "null";
        int code = 0;
        if (path.endsWith("api/user/ticketLogin") && form.get("ticket") != null && !form.get("ticket").isEmpty()) {
            data = "{\"token\":\"tok-" + form.get("ticket").hashCode() + "\",\"svr\":\"" + baseUrl() + "\",\"otaUrl\":\"" + baseUrl() + "\",\"identity\":\"AU\"}";
        } else if (path.endsWith("api/userdevice/applyBindSession")) {
            lastBindSession = UUID.randomUUID().toString();
            data = "\"" + Base64.encodeToString(lastBindSession.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"";
        } else if (path.endsWith("api/lock/getOfflineKey")) {
            data = "{\"offlineKey\":\"" + Base64.encodeToString(String.valueOf(form.get("devicePid")).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\",\"tinyuid\":\"0001\"}";
        } else if (path.endsWith("api/lock/remoteUnlockBefore")) {
            data = "{\"rnd\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        } else if (path.endsWith("api/userdevice/queryBindResult")) {
            String camera = boundCameras.get(String.valueOf(form.get("sessionId")));
            if (camera != null) data = camera;
        } else if (path.endsWith("api/userdevice/queryAllByType")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : devices.values()) if (String.valueOf(d.get("type")).equals(form.get("type"))) list.add(d);
            data = GSON.toJson(list);
        } else if (path.contains("api/userdevice/updateBase/")) {
            Map<String, Object> d = devices.get(path.substring(path.lastIndexOf('/') + 1));
            if (d == null) code = 1;
            else d.put("deviceName", form.get("deviceName"));
        } else if (path.endsWith("api/ipcdata/getEventMessagesByStatus")) {
            List<Map<String, Object>> match = new ArrayList<>();
            for (Map<String, Object> e : events) if (form.get("devicePid") == null || form.get("devicePid").equals(e.get("devicePid"))) match.add(e);
            match.sort(Comparator.comparing(e -> -(Integer) e.get("occurTime")));
            int size = Integer.parseInt(form.get("pageSize")), page = Integer.parseInt(form.get("pageCurrent"));
            int pages = (match.size() + size - 1) / size;
            Map<String, Object> p = new HashMap<>();
            p.put("current", page);
            p.put("pageSize", size);
            p.put("pageCount", pages);
            p.put("total", match.size());
            p.put("first", page == 1);
            p.put("last", page >= pages);
            p.put("data", match.subList(Math.min((page - 1) * size, match.size()), Math.min(page * size, match.size())));
            data = GSON.toJson(p);
        } else if (path.endsWith("api/keypad/queryDeviceInfo")) {
            data = "{\"deviceId\":\"" + form.get("mac") + "\",\"modelCode\":\"010409\"}";
        } else if (path.endsWith("api/fb/updateAppScope")) {
            Map<String, String> scope = new HashMap<>();
            scope.put("mac", form.get("mac"));
            scope.put("lockDevicePid", form.get("lockdevicePid"));
            scope.put("doorbellPid", form.get("doorbellDevicePid"));
            for (String k : new String[]{"lockSwitch", "defendedSwitch", "undefendedSwitch"}) scope.put(k, form.get(k));
            fingerprintScopes.put(form.get("mac"), scope);
        } else if (path.endsWith("api/fb/getAppScope")) {
            data = GSON.toJson(fingerprintScopes.get(form.get("mac")));
        } else if (path.endsWith("api/awsAuth/s3PutAuth")) {
            data = s3PutAuth;
        } else if (path.endsWith("api/log/lock/list")) {
            data = "{}";
        } else if (path.endsWith("/1/newest")) {
            String[] newest = firmware.get(path.split("/")[path.split("/").length - 3]);
            data = newest == null || newest[0].equals(form.get("version")) ? "{}"
                    : "{\"productmodel\":{\"url\":\"" + newest[1] + "\",\"checksum\":\"" + newest[2] + "\"}}";
        }
        byte[] out = ("{\"code\":" + code + ",\"msg\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
