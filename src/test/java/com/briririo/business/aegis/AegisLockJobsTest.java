/*
 * Drives the smart lock's jobs end to end under Robolectric. Each test connects a StandInBleDevice
 * lock that answers chosen command keys with canned frames, routes every parsed reply into
 * AegisBusinessHelper, starts a job and waits for the business listener to record results. The
 * listener and the shared results list are set up in signIn before any job runs. signOut then
 * undoes every global registration: the connection, the parser callbacks, the business delegate,
 * the session and the base URL property. This lets the next test start from nothing.
 */
package com.briririo.business.aegis;

import static com.briririo.business.adddevice.AddDeviceJobsTest.await;
import static com.briririo.business.adddevice.AddDeviceJobsTest.scanAndConnect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briririo.blemodule.connect.BleConnectHelper;
import com.briririo.blemodule.data.BleDataParserHelper;
import com.briririo.blemodule.model.AegisCalibrateResult;
import com.briririo.blemodule.model.AegisIsAutoLockResp;
import com.briririo.blemodule.model.AegisSetAutoLockResp;
import com.briririo.blemodule.standin.StandInBleDevice;
import com.briririo.business.adddevice.AddDeviceJobsTest;
import com.briririo.smarthome.data.DeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.session.SessionManager;
import vendorcloud.VendorCloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The smart lock's jobs through AegisBusinessHelper, its replies fed back by the parser as the library's caller joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AegisLockJobsTest {
    private VendorCloudStandIn cloud;
    /**
     * The business listener fills this list and await polls it, so it is synchronized. When a
     * callback carries no object, its bare code is stored instead, as with 22002 in the hub test.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void signIn() throws Exception {
        cloud = new VendorCloudStandIn();
        AddDeviceJobsTest.signIn(cloud);
        // The listener is registered per test and cleared in signOut by nulling the delegate, so a
        // late reply cannot land in another test's list.
        AegisBusinessHelper.registerBusinessListener((code, o) -> results.add(o == null ? code : o));
    }

    @After
    public void signOut() {
        BleConnectHelper.getInstance().disconnect();
        BleDataParserHelper.INSTANCE.unregisterParserCBAll();
        // Without this the static delegate would keep the listener of a finished test and its
        // results list alive into the next one.
        AegisBusinessHelper.aegisBusinessDelegate = null;
        SessionManager.getInstance().clearSession();
        System.clearProperty("briririo.baseUrl");
        cloud.stop();
    }

    @Test
    public void calibrateStepReachesTheLockAndItsResultComesBack() throws Exception {
        StandInBleDevice lock = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:31", "DoorLock-01")
                .answer("b3", "5b04330201003a005d"), ".*DoorLock.*"); // step 1 done
        // The parser's code argument is ignored: every parsed frame is handed to onParseAegisResp,
        // which turns it into the result objects the listener receives.
        BleDataParserHelper.INSTANCE.registerParserCB((code, resp) -> AegisBusinessHelper.onParseAegisResp(resp));

        AegisBusinessHelper.sendCalibrateCommand(1);
        await(() -> !results.isEmpty());
        // Exactly one frame was written, the step-1 calibrate command, and the lock answered it
        // from its "b3" entry.
        assertEquals("[5b03b30101b8005d]", lock.written.toString());
        // The calibrate reply reaches the listener as an object, not as a bare code, so the first
        // entry can be cast directly.
        AegisCalibrateResult result = (AegisCalibrateResult) results.get(0);
        assertEquals(1, result.getCmdStep());
        assertEquals(0, result.getConfirm());
    }

    @Test
    public void autoLockIsSetOnTheLockThenReadBack() throws Exception {
        StandInBleDevice lock = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:33", "DoorLock-03")
                .answer("b1", "5b0331000034005d").answer("b2", "5b043200010037005d"), ".*DoorLock.*"); // set: ok; query: on
        BleDataParserHelper.INSTANCE.registerParserCB((code, resp) -> AegisBusinessHelper.onParseAegisResp(resp));

        // The set command is awaited before the query is sent, so results.get(0) is always the set
        // reply and results.get(1) the query reply.
        AegisBusinessHelper.sendSetAutoLockCommand(true, 30); // firmware before 2.1.3.9: the plain command
        await(() -> !results.isEmpty());
        AegisBusinessHelper.sendGetAutoLockCommand();
        await(() -> results.size() == 2);
        // Both commands went out in call order, one frame each, matching the "b1" and "b2" answers
        // configured on the lock.
        assertEquals("[5b03b10101b6005d, 5b02b200b4005d]", lock.written.toString());
        assertEquals(0, ((AegisSetAutoLockResp) results.get(0)).getConfirm());
        assertTrue(((AegisIsAutoLockResp) results.get(1)).isOpen());
    }

    @Test
    public void hubGetsTheHomeWifiThroughTheLock() throws Exception {
        // the hub's answers, passed through by the lock: country set, SSID set, password set
        StandInBleDevice lock = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:32", "DoorLock-02").answer("c1",
                "5b10c20eaabbccddee327b0301010005007d10065d", "5b10c20eaabbccddee327b0302010006007d12065d",
                "5b10c20eaabbccddee327b0303010007007d14065d"), ".*DoorLock.*");
        // Hub replies travel through the lock in a different frame family, so this test feeds the
        // parser output to onParseGatewayResp instead of onParseAegisResp.
        BleDataParserHelper.INSTANCE.registerParserCB((code, resp) -> AegisBusinessHelper.onParseGatewayResp(resp));
        DeviceModel model = new DeviceModel();
        model.pid = "lock-pid";
        model.deviceId = "lock-1";
        model.btAddress = "AABBCCDDEE32";
        // initializeKey reads the lock's pid, deviceId and btAddress from the model; the btAddress
        // is given without colons, unlike the scanned MAC.
        AegisBusinessHelper.initializeKey(model);
        await(() -> results.contains(22002)); // the lock's key came from the cloud

        // This is sent only after the 22002 code has arrived, because the Wi-Fi frames need the
        // key that initializeKey fetched.
        AegisBusinessHelper.sendSetGatewayWiFiAndPassword("HomeNetwork", "secret");
        await(() -> results.toString().contains("HubSetWiFiPasswordResp"));
        // Three writes: one for the country, one for the SSID and one for the password. Each is
        // answered by the next of the three "c1" replies before the next write is checked.
        assertEquals(3, lock.written.size());
        assertTrue(lock.written.get(0).contains("0041005500")); // the user's country, AU, and server
        assertTrue(lock.written.get(1).contains("486f6d654e6574776f726b") && lock.written.get(2).contains("736563726574"));
    }
}
