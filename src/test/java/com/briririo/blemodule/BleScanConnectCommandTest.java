/*
 * Runs the BLE module end to end against StandInBleClient and StandInBleDevice: scan, connect
 * through the bound BleService, write a command and parse the reassembled reply. scan() plugs the
 * client into BleHelper, resets the scanner singleton, keeps the latest result and waits for one.
 * The later steps work through the BleConnectHelper and BleDataParserHelper singletons. waitFor
 * advances the main looper clock in 100 ms steps and sleeps briefly between them, so looper tasks
 * and other threads both make progress.
 */
package com.briririo.blemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briririo.blemodule.common.BleConst;
import com.briririo.blemodule.connect.BleConnectHelper;
import com.briririo.blemodule.connect.BleService;
import com.briririo.blemodule.data.BleCommandHelper;
import com.briririo.blemodule.data.BleDataParserHelper;
import com.briririo.blemodule.listener.OnScanListener;
import com.briririo.blemodule.model.X1WiFiListResp;
import com.briririo.blemodule.search.BleScanHelper;
import com.briririo.blemodule.standin.StandInBleClient;
import com.briririo.blemodule.standin.StandInBleDevice;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.scan.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScanConnectCommandTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    // 07 = Wi-Fi list entry: rssi 0x3c, "HomeNetwork-5G"; 17 bytes, so it arrives in two notifications
    private static final String WIFI_ENTRY = "5b11070f3c486f6d654e6574776f726b2d35477f055d";

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        // Gives up quietly after 20 s; the caller then reads null and fails on its own assert.
        for (long end = System.currentTimeMillis() + 20000; ref.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The scan as the README's BLE section runs it: with a MAC, the first result; without one, the strongest after a few seconds. */
    private static ScanResult scan(String mac, StandInBleClient radio) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the Bluetooth permissions the manifest does not declare yet (RxBleClient.create reads them)
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        // One flag slot for each requested permission, both left at 0.
        info.requestedPermissionsFlags = new int[2];
        BleHelper.init(app, true);
        // Set after BleHelper.init, so the scanner built below uses this client.
        BleHelper.INSTANCE.setRxBleClient(radio);
        java.lang.reflect.Field scanner = BleScanHelper.class.getDeclaredField("instance"); // a new process: no scanner
        scanner.setAccessible(true); // holding the radio of an earlier run
        scanner.set(null, null);

        AtomicReference<ScanResult> found = new AtomicReference<>();
        // The static instance was cleared above, so getInstance builds a fresh scanner here.
        BleScanHelper scan = BleScanHelper.getInstance();
        scan.registerScanCB(new OnScanListener() {
            // Each result overwrites found, so scan returns whichever result is stored when
            // waitFor first sees a value.
            @Override public void onScanResult(ScanResult r) { found.set(r); }
            @Override public void onScanFailure(Throwable t) { }
            @Override public void onScanTimeOut() { }
        });
        scan.startSearch(mac, null, ".*Briririo.*", BleConst.UUID.UUID_SERVICE, -100, 15L, false);
        waitFor(found);
        // The scan is stopped before returning, so no later result replaces the one returned and
        // the connect that follows is not overlapped by a running scan.
        scan.dispose();
        return found.get();
    }

    @Test
    public void scanWithoutMac_reportsTheStrongestDevice() throws Exception {
        StandInBleDevice far = new StandInBleDevice("AA:BB:CC:DD:EE:02", "Briririo-X1");
        // Both devices have the same name, and only the far one is set to -80, so the device at
        // MAC is expected to be reported as the stronger.
        ScanResult found = scan(null, new StandInBleClient(far, new StandInBleDevice(MAC, "Briririo-X1")).rssi("AA:BB:CC:DD:EE:02", -80));
        assertEquals(MAC, found.getBleDevice().getMacAddress());
    }

    @Test
    public void scanConnectWriteCommandAndParseReassembledResponse() throws Exception {
        // Command 87 is answered with WIFI_ENTRY, so a parsed reply can only appear after
        // reassembly.
        StandInBleDevice camera = new StandInBleDevice(MAC, "Briririo-X1").answer("87", WIFI_ENTRY);
        ScanResult found = scan(MAC, new StandInBleClient(camera));
        assertEquals(MAC, found.getBleDevice().getMacAddress());

        BleService service = Robolectric.setupService(BleService.class);
        ((BleService.BleBinder) service.onBind(new Intent())).connect(found.getBleDevice().getMacAddress());
        // Three seconds of looper time lets the connection come up before isConnected is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(BleConnectHelper.getInstance().isConnected());

        AtomicReference<Object> parsed = new AtomicReference<>();
        BleDataParserHelper.INSTANCE.registerParserCB((code, resp) -> parsed.set(resp));
        BleConnectHelper.getInstance().write(BleCommandHelper.getX1GetDeviceWiFiListCommand(), 300L);
        waitFor(parsed);

        // The written request must be the plain 87 frame with no data, the same bytes the framing
        // test pins.
        assertEquals("5b02870089005d", camera.written.get(0));
        X1WiFiListResp wifi = (X1WiFiListResp) parsed.get();
        assertEquals("HomeNetwork-5G", wifi.getSSid());
        // 0x3c is the rssi byte in WIFI_ENTRY, reported as the entry's signal.
        assertEquals(0x3c, wifi.getSignal());
        BleConnectHelper.getInstance().disconnect();
        // The device must read DISCONNECTED straight after disconnect, with no looper drained in
        // between.
        assertEquals(RxBleConnection.RxBleConnectionState.DISCONNECTED, camera.getConnectionState());
    }
}
