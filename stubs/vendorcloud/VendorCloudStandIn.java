// Local replacement of the camera vendor cloud (BriririoHttp base URL, system property
// briririo.baseUrl): the endpoints the live jobs call, on 127.0.0.1, state in memory.
//   api/user/ticketLogin            ticket -> session token; the user's server (svr) is this server; the
//                                   country (identity) and macKey of the account set for that ticket (none if unset)
//   api/userdevice/applyBindSession -> a Base64 bind session
//   api/userdevice/queryBindResult  -> the camera bound to that session, once cameraJoins() was called
//   api/userdevice/add              -> binds the sent device to the account (a new pid)
//   api/lock/getOfflineKey          -> the lock's offline key as the cloud keeps it (opaque Base64 here)
//   api/lock/remoteUnlockBefore     -> a fresh 16-byte random (rnd) for the app to encrypt with the lock's key
//   api/userdevice/queryAllByType   -> the held devices of the asked type; updateBase/{pid} renames one
//   api/ipcdata/getEventMessagesByStatus -> a page of the held events (newest first, by devicePid)
//   api/keypad/*                         -> the keypads set with addKeypad, by mac: device info, the lock's keys,
//        the gateway's search binds it (checkBindStatus: bound only then), fingerprint enrolment (enter, the
//        progress of the fingers the run places with fingerOnKeypad/fingerOffKeypad, next/save/stop sub
//        commands), passwords and their list, the keypad's answer to each command by message id
//   api/fb/add                           -> a fingerprint enrolled on the keypad, saved there by sub command 4
//   api/fb/updateAppScope, getAppScope   -> a fingerprint pad's scope of use, kept per mac
//   api/log/lock/batchUpload, list       -> the unlock logs the app uploaded, kept and listed per lock pid
//   api/awsAuth/s3PutAuth                -> the temporary S3 keys set in s3PutAuth (AWSTempAuth JSON)
//   ota/version/BriririoCam-PT/{model}/1/newest -> the newest firmware when the sent version differs
// Any other endpoint answers HTTP 404 with an error code, as a refused request does; an endpoint put in
// `failing` answers HTTP 500 with no body, as a server in trouble does.
// Every request, once handled, is kept in `requests` ("METHOD path form-or-query") for a run to read.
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
import java.util.Set;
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
    /** Accounts by ticket: {country (identity), macKey}. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** Keypads by mac (no colons): deviceId, modelCode, gatewayPid once bound, enrolment, fingerprints, passwords. */
    public final Map<String, Map<String, Object>> keypads = new ConcurrentHashMap<>();
    /** Commands sent to a keypad (message id to mac), answered by the keypad. */
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    /** Unlock logs by lock pid, as the app uploaded them (their fields but the token). */
    public final Map<String, List<Map<String, String>>> lockLogs = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Path ends that answer HTTP 500 with no body. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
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

    /** The account a ticket signs in to: its country code and MAC key (null: none). */
    public void account(String ticket, String country, String macKey) {
        accounts.put(ticket, new String[]{country, macKey});
    }

    /** A device of the account; the returned map takes more fields (btAddress...). */
    public Map<String, Object> addDevice(String pid, int type, String name) {
        Map<String, Object> d = new ConcurrentHashMap<>();
        d.put("pid", pid);
        d.put("type", type);
        d.put("deviceName", name);
        devices.put(pid, d);
        return d;
    }

    /** A keypad the cloud knows from its making, by its mac without colons. */
    public Map<String, Object> addKeypad(String mac, String modelCode) {
        Map<String, Object> k = new ConcurrentHashMap<>();
        k.put("deviceId", mac);
        k.put("btAddress", mac);
        k.put("modelCode", modelCode);
        k.put("fingerprints", new CopyOnWriteArrayList<Map<String, Object>>());
        k.put("passwords", new CopyOnWriteArrayList<Map<String, Object>>());
        keypads.put(mac, k);
        return k;
    }

    /** A finger on the keypad while it collects: it reads the finger up to [progress] percent. */
    public void fingerOnKeypad(String mac, int progress) {
        Map<String, Object> enrolment = enrolment(mac);
        if (enrolment == null || !Boolean.TRUE.equals(enrolment.remove("collecting"))) return;
        enrolment.put("progress", progress);
        enrolment.put("enterStatus", progress >= 100 ? 1 : 3);
    }

    /** The finger lifted from the keypad. */
    public void fingerOffKeypad(String mac) {
        Map<String, Object> enrolment = enrolment(mac);
        if (enrolment != null) enrolment.put("enterStatus", 4);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> enrolment(String mac) {
        Map<String, Object> k = keypads.get(mac);
        return k == null ? null : (Map<String, Object>) k.get("enrolment");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> keypad, String name) {
        return (List<Map<String, Object>>) keypad.get(name);
    }

    /** A message id for a command the keypad then answers. */
    private String message(String mac) {
        String id = "msg-" + (messages.size() + 1);
        messages.put(id, mac);
        return "\"" + id + "\"";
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
        if (failing.stream().anyMatch(path::endsWith)) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        String data = "null";
        int code = 0;
        Map<String, Object> keypad = form.get("mac") == null ? null : keypads.get(form.get("mac"));
        // a keypad call but the password list and a message's answer, which need no keypad of their own
        boolean keypadCommand = path.contains("api/keypad/") && !path.endsWith("queryPasswordList") && !path.endsWith("getResponseStatusByMsgId");
        if (path.endsWith("api/user/ticketLogin") && form.get("ticket") != null && !form.get("ticket").isEmpty()) {
            String[] account = accounts.getOrDefault(form.get("ticket"), new String[2]);
            Map<String, Object> token = new HashMap<>();
            token.put("token", "tok-" + form.get("ticket").hashCode());
            token.put("svr", baseUrl());
            token.put("otaUrl", baseUrl());
            token.put("identity", account[0]);
            token.put("macKey", account[1]);
            data = GSON.toJson(token);
        } else if (path.endsWith("api/user/ticketLogin")) {
            code = 1;
        } else if (path.endsWith("api/userdevice/add") && form.get("deviceId") != null && !form.get("deviceId").isEmpty()) {
            Map<String, Object> d = addDevice("pid-" + (devices.size() + 1), 0, form.get("deviceName"));
            for (String k : new String[]{"deviceId", "modelCode", "btAddress", "deviceVersion", "gatewayDeviceId"}) d.put(k, form.get(k));
            data = GSON.toJson(d);
        } else if (keypadCommand && keypad == null) {
            code = 1; // no such keypad
        } else if (path.endsWith("api/keypad/queryDeviceInfo")) {
            data = GSON.toJson(keypad);
        } else if (path.endsWith("api/keypad/queryLockOfflineKey")) {
            Map<String, Object> lock = devices.get(String.valueOf(form.get("lockPid")));
            if (lock == null) code = 1;
            else data = "[{\"macAddress\":\"" + lock.get("btAddress") + "\",\"offlineKey\":\"" + Base64.encodeToString(
                    String.valueOf(lock.get("pid")).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\",\"tinyUid\":\"0001\"}]";
        } else if (path.endsWith("api/keypad/sendSlaveSearchToGateway")) {
            if (!devices.containsKey(String.valueOf(form.get("deviceId")))) code = 1; // no such gateway
            else keypad.put("gatewayPid", form.get("deviceId")); // the gateway finds the keypad and binds it
        } else if (path.endsWith("api/keypad/checkBindStatus")) {
            if (!keypad.containsKey("gatewayPid")) code = 1;
        } else if (keypadCommand && !keypad.containsKey("gatewayPid")) {
            code = 1; // a keypad no gateway reaches
        } else if (path.endsWith("api/keypad/sendFingerEnterCmd")) {
            Map<String, Object> enrolment = new ConcurrentHashMap<>();
            enrolment.put("fbId", list(keypad, "fingerprints").size() + 1);
            enrolment.put("progress", 0);
            enrolment.put("enterStatus", 0);
            enrolment.put("collecting", true);
            keypad.put("enrolment", enrolment);
            data = message(form.get("mac"));
        } else if (path.endsWith("api/keypad/getResponseStatusByMsgId")) {
            if (messages.containsKey(String.valueOf(form.get("msgId")))) data = "{\"status\":1}";
            else code = 1;
        } else if (path.endsWith("api/keypad/queryFbInputProgress")) {
            Map<String, Object> enrolment = enrolment(form.get("mac"));
            if (enrolment == null) code = 1;
            else data = GSON.toJson(enrolment);
        } else if (path.endsWith("api/keypad/sendMovesDownward")) {
            Map<String, Object> enrolment = enrolment(form.get("mac"));
            String sub = String.valueOf(form.get("subCMD"));
            if (enrolment != null && sub.equals("3")) enrolment.put("collecting", true); // the next reading
            else if (enrolment != null && sub.equals("4")) { // save the enrolled finger
                for (Map<String, Object> f : list(keypad, "fingerprints")) if (f.get("fbid").equals(String.valueOf(enrolment.get("fbId")))) f.put("status", 1);
                keypad.remove("enrolment");
            } else if (sub.equals("1")) keypad.remove("enrolment");
            else code = 1;
            if (code == 0) data = "{\"subCMD\":\"" + sub + "\",\"msgId\":" + message(form.get("mac")) + "}";
        } else if (path.endsWith("api/fb/add")) {
            Map<String, Object> enrolment = enrolment(form.get("mac"));
            if (enrolment == null || (Integer) enrolment.get("progress") < 100 || !String.valueOf(enrolment.get("fbId")).equals(form.get("fbId"))) {
                code = 1; // no finger enrolled under that id
            } else {
                Map<String, Object> f = new ConcurrentHashMap<>();
                f.put("pid", "fb-" + form.get("mac") + "-" + form.get("fbId"));
                f.put("fbid", form.get("fbId"));
                f.put("nickname", form.get("nickName"));
                f.put("type", Integer.parseInt(form.get("fbType")));
                f.put("status", 0);
                list(keypad, "fingerprints").add(f);
                data = "\"" + f.get("pid") + "\"";
            }
        } else if (path.endsWith("api/keypad/addPasswordToHub")) {
            Map<String, Object> p = new ConcurrentHashMap<>();
            p.put("pid", "pw-" + (list(keypad, "passwords").size() + 1));
            p.put("fbPwd", form.get("password"));
            p.put("nickname", form.get("passwordName"));
            p.put("type", Integer.parseInt(form.get("passwordType")));
            p.put("dataType", Integer.parseInt(form.get("dataType")));
            p.put("startTime", Long.parseLong(form.get("startTime")));
            p.put("endTime", Long.parseLong(form.get("endTime")));
            p.put("status", 1);
            list(keypad, "passwords").add(p);
            data = message(form.get("mac"));
        } else if (path.endsWith("api/keypad/queryPasswordList")) {
            List<Map<String, Object>> match = new ArrayList<>();
            if (keypad != null) for (Map<String, Object> p : list(keypad, "passwords")) if (String.valueOf(p.get("type")).equals(form.get("passwordType"))) match.add(p);
            data = GSON.toJson(match);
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
        } else if (path.endsWith("api/log/lock/batchUpload") && form.get("lockPid") != null) {
            Map<String, String> log = new TreeMap<>(form);
            log.remove("token");
            lockLogs.computeIfAbsent(form.get("lockPid"), p -> new CopyOnWriteArrayList<>()).add(log);
        } else if (path.endsWith("api/log/lock/list")) {
            Map<String, Object> logs = new HashMap<>();
            logs.put("lockPid", form.get("lockPid"));
            logs.put("list", lockLogs.getOrDefault(String.valueOf(form.get("lockPid")), new ArrayList<>()));
            data = GSON.toJson(logs);
        } else if (path.endsWith("/1/newest")) {
            String[] newest = firmware.get(path.split("/")[path.split("/").length - 3]);
            data = newest == null || newest[0].equals(form.get("version")) ? "{}"
                    : "{\"productmodel\":{\"url\":\"" + newest[1] + "\",\"checksum\":\"" + newest[2] + "\"}}";
        } else {
            code = 404;
        }
        requests.add(ex.getRequestMethod() + " " + path + " " + form); // once handled
        byte[] out = ("{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : code == 404 ? "not found" : "refused")
                + "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code == 404 ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
