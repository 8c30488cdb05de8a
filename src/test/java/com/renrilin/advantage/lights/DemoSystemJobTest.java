/*
 * Starts the app as a demo build and checks that a long press on the header's aircon logo loads
 * the demo aircon. The app subclass installs a copy of the built package under a ".demo" name
 * before the usual start-up. Once Firebase apps exist, it reports that demo name as its package
 * name. Both the LAN and demo addresses are set to loopback, and the test reads the stored IP
 * address back.
 */
package com.renrilin.advantage.lights;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.idle;
import static com.renrilin.advantage.lights.MainScreenOnStandIn.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import com.google.firebase.FirebaseApp;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.TestMyApp;
import com.renrilin.advantage.aircon.ViewTemperatureText;
import com.renrilin.advantage.myair5.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The demo system (DemoSystemData): on a demo build a long press on the header's aircon logo loads it, polled at -Ddemo.system.address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DemoSystemJobTest.DemoBuild.class)
public class DemoSystemJobTest {
    /** The app as the demo build starts it: a package name with "demo" in it, once Firebase found its parts under the built one. */
    public static class DemoBuild extends TestMyApp {
        /**
         * The demo package must be installed before super.onCreate(), because start-up switches
         * getPackageName() to the ".demo" name.
         */
        @Override
        public void onCreate() {
            Parcel built = Parcel.obtain(); // installed as the built package is, under the demo name
            try {
                // Requests metadata and permissions so the copied PackageInfo carries both.
                getPackageManager().getPackageInfo(super.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS).writeToParcel(built, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The built package is always installed under Robolectric, so a failed lookup is
                // turned into an unchecked error.
                throw new IllegalStateException(e);
            }
            // createFromParcel reads from the current position, which is at the end after writing.
            // It must be rewound to 0.
            built.setDataPosition(0);
            PackageInfo demo = PackageInfo.CREATOR.createFromParcel(built);
            // Both the package and its application info are renamed, so lookups by either name
            // find the demo package.
            demo.packageName = demo.applicationInfo.packageName = super.getPackageName() + ".demo";
            shadowOf(getPackageManager()).installPackage(demo);
            super.onCreate();
        }

        @Override
        public String getPackageName() {
            // Calls super.getPackageName() rather than itself to avoid recursion. Before any
            // Firebase app exists, the built name is returned unchanged.
            return super.getPackageName() + (FirebaseApp.getApps(this).isEmpty() ? "" : ".demo");
        }
    }

    @Test
    public void demoSystem_longPressOnTheAirconLogoShowsTheDemoAircon() {
        System.setProperty("aircon.lan.address", "127.0.0.1");
        // The demo system is polled at loopback too, so no network address outside the machine is
        // used.
        System.setProperty("demo.system.address", "127.0.0.1");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        main.findViewById(R.id.tab_myair).performLongClick();
        // Lets the demo system load before the displayed fragment is checked.
        idle();
        assertEquals("FragmentAircon", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
        assertEquals(main.getString(R.string.myZoneIsString) + "Bed 1", ((ViewTemperatureText) main.findViewById(R.id.txtTemperature)).getMyZoneText()); // the demo aircon's MyZone
        // The demo address property value ends up as the stored IP address.
        assertEquals("127.0.0.1", store(m -> m.ipAddress));
        controller.close();
    }
}
