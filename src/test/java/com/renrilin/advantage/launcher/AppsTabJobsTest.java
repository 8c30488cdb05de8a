/*
 * Drives the tablet app's Apps tab end to end. Two packages are installed in the shadow package
 * manager, one named in the app list and one not. The test opens the Apps page and waits for
 * exactly one tile, named after the list, then uses Select apps to untick that app. It then checks
 * that the Apps page empties and shows its help text. A polling helper lets background loading and
 * main-looper work finish between steps.
 */
package com.renrilin.advantage.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.myair5.R;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.renrilin.advantage.TabletApp;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The wall tablet's Apps tab: the Apps page shows the installed apps named in assets/applist.json, under their
 * listed names; Select apps hides one, and the Apps page follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabletApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the tablet's singletons stay out of phone tests
public class AppsTabJobsTest {
    /**
     * Polls up to 200 times. Each round sleeps 50 ms so background threads can progress, then runs
     * 50 ms of main-looper time so work posted to the UI thread runs. The final assertTrue fails
     * the test if the condition never held, at most about ten seconds in.
     */
    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.get());
    }

    @Test
    public void appsPage_showsListedInstalledApps_selectAppsHidesOne() throws Exception {
        // Sets the aircon LAN address property to the loopback address before the activity starts.
        System.setProperty("aircon.lan.address", "127.0.0.1");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // One installed app is in the list and one is not, so only one tile may appear.
        for (String name : new String[] {"com.spotify.music", "org.example.unlisted"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
            packages.installPackage(app);
            // Icon loading resolves to a green ColorDrawable instead of a missing resource.
            packages.addDrawableResolution(name, android.R.drawable.sym_def_app_icon, new ColorDrawable(Color.GREEN));
        }
        RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks below.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.tab_apps).performClick();
        waitFor(() -> main.findViewById(R.id.appDrawerGridView) != null);
        main.findViewById(R.id.app_drawer).performClick();
        RecyclerView apps = main.findViewById(R.id.appDrawerGridView);
        // Both counts must be 1: the adapter has a single item and the RecyclerView has laid out
        // its row.
        waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 1 && apps.getChildCount() == 1);
        assertEquals("Spotify", ((TextView) apps.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());

        // Opens the Select apps list, whose single row is the listed app.
        main.findViewById(R.id.app_drawer_settings).performClick();
        RecyclerView select = main.findViewById(R.id.appDrawerListView);
        waitFor(() -> select.getAdapter() != null && select.getChildCount() == 1);
        CheckBox shown = select.getChildAt(0).findViewById(R.id.checkboxShow);
        assertTrue(shown.isChecked());
        // Unticks the app; returning to the Apps page must then leave no items.
        shown.performClick();
        main.findViewById(R.id.app_drawer).performClick();
        waitFor(() -> apps.getAdapter().getItemCount() == 0);
        // With no apps to show, the drawer's background help becomes visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAppDrawerBackgroundHelp).getVisibility());
    }
}
