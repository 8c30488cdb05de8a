/*
 * Checks the tablet's sunset location screen, run under TabletApp with a shadowed Geocoder so that
 * postcode lookups go to a GeocodeStandIn instead. postcode3000Placed() opens the screen, types
 * 3000 and waits until the Save button shows, which happens once a lookup has succeeded. The first
 * test reads the sunset shown, saves, and checks that the store and the DataRepository master data
 * keep that time and latitude. The second closes the geocoder and types a new postcode, expecting
 * the not-found layout.
 */
package com.renrilin.advantage.lights;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.TabletApp;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.uart.DataRepository;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.GeocodeStandIn;

/** The sunset location on the wall tablet: a postcode the geocoder places gives today's sunset there (SolarCalculator), kept for the sunset scenes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabletApp.class, shadows = SunsetLocationJobTest.NoDeviceGeocoder.class)
public class SunsetLocationJobTest {
    /** The tablet's own geocoder fails at once, as Android's does with no geocoding service (Robolectric's waits 15 s for one), so the web geocoder is asked. */
    @Implements(Geocoder.class)
    public static class NoDeviceGeocoder {
        /**
         * Replaces only this lookup; the tests reach no other Geocoder method.
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            // Throwing at once means each lookup moves on to the web geocoder with no wait.
            throw new IOException("Service not Available");
        }
    }

    /** The location screen, opened through ActivityMain, once the geocoder has placed postcode 3000 typed into it. */
    private static ActivityController<ActivityMain> postcode3000Placed(GeocodeStandIn geocoder) throws InterruptedException {
        // Set before the activity is built, so the app takes the loopback address at start-up.
        System.setProperty("aircon.lan.address", "127.0.0.1");
        geocoder.pointAppHere();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        // The location screen is opened by its tag, as ActivityMain would open it.
        main.showFragment("FragmentSetLocation", 0);
        // Runs the fragment transaction so the postcode field exists before it is read.
        MainScreenOnStandIn.idle();
        ((EditText) main.findViewById(R.id.editPostCode)).setText("3000");
        // The Save button shows only once the typed postcode has been placed, so this wait means
        // the lookup succeeded.
        StartedApp.await(() -> main.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void sunsetLocation_aPlacedPostcodeShowsItsSunset_saveKeepsItForTheSunsetScenes() throws Exception {
        // The sunset is shown in the default time zone, so this is fixed before the screen
        // computes it.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Melbourne")); // the tablet's clock where it hangs
        // The geocoder answers the query 3000,Australia with Melbourne at latitude -37.81 and
        // longitude 144.96, the place a typed 3000 is looked up as.
        try (GeocodeStandIn geocoder = new GeocodeStandIn().place("3000,Australia", "Melbourne VIC 3000, Australia", -37.81, 144.96)) {
            ActivityController<ActivityMain> controller = postcode3000Placed(geocoder);
            ActivityMain main = controller.get();
            TextView sunset = main.findViewById(R.id.sunset_time_text);
            String shown = sunset.getText().toString();
            // A PM hour from 05 to 08 and two-digit minutes covers those times for any day the
            // test runs.
            assertTrue(shown, shown.matches("0[5-8]:[0-5]\\d PM")); // Melbourne's sunsets: 5:08 to 8:46 in the evening

            main.findViewById(R.id.btnSave).performClick();
            MainScreenOnStandIn.idle();
            // Saving returns to the advanced setup screen in the main fragment container.
            assertEquals("FragmentAdvancedSetup", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
            // The saved time must be the exact text the screen showed.
            assertEquals(shown, store(m -> m.mySunsetTime));
            // Master data is read under the DataRepository class lock.
            synchronized (DataRepository.class) {
                // A delta of 0 asks for the exact latitude the geocoder returned.
                assertEquals(-37.81, DataRepository.getMasterData(RuntimeEnvironment.getApplication()).system.latitude, 0);
            }
            controller.close();
        }
    }

    @Test
    public void sunsetLocation_aLookupTheGeocoderDoesNotAnswerShowsLocationNotFound() throws Exception {
        // Not in try-with-resources, because the test closes it midway.
        GeocodeStandIn geocoder = new GeocodeStandIn().place("3000,Australia", "Melbourne VIC 3000, Australia", -37.81, 144.96);
        ActivityController<ActivityMain> controller = postcode3000Placed(geocoder);
        ActivityMain main = controller.get();
        geocoder.close(); // the next lookup gets no answer, as with no network
        ((EditText) main.findViewById(R.id.editPostCode)).setText("3001");
        // Waits for the not-found layout instead of checking it at once, since the lookup fails on
        // another thread.
        StartedApp.await(() -> main.findViewById(R.id.sunset_location_not_found_layout).getVisibility() == View.VISIBLE);
        controller.close();
    }
}
