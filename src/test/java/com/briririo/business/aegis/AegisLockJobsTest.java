package com.briririo.business.aegis;

import static com.briririo.business.adddevice.AddDeviceJobsTest.await;
import static com.briririo.business.adddevice.AddDeviceJobsTest.scanAndConnect;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.briririo.blemodule.connect.BleConnectHelper;
import com.briririo.blemodule.data.BleDataParserHelper;
import com.briririo.blemodule.model.AegisCalibrateResult;
import com.briririo.blemodule.standin.StandInBleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smart lock's jobs through AegisBusinessHelper, its replies fed back by the parser as the library's caller joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AegisLockJobsTest {

    @Test
    public void calibrateStepReachesTheLockAndItsResultComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        info.requestedPermissionsFlags = new int[2];
        StandInBleDevice lock = scanAndConnect(new StandInBleDevice("AA:BB:CC:DD:EE:31", "DoorLock-01")
                .answer("b3", "5b04330201003a005d"), ".*DoorLock.*"); // step 1 done
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        AegisBusinessHelper.registerBusinessListener((code, o) -> results.add(o));
        BleDataParserHelper.INSTANCE.registerParserCB((code, resp) -> AegisBusinessHelper.onParseAegisResp(resp));

        AegisBusinessHelper.sendCalibrateCommand(1);
        await(() -> !results.isEmpty());
        assertEquals("[5b03b30101b8005d]", lock.written.toString());
        AegisCalibrateResult result = (AegisCalibrateResult) results.get(0);
        assertEquals(1, result.getCmdStep());
        assertEquals(0, result.getConfirm());
        BleConnectHelper.getInstance().disconnect();
    }
}
