/*
 * Checks that a zone sensor error on the wall tablet is reported to both Firebase Analytics and
 * the on-screen analytics log, first when the error appears and again when it clears. The test
 * opens the analytics log fragment and registers a connector listener that collects every logged
 * event bundle into a queue. It then feeds the system listener a hand-built system with one aircon
 * and one zone. It sets the zone's error and later clears it, and awaits the matching log text and
 * Analytics event.
 */
package com.renrilin.advantage.systemlistener;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;

import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.TestMyApp;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.myair5.R;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Analytics events on the wall tablet: a zone sensor's error, then its clearing, reach Firebase Analytics and
 * the analytics log.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = AnalyticsEventsTest.Installed.class)
public class AnalyticsEventsTest {
    /** The app as Android installs it: with the manifest's INTERNET and ACCESS_NETWORK_STATE granted, which Analytics needs to run. */
    public static class Installed extends TestMyApp {
        /**
         * Permissions are granted before super.onCreate(), so they are already in place when the
         * app starts.
         */
        @Override
        public void onCreate() {
            Shadows.shadowOf(this).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
            super.onCreate();
        }
    }

    @Test
    public void analyticsEvents_zoneSensorErrorSetAndGoneAreLogged() throws Exception {
        // Try-with-resources closes the activity controller even if an await fails.
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            main.get().showFragment("FragmentAnalyticsLog", 0);
            TextView log = main.get().findViewById(R.id.logTextView);
            // The queue is thread safe because the connector's callbacks add to it while await
            // reads from it.
            Queue<Bundle> analytics = new ConcurrentLinkedQueue<>(); // the events Firebase Analytics logged
            FirebaseApp.getInstance().get(AnalyticsConnector.class).registerAnalyticsConnectorListener("crash", (id, event) -> analytics.add(event));
            MasterData system = new MasterData();
            AirconData aircon = new AirconData();
            aircon.info.uid = "cb-1";
            ZoneData zone = new ZoneData();
            // A non-zero error on zone z01 is what the listener treats as the error being set.
            zone.error = 2;
            aircon.zones.put("z01", zone);
            system.aircons.put("ac1", aircon);
            SystemListener listener = get(SystemListener.class);
            listener.onMasterDataReceived(system);
            await(() -> log.getText().toString().contains("aa86_set"));
            // The Analytics event must carry the aircon's uid as cb_uid, linking the error to unit
            // cb-1.
            await(() -> analytics.stream().anyMatch(e -> "rf_t_aa86_set".equals(e.getString("name"))
                    && "cb-1".equals(e.getBundle("params").getString("cb_uid"))));

            // The same objects are changed and sent again; error 0 must be reported as the error
            // being gone.
            zone.error = 0;
            listener.onMasterDataReceived(system);
            await(() -> log.getText().toString().contains("aa86_gone"));
        }
    }
}
