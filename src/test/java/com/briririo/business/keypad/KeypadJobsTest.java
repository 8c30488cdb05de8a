package com.briririo.business.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.briririo.api.lab.BriririoHttp;
import com.briririo.blemodule.BleHelper;
import com.briririo.blemodule.connect.BleService;
import com.briririo.blemodule.search.BleScanHelper;
import com.briririo.blemodule.standin.StandInBleClient;
import com.briririo.blemodule.standin.StandInBleDevice;
import com.briririo.cipher.MD5;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.TokenVo;
import com.briririo.smarthome.data.KeypadQueryPasswordListModel;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.session.SessionManager;
import kotlin.Unit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Keypad jobs through KeypadHelper against the vendor cloud's keypad endpoints (a server in the
 * test): the keypad's answers reach the cloud by message id, its fingerprint enrolment by progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeypadJobsTest {
    private static final String KEYPAD = "AA:BB:CC:DD:EE:09";
    private static HttpServer cloud;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger progressPolls = new AtomicInteger();
    /** The keypad's enrolment, one answer a progress poll: finger on, lifted, on again at 100%. */
    /** A firmware image of 20 bytes: a 16-byte header block and a 4-byte one. */
    private static final byte[] FIRMWARE = "KEYPAD-IMAGE-v2.0-ok".getBytes(StandardCharsets.UTF_8);
    private static final String[] ENROLMENT = {"{\"enterStatus\":3,\"progress\":50,\"fbId\":7}",
            "{\"enterStatus\":4,\"progress\":50,\"fbId\":7}", "{\"enterStatus\":1,\"progress\":100,\"fbId\":7}"};

    /** One server for the class: the keypad requests keep the base URL of their first use. */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/fw.bin", ex -> {
            ex.sendResponseHeaders(200, FIRMWARE.length);
            ex.getResponseBody().write(FIRMWARE);
            ex.close();
        });
        cloud.createContext("/smart-global/", ex -> {
            String path = ex.getRequestURI().getPath().replaceAll(".*/api/(keypad/)?", "");
            String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            requests.add(path + "?" + form);
            String data;
            switch (path) {
                case "sendFingerEnterCmd": data = "\"msg-enter\""; break;
                case "addPasswordToHub": data = form.contains("password=1234") ? "\"msg-pw\"" : null; break;
                case "getResponseStatusByMsgId": data = "{\"status\":1}"; break;
                case "queryFbInputProgress": data = ENROLMENT[Math.min(progressPolls.getAndIncrement(), ENROLMENT.length - 1)]; break;
                case "fb/add": data = "\"bid-7\""; break;
                case "queryPasswordList": data = "[{\"pid\":\"p1\",\"nickname\":\"Front\",\"type\":0}]"; break;
                default: data = "{}";
            }
            byte[] body = (data == null ? "{\"code\":40001,\"msg\":\"weak password\",\"data\":null}"
                    : "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        cloud.start();
    }

    @Before
    public void signIn() {
        String base = "http://127.0.0.1:" + cloud.getAddress().getPort() + "/smart-global/";
        System.setProperty("briririo.baseUrl", base);
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.briririo.appsecret", "app-secret");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SessionManager.getInstance().init2(app);
        TokenVo user = new TokenVo(); // as a vendor-cloud sign-in gives: the user's token and server
        user.setToken("tok");
        user.setSvr(base);
        BriririoHttp.getInstance().initWithToken(user);
    }

    @After
    public void endSession() {
        KeypadHelper.keyPadReleaseResources();
        System.clearProperty("briririo.baseUrl");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop(0);
    }

    /** Runs the main looper (the cloud's answers, the poll timers, the BLE steps) until [done], 20 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fingerprintIsEnrolledThenSavedOnTheKeypad() throws Exception {
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        KeypadHelper.kayPadSendFingerEnterCmd("kp-mac", "lock-1", "hub-1", (progress, step, desc) -> {
            steps.add(progress + " " + step + " " + desc);
            return Unit.INSTANCE;
        });
        await(() -> steps.toString().contains("COMPLETED"));
        assertEquals("[0 KEYPAD_ENTER_FINGERPRINT_STAGE ok, 50 KEYPAD_PLACE_FINGER , 50 KEYPAD_RELEASE_FINGER , "
                + "100 KEYPAD_PLACE_FINGER , 100 KEYPAD_FINGERPRINT_COLLECTION_COMPLETED 7]", steps.toString());
        assertTrue(requests.toString(), requests.contains("sendMovesDownward?token=tok&mac=kp-mac&gatewayId=hub-1&subCMD=3"));

        String[] saved = new String[3];
        KeypadHelper.keyPadAddFingerPrint("kp-mac", "Thumb", "1", "7", "hub-1", (code, msg, bid) -> {
            saved[0] = code; saved[1] = msg; saved[2] = bid;
            return Unit.INSTANCE;
        });
        await(() -> saved[0] != null);
        assertEquals("0 ok bid-7", saved[0] + " " + saved[1] + " " + saved[2]);
        assertTrue(requests.toString(), requests.contains("sendMovesDownward?token=tok&mac=kp-mac&gatewayId=hub-1&subCMD=4"));
    }

    @Test
    public void passwordReachesTheKeypadOrItsRefusalIsReported() throws Exception {
        String[] added = new String[2];
        KeypadHelper.keyPadAddPasswordToHub("1234", "kp-mac", "0", "Front", "0", 0L, 0L, 0, "lock-1", (code, msg) -> {
            added[0] = code; added[1] = msg;
            return Unit.INSTANCE;
        });
        await(() -> added[0] != null);
        assertEquals("0 ok", added[0] + " " + added[1]);
        assertTrue(requests.toString(), requests.contains("getResponseStatusByMsgId?token=tok&msgId=msg-pw&mac=kp-mac"));

        KeypadHelper.keyPadAddPasswordToHub("1", "kp-mac", "0", "Weak", "0", 0L, 0L, 0, "lock-1", (code, msg) -> {
            added[0] = code; added[1] = msg;
            return Unit.INSTANCE;
        });
        await(() -> "40001".equals(added[0]));
        assertEquals("weak password", added[1]);

        List<KeypadQueryPasswordListModel> list = new ArrayList<>();
        KeypadHelper.kayPadQueryPasswordList("kp-mac", "0", "0", (BaseTResp<List<KeypadQueryPasswordListModel>> resp) -> {
            list.addAll(resp.getData());
            return Unit.INSTANCE;
        });
        await(() -> !list.isEmpty());
        assertEquals("Front", list.get(0).getNickname());
    }

    @Test
    public void firmwareIsDownloadedCheckedAndWrittenToTheKeypad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        info.requestedPermissionsFlags = new int[2];
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleHelper.init(app, true);
        StandInBleDevice keypad = new StandInBleDevice(KEYPAD, "KeypadR-01");
        BleHelper.INSTANCE.setRxBleClient(new StandInBleClient(keypad));
        java.lang.reflect.Field scanner = BleScanHelper.class.getDeclaredField("instance"); // a new process: no scanner
        scanner.setAccessible(true); // holding the radio of an earlier run
        scanner.set(null, null);
        BleService ble = Robolectric.setupService(BleService.class);
        KeypadHelper.keyPadInitializeRegister(app, found -> { // the app connects what the update finds
            ((BleService.BleBinder) ble.onBind(new Intent())).connect(found.getBleDevice().getMacAddress());
            return Unit.INSTANCE;
        });

        FirmwareUpdateResp model = new com.google.gson.Gson().fromJson("{\"code\":0,\"data\":{\"productmodel\":{\"url\":\"http://127.0.0.1:"
                + cloud.getAddress().getPort() + "/fw.bin\",\"checksum\":\"" + MD5.getMessageDigest(FIRMWARE) + "\"}}}", FirmwareUpdateResp.class);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        List<Integer> written = Collections.synchronizedList(new ArrayList<>());
        KeypadHelper.keyPadDownloadAndUpgradeProcess(app, model, KEYPAD, (step, writing, percent) -> {
            if (writing) written.add(percent);
            return Unit.INSTANCE;
        }, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        await(() -> results.contains("KEYPAD_UPGRADE_BLE_FIND_DEVICE"));
        assertEquals("KEYPAD_ENTER_UPGRADE_PROCESS", results.get(0));
        assertEquals("KEYPAD_UPGRADE_BLE_FIND_DEVICE", results.get(results.size() - 1)); // the rebooted keypad is found again
        assertTrue(written.toString(), written.contains(47) && written.contains(95)); // block 1 of 2, block 2 of 2
        assertEquals("[ffc1:4b45595041442d494d4147452d76322e, ffc2:00004b45595041442d494d4147452d76322e, ffc2:0100302d6f6b"
                + "ff".repeat(12) + "]", keypad.otaWritten.toString());
    }
}
