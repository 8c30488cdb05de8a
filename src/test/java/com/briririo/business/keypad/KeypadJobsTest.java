/*
 * Runs the keypad jobs against one VendorCloudStandIn and a local HTTP file host that live for the
 * whole class. A user session is opened per test and torn down after it. The tests cover:
 * onboarding, where the keypad is given its role over BLE and the cloud later reports it bound to
 * a lock; fingerprint enrolment driven by cloud-side finger events; adding and listing passwords;
 * and a firmware update. That update is checked in the cloud, downloaded from the file host,
 * written block by block to a StandInBleDevice, and the rebooted device is found again. Each
 * asynchronous step is observed through a callback into a synchronized list or array, which await
 * polls.
 */
package com.briririo.business.keypad;

import static com.briririo.business.adddevice.AddDeviceJobsTest.await;
import static com.briririo.business.adddevice.AddDeviceJobsTest.scanAndConnect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.briririo.blemodule.BleHelper;
import com.briririo.blemodule.connect.BleConnectHelper;
import com.briririo.blemodule.connect.BleService;
import com.briririo.blemodule.data.BleDataParserHelper;
import com.briririo.blemodule.search.BleScanHelper;
import com.briririo.blemodule.standin.StandInBleClient;
import com.briririo.blemodule.standin.StandInBleDevice;
import com.briririo.business.adddevice.AddDeviceJobsTest;
import com.briririo.business.adddevice.addble.AddBleBusinessHelper;
import com.briririo.cipher.MD5;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.KeypadQueryPasswordListModel;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.session.SessionManager;
import kotlin.Unit;
import vendorcloud.VendorCloudStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Keypad jobs, the app started from its manifest (MyApp): onboarding through AddBleBusinessHelper, enrolment,
 * passwords and the firmware update through KeypadHelper, against the vendor cloud and BLE stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadJobsTest {
    /**
     * The scanned form of the OTA keypad's address, with colons. The cloud is given the same
     * address without colons ("AABBCCDDEE09").
     */
    private static final String KEYPAD = "AA:BB:CC:DD:EE:09";
    /** One cloud for the class: the keypad requests keep the base URL of their first use. */
    private static VendorCloudStandIn cloud;
    /** The host of the firmware file the cloud's update check names. */
    private static HttpServer files;
    /** A firmware image of 20 bytes: a 16-byte header block and a 4-byte one. */
    private static final byte[] FIRMWARE = "KEYPAD-IMAGE-v2.0-ok".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new VendorCloudStandIn();
        // Port 0 makes the server take a free port; the OTA URL below is built from whatever port
        // it got.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to /fw.bin gets the 20-byte image with its exact length, so the download
        // can compare its MD5 with the one the cloud advertises.
        files.createContext("/fw.bin", ex -> {
            ex.sendResponseHeaders(200, FIRMWARE.length);
            ex.getResponseBody().write(FIRMWARE);
            ex.close();
        });
        files.start();
    }

    @Before
    public void signIn() {
        AddDeviceJobsTest.signIn(cloud);
    }

    @After
    public void endSession() {
        // Releases what keyPadInitializeRegister and the OTA flow set up, before the BLE link is
        // dropped.
        KeypadHelper.keyPadReleaseResources();
        BleConnectHelper.getInstance().disconnect();
        BleDataParserHelper.INSTANCE.unregisterParserCBAll();
        SessionManager.getInstance().clearSession();
        // The cloud is left running; only the per-test property and session go, since the
        // class-wide cloud is stopped in stopCloud.
        System.clearProperty("briririo.baseUrl");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        files.stop(0);
    }

    /** A keypad the lock lock-1 has bound. */
    private static Map<String, Object> boundKeypad(String mac) {
        // Adds the lock lock-1 as a type-2 device, then a keypad with model code 010409 whose
        // gatewayPid points at it; the map returned is the cloud's live record, so tests can read
        // what jobs stored on it.
        cloud.addDevice("lock-1", 2, "Front door");
        Map<String, Object> keypad = cloud.addKeypad(mac, "010409");
        keypad.put("gatewayPid", "lock-1");
        return keypad;
    }

    @Test
    public void keypadTakesItsRoleThenTheLockFindsAndBindsIt() throws Exception {
        // The gateway lock must carry the btAddress that is also passed to initParamsForAddKeypad
        // below, in its colon form.
        cloud.addDevice("lock-pid", 2, "Front door").put("btAddress", "AABBCCDDEE31");
        Map<String, Object> known = cloud.addKeypad("AABBCCDDEE23", "010410");
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        // Code 13006 carries the DeviceModel, so its modelCode is recorded instead of the code.
        // Waiting for "010410" therefore proves the model came from the cloud's keypad record, not
        // from the "010409" passed to onDataReady.
        AddBleBusinessHelper.registerBusinessListener((code, o) -> results.add(code == 13006 ? ((DeviceModel) o).modelCode : code));
        BleDataParserHelper.INSTANCE.registerParserCB(AddBleBusinessHelper::onParseResp);
        StandInBleDevice keypad = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:23", "Keypad-01")
                .answer("a1", "5b0321000125005d"), ".*Keypad.*"); // role set
        AddBleBusinessHelper.initParamsForAddKeypad("lock-pid", "AA:BB:CC:DD:EE:31");
        AddBleBusinessHelper.onDataReady("010409", keypad.getMacAddress());
        await(() -> results.contains("010410")); // the cloud's bind status, polled every 5 s, once the lock bound it
        // Only one frame reached the keypad: the role command answered by its "a1" entry.
        assertEquals("[5b03a10102a7005d]", keypad.written.toString());
        assertEquals("lock-pid", known.get("gatewayPid"));
        // The cloud was asked to search for the slave exactly once, so polling the bind status did
        // not repeat the search.
        assertEquals(1, cloud.requests.stream().filter(r -> r.contains("sendSlaveSearchToGateway")).count()); // the role's answer came once
        // No @After clears this delegate, so the test drops it itself to keep the listener out of
        // later tests.
        AddBleBusinessHelper.addBleBusinessDelegate = null;
    }

    @Test
    public void fingerprintIsEnrolledThenSavedOnTheKeypad() throws Exception {
        String mac = "AABBCCDDEE10";
        Map<String, Object> keypad = boundKeypad(mac);
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        // Each progress callback is stored as "progress step description". The calls below are
        // each awaited before the next finger event, which keeps the recorded order fixed.
        KeypadHelper.kayPadSendFingerEnterCmd(mac, "lock-1", "lock-1", (progress, step, desc) -> {
            steps.add(progress + " " + step + " " + desc);
            return Unit.INSTANCE;
        });
        await(() -> steps.size() == 1);
        cloud.fingerOnKeypad(mac, 50);
        await(() -> steps.size() == 2);
        cloud.fingerOffKeypad(mac);
        // The second placement is sent only once the app has asked the keypad for its next
        // reading; an earlier event would not be part of that reading.
        await(() -> cloud.requests.toString().contains("mac=" + mac + ", subCMD=3")); // the app asks the keypad for the next reading
        cloud.fingerOnKeypad(mac, 100);
        await(() -> steps.toString().contains("COMPLETED"));
        // The full sequence: an entry stage, place and release at 50, place at 100, then
        // completion with value 1.
        assertEquals("[0 KEYPAD_ENTER_FINGERPRINT_STAGE ok, 50 KEYPAD_PLACE_FINGER , 50 KEYPAD_RELEASE_FINGER , "
                + "100 KEYPAD_PLACE_FINGER , 100 KEYPAD_FINGERPRINT_COLLECTION_COMPLETED 1]", steps.toString());

        // An array stands in for three mutable locals, because the lambda cannot assign to the
        // method's own variables.
        String[] saved = new String[3];
        KeypadHelper.keyPadAddFingerPrint(mac, "Thumb", "1", "1", "lock-1", (code, msg, bid) -> {
            saved[0] = code; saved[1] = msg; saved[2] = bid;
            return Unit.INSTANCE;
        });
        await(() -> saved[0] != null);
        // The cloud answers with bid "fb-" plus the MAC plus the fingerprint index, here
        // fb-AABBCCDDEE10-1.
        assertEquals("0 ok fb-" + mac + "-1", saved[0] + " " + saved[1] + " " + saved[2]);
        @SuppressWarnings("unchecked")
        Map<String, Object> thumb = ((List<Map<String, Object>>) keypad.get("fingerprints")).get(0);
        assertEquals("Thumb 1", thumb.get("nickname") + " " + thumb.get("status")); // saved on the keypad
    }

    @Test
    public void passwordReachesTheKeypadOrItsRefusalIsReported() throws Exception {
        String mac = "AABBCCDDEE11";
        Map<String, Object> keypad = boundKeypad(mac);
        String[] added = new String[2];
        // The positional arguments are, in order: password, keypad MAC, type, nickname, another
        // flag, the start and end times of 0, a count of 0, and the gateway lock.
        KeypadHelper.keyPadAddPasswordToHub("1234", mac, "0", "Front", "0", 0L, 0L, 0, "lock-1", (code, msg) -> {
            added[0] = code; added[1] = msg;
            return Unit.INSTANCE;
        });
        await(() -> added[0] != null);
        assertEquals("0 ok", added[0] + " " + added[1]);
        assertTrue(keypad.get("passwords").toString(), keypad.get("passwords").toString().contains("fbPwd=1234"));

        // This MAC was never added to the cloud, so the cloud refuses the request.
        KeypadHelper.keyPadAddPasswordToHub("5678", "AABBCCDDEEFF", "0", "Back", "0", 0L, 0L, 0, "lock-1", (code, msg) -> {
            added[0] = code; added[1] = msg;
            return Unit.INSTANCE;
        });
        // This waits for "1" rather than for a non-null code, because added still holds "0" from
        // the first call.
        await(() -> "1".equals(added[0])); // a keypad the cloud does not know
        assertEquals("refused", added[1]);

        List<KeypadQueryPasswordListModel> list = new ArrayList<>();
        // The callback receives the cloud's whole response; its data list holds the password
        // stored above with nickname "Front".
        KeypadHelper.kayPadQueryPasswordList(mac, "0", "0", (BaseTResp<List<KeypadQueryPasswordListModel>> resp) -> {
            list.addAll(resp.getData());
            return Unit.INSTANCE;
        });
        await(() -> !list.isEmpty());
        assertEquals("Front", list.get(0).getNickname());
    }

    @Test
    public void firmwareIsCheckedDownloadedAndWrittenToTheKeypad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Bluetooth and the GPS provider are switched on in the shadows first, and BleHelper then
        // uses a StandInBleClient, so scanning finds only this keypad.
        BleHelper.init(app, true);
        StandInBleDevice keypad = new StandInBleDevice(KEYPAD, "KeypadR-01");
        BleHelper.INSTANCE.setRxBleClient(new StandInBleClient(keypad));
        java.lang.reflect.Field scanner = BleScanHelper.class.getDeclaredField("instance"); // a new process: no scanner
        scanner.setAccessible(true); // holding the radio of an earlier run
        scanner.set(null, null);
        // The real BleService runs under Robolectric. Each device the update flow finds is
        // connected through the service's binder, as the app would do.
        BleService ble = Robolectric.setupService(BleService.class);
        KeypadHelper.keyPadInitializeRegister(app, found -> { // the app connects what the update finds
            ((BleService.BleBinder) ble.onBind(new Intent())).connect(found.getBleDevice().getMacAddress());
            return Unit.INSTANCE;
        });
        // The cloud offers version 2.0 for model 010409, pointing at the local file host and
        // giving the image's MD5.
        cloud.newestFirmware("010409", "2.0", "http://127.0.0.1:" + files.getAddress().getPort() + "/fw.bin", MD5.getMessageDigest(FIRMWARE));
        FirmwareUpdateResp[] offer = new FirmwareUpdateResp[1];
        // Asking as version 1.0 makes 2.0 newer, so the callback receives an offer with the
        // download details.
        KeypadHelper.keyPadCheckOtaUpdate("AABBCCDDEE09", "1.0", "", "", "en", model -> {
            offer[0] = model;
            return Unit.INSTANCE;
        });
        await(() -> offer[0] != null);

        List<String> results = Collections.synchronizedList(new ArrayList<>());
        List<Integer> written = Collections.synchronizedList(new ArrayList<>());
        // Only progress reports taken while writing to the keypad are kept; download progress is
        // ignored.
        KeypadHelper.keyPadDownloadAndUpgradeProcess(app, offer[0], KEYPAD, (step, writing, percent) -> {
            if (writing) written.add(percent);
            return Unit.INSTANCE;
        }, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        // The update ends when the keypad is found again after it reboots, so this result marks
        // completion.
        await(() -> results.contains("KEYPAD_UPGRADE_BLE_FIND_DEVICE"));
        assertEquals("KEYPAD_ENTER_UPGRADE_PROCESS", results.get(0));
        assertEquals("KEYPAD_UPGRADE_BLE_FIND_DEVICE", results.get(results.size() - 1)); // the rebooted keypad is found again
        assertTrue(written.toString(), written.contains(47) && written.contains(95)); // block 1 of 2, block 2 of 2
        // A data-ready broadcast for each connection; exactly one means the whole image went over
        // a single link.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream() // written over one link, never dropped
                .filter(i -> "com.briririo.action.ble.data.ready".equals(i.getAction())).count());
        // The header goes to ffc1 as the first 16 bytes. The data goes to ffc2 in blocks, each led
        // by a two-byte prefix (0000, then 0100). The last block holds the 4 remaining bytes
        // padded with twelve ff bytes to a full 16.
        assertEquals("[ffc1:4b45595041442d494d4147452d76322e, ffc2:00004b45595041442d494d4147452d76322e, ffc2:0100302d6f6b"
                + "ff".repeat(12) + "]", keypad.otaWritten.toString());
    }
}
