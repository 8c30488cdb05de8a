/*
 * Tests here drive device onboarding over BLE through AddBleBusinessHelper and bind sessions
 * through AddQrCodeBusinessImpl, against StandInBleDevice and VendorCloudStandIn. Before each
 * test, the app signs in to a fresh cloud, and the parser's callback is wired to
 * AddBleBusinessHelper.onParseResp. Every business result is then recorded as "code ClassName".
 * scanAndConnect swaps in a client for the given device and clears the scanner singleton. It then
 * scans by MAC and name rule, connects through BleService's binder, and waits for the data-ready
 * broadcast. The tests then start the helper's flow and compare the results and the command bytes
 * the device received. After each test, all the static state is reset.
 */
package com.briririo.business.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.briririo.blemodule.BleHelper;
import com.briririo.blemodule.common.BleConst;
import com.briririo.blemodule.connect.BleConnectHelper;
import com.briririo.blemodule.connect.BleService;
import com.briririo.blemodule.data.BleDataParserHelper;
import com.briririo.blemodule.listener.OnScanListener;
import com.briririo.blemodule.model.X1SetOperateModeResp;
import com.briririo.blemodule.model.X1SetSessionIdResp;
import com.briririo.blemodule.model.X1SetWiFiPasswordResp;
import com.briririo.blemodule.search.BleScanHelper;
import com.briririo.blemodule.standin.StandInBleClient;
import com.briririo.blemodule.standin.StandInBleDevice;
import com.briririo.business.adddevice.addble.AddBleBusinessHelper;
import com.briririo.business.adddevice.addqrcode.delegate.AddQrCodeBusinessDelegate;
import com.briririo.business.adddevice.addqrcode.impl.AddQrCodeBusinessImpl;
import com.polidea.rxandroidble2.scan.ScanResult;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.session.SessionManager;
import app.session.VendorSignIn;
import vendorcloud.VendorCloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Onboarding over BLE (AddBleBusinessHelper, fed by the parser as the library's caller joins them) and
 * by QR session (AddQrCodeBusinessImpl), against the stand-in devices and the vendor cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDeviceJobsTest {
    /**
     * A new cloud is made for each test and stopped in signOut.
     */
    private VendorCloudStandIn cloud;
    /**
     * The list is synchronized because the business listener may append from a callback thread
     * while await reads it on the test thread.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void signIn() throws Exception {
        cloud = new VendorCloudStandIn();
        signIn(cloud);
        // Each result becomes "code SimpleName", for example "0 X1SetOperateModeResp", which is
        // the form the assertions compare.
        AddBleBusinessHelper.registerBusinessListener((code, o) -> results.add(code + " " + o.getClass().getSimpleName()));
        // Without this link, parsed device answers never reach the helper, and results stays empty
        // until await fails.
        BleDataParserHelper.INSTANCE.registerParserCB(AddBleBusinessHelper::onParseResp);
    }

    /** Signs in to the vendor cloud as the app does (a ticket, then the token's server), with the Bluetooth permissions. */
    public static void signIn(VendorCloudStandIn cloud) {
        // "AU" is the country that cameraGetsCountryPasswordAndWifiOverBle later expects to find
        // in a written frame.
        cloud.account("ticket-1", "AU", null);
        System.setProperty("briririo.baseUrl", cloud.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The package info is edited in place so that the app sees the two Bluetooth permissions
        // as requested.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        // The flags array must be as long as requestedPermissions, one entry per permission. Both
        // entries are left as zero.
        info.requestedPermissionsFlags = new int[2];
        VendorSignIn.signIn(app);
    }

    @After
    public void signOut() {
        // Every line below clears static or process-wide state, so the next test does not inherit
        // a connection, a parser callback, a delegate, a session or the base URL.
        BleConnectHelper.getInstance().disconnect();
        BleDataParserHelper.INSTANCE.unregisterParserCBAll();
        // The delegate is static, so clearing it also drops the listener that signIn registered.
        AddBleBusinessHelper.addBleBusinessDelegate = null;
        SessionManager.getInstance().clearSession();
        System.clearProperty("briririo.baseUrl");
        cloud.stop();
    }

    /** Runs the main looper until [done], 20 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms make the 20 s limit. Each round advances the main looper's
        // clock and also sleeps in real time, so that work on other threads can progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The final check fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each UTF-8 byte becomes two lowercase hex digits, so "Hi" gives 48 and 69, which is "4869".
     * The tests use this to find the SSID, password and session inside frames.
     */
    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Finds the device by its name rule and connects to it, as the library's caller does, until it is ready for data. */
    public static StandInBleDevice scanAndConnect(StandInBleDevice device, String rule) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleHelper.init(app, true);
        // The client is replaced after init, so the scan and the connection reach the given
        // device.
        BleHelper.INSTANCE.setRxBleClient(new StandInBleClient(device));
        java.lang.reflect.Field scanner = BleScanHelper.class.getDeclaredField("instance"); // a new process: no scanner
        // The field is private, so reflection must make it accessible before it can be set to
        // null. After that, the next getInstance cannot hand back a scanner from an earlier test.
        scanner.setAccessible(true);
        scanner.set(null, null);
        AtomicReference<ScanResult> found = new AtomicReference<>();
        // Only a result is recorded. A failure or timeout leaves found null, and await then fails
        // after its limit.
        BleScanHelper.getInstance().registerScanCB(new OnScanListener() {
            @Override public void onScanResult(ScanResult r) { found.set(r); }
            @Override public void onScanFailure(Throwable t) { }
            @Override public void onScanTimeOut() { }
        });
        BleScanHelper.getInstance().startSearch(device.getMacAddress(), null, rule, BleConst.UUID.UUID_SERVICE, -100, 15L, false);
        await(() -> found.get() != null);
        // The scan is stopped once the device is found, before the service connects to it.
        BleScanHelper.getInstance().dispose();
        // Robolectric creates and starts the service. onBind then gives the binder whose connect
        // call uses the MAC address from the scan result.
        BleService service = Robolectric.setupService(BleService.class);
        ((BleService.BleBinder) service.onBind(new Intent())).connect(found.get().getBleDevice().getMacAddress());
        await(() -> shadowOf(app).getBroadcastIntents().stream() // the service's word that commands can go
                .anyMatch(i -> "com.briririo.action.ble.data.ready".equals(i.getAction())));
        return device;
    }

    /**
     * Characters 4 to 6 of each hex frame are the command byte after the 5b start and the length
     * byte. For example, "5b040c02010013005d" gives "0c". The result is those bytes joined by
     * spaces in write order.
     */
    private static String commands(StandInBleDevice device) {
        StringBuilder sb = new StringBuilder();
        for (String frame : device.written) sb.append(frame, 4, 6).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void cameraGetsCountryPasswordAndWifiOverBle() throws Exception {
        StandInBleDevice camera = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:21", "Briririo-X1")
                .answer("8b01", "5b040c02010013005d") // reset: yes
                .answer("8b02", "5b030c010212005d").answer("8a", "5b020a000c005d").answer("82", "5b02020004005d")
                .answer("83", "5b02030005005d").answer("84", "5b02040006005d"), ".*Briririo.*");
        // This call starts the helper's onboarding flow for the connected device, as the library's
        // caller would once data is ready.
        AddBleBusinessHelper.onDataReady("010320", camera.getMacAddress());
        await(() -> !results.isEmpty());
        // The first result, code 0 with a mode response, is the point at which the flow waits for
        // the Wi-Fi details.
        assertEquals("0 " + X1SetOperateModeResp.class.getSimpleName(), results.get(0)); // ready for Wi-Fi

        // The SSID and password are given only after the first result, and they let the flow go on
        // to its second result.
        AddBleBusinessHelper.setSSidAndPassword("HomeNetwork", "secret");
        await(() -> results.size() == 2);
        assertEquals("0 " + X1SetWiFiPasswordResp.class.getSimpleName(), results.get(1));
        assertEquals("8b 8b 8a 82 83 84", commands(camera));
        assertTrue(camera.written.get(1).contains("0041" + "0055")); // the user's country, AU
        // From the order just asserted, index 4 is the 83 frame, which carries the SSID, and index
        // 5 is the 84 frame, which carries the password.
        assertTrue(camera.written.get(4).contains(hex("HomeNetwork")) && camera.written.get(5).contains(hex("secret")));
    }

    @Test
    public void qrBindSessionTheServerFailsIsReported() throws Exception {
        // The cloud is told to fail this endpoint, so the bind-session request gets an error.
        cloud.failing.add("api/userdevice/applyBindSession");
        AtomicReference<Integer> code = new AtomicReference<>();
        AddQrCodeBusinessDelegate qr = new AddQrCodeBusinessDelegate(new AddQrCodeBusinessImpl());
        qr.registerBusinessListener((c, o) -> code.set(c));
        qr.getSessionId();
        await(() -> code.get() != null);
        // A failed server call must reach the listener as DATA_CODE_DATA_ERROR.
        assertEquals(AddDeviceConst.DATA_CODE_DATA_ERROR, (int) code.get());
    }

    @Test
    public void miniBoxTakesTheQrBindSessionOverBle() throws Exception {
        AtomicReference<Object> session = new AtomicReference<>();
        AddQrCodeBusinessDelegate qr = new AddQrCodeBusinessDelegate(new AddQrCodeBusinessImpl());
        qr.registerBusinessListener((code, o) -> {
            // Only the success code stores the payload, so a failure leaves session null and the
            // await below fails.
            if (code == AddDeviceConst.QRCODE.DATA_CODE_QRCODE_GET_SESSION_SUCCESS) session.set(o);
        });
        qr.getSessionId();
        await(() -> session.get() != null);

        StandInBleDevice box = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:22", "Station-Box")
                .answer("8e", "5b040e02010015005d").answer("e0", "5b02600062005d").answer("8a", "5b020a000c005d")
                .answer("82", "5b02020004005d").answer("8d", "5b020d000f005d"), ".*Station.*");
        // The session is handed to the BLE helper before the flow starts, because one of the
        // frames it writes carries it.
        AddBleBusinessHelper.setSessionId((String) session.get());
        AddBleBusinessHelper.onDataReady("011002", box.getMacAddress());
        await(() -> !results.isEmpty());
        assertEquals("0 " + X1SetSessionIdResp.class.getSimpleName(), results.get(0));
        // Five frames in this order. The fifth, 8d at index 4, is the one checked for the session.
        assertEquals("8e e0 8a 82 8d", commands(box));
        // The written hex must contain the session the cloud issued last, which is the one the QR
        // request received.
        assertTrue(box.written.get(4).contains(hex(cloud.lastBindSession)));
    }
}
