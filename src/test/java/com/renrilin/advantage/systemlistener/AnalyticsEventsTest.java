package com.renrilin.advantage.systemlistener;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;

import android.widget.TextView;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.myair5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** Analytics events on the wall tablet: a zone sensor's error, then its clearing, reach the analytics log. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsEventsTest {
    @Test
    public void analyticsEvents_zoneSensorErrorSetAndGoneAreLogged() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            main.get().showFragment("FragmentAnalyticsLog", 0);
            TextView log = main.get().findViewById(R.id.logTextView);
            MasterData system = new MasterData();
            AirconData aircon = new AirconData();
            aircon.info.uid = "cb-1";
            ZoneData zone = new ZoneData();
            zone.error = 2;
            aircon.zones.put("z01", zone);
            system.aircons.put("ac1", aircon);
            SystemListener listener = get(SystemListener.class);
            listener.onMasterDataReceived(system);
            await(() -> log.getText().toString().contains("aa86_set"));

            zone.error = 0;
            listener.onMasterDataReceived(system);
            await(() -> log.getText().toString().contains("aa86_gone"));
        }
    }
}
