package com.renrilin.advantage.uart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.HardwareDetector;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.Light;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.OnOffState;
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState;
import com.renrilin.advantage.libraryairconlightjson.SecureCommsActions;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 52, the wall-tablet engine: the control board's CAN messages (through the companion service
 * app) become the system state, and an aircon change from the app leaves as the CAN frame built.
 */
@RunWith(RobolectricTestRunner.class)
public class WallTabletEngineTest {
    private Application app;

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        KoinJavaComponent.<ExecutorService>get(ExecutorService.class).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fromBoard(String frame) throws Exception {
        Intent i = new Intent(IntentActions.instance.getMessageFromCbSecureAction());
        i.putExtra(IntentActions.instance.getGetDataRequestAction(), "rawCan");
        i.putExtra(IntentActions.instance.getMessageFromCbSecureAction(), frame);
        app.sendBroadcast(i, SecureCommsActions.SECURE_COMMS_ACTION);
        settle();
    }

    private List<String> framesOut() {
        List<String> frames = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (SecureCommsActions.CAN_TO_CB.equals(i.getAction())) frames.add(i.getStringExtra(SecureCommsActions.CAN_TO_CB));
        }
        return frames;
    }

    @Test
    public void boardStatusBecomesStateAndAChangeLeavesAsItsFrame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo service = new PackageInfo();
        service.packageName = "com.renrilin.advantage.aaservice";
        shadowOf(app.getPackageManager()).installPackage(service);
        KoinJavaComponent.<HardwareDetector>get(HardwareDetector.class).refresh(app);

        fromBoard("0703123450609320200000000"); // JZ17: board 12345, firmware 9.50, type 2
        fromBoard("0703123450501010230000000"); // JZ15: on, cool, medium fan, 24.0
        AirconData aircon = DataRepository.getMasterData(app).getAirconByUid("12345");
        assertEquals(OnOffState.on, aircon.info.state);
        assertEquals(AirconMode.cool, aircon.info.mode);
        assertEquals(24f, aircon.info.setTemp, 0f);
        fromBoard("07031234503" + "0301322D2C0000"); // JZ11: zone 3 open at 50%, set 22.5, measured 22.0
        ZoneData zone = DataRepository.getMasterData(app).getAirconByUid("12345").zones.get("z03");
        assertEquals(OpenCloseState.open, zone.state);
        assertEquals(Integer.valueOf(50), zone.value);
        assertEquals(22.5f, zone.setTemp, 0f);
        assertEquals(22f, zone.measuredTemp, 0f);

        shadowOf(app).clearBroadcastIntents();
        AppUtils.dispatchJsonMessage(app, "setAircon", "json={\"ac1\":{\"info\":{\"state\":\"off\"}}}");
        settle();
        // JZ14 to board 12345: off, cool, medium, 24.0, no MyZone, no fresh air
        assertTrue(framesOut().toString(), framesOut().contains("0701123450500010230000000"));
        assertEquals(OnOffState.off, DataRepository.getMasterData(app).getAirconByUid("12345").info.state);

        // a light switched in the app leaves as its module's frame: module 85000, channel 5, on at 80%
        Light light = new Light("8500005", "Kitchen", ToggleState.off);
        DataRepository.getMasterData(app).myLights.lights.put("8500005", light);
        AppUtils.dispatchJsonMessage(app, "setLight", "json={\"8500005\":{\"state\":\"on\",\"value\":80}}");
        settle();
        assertTrue(framesOut().toString(), framesOut().contains("0701850002005015000000000"));
        assertEquals(ToggleState.on, light.state);

        // a board of another system type is refused and changes nothing
        fromBoard("0503123450500010230000000");
        assertEquals(1, DataRepository.getMasterData(app).aircons.size());
    }
}
