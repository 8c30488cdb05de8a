package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renrilin.advantage.lights.MainScreenOnStandIn;
import com.renrilin.advantage.myair5.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StringsFilesStandIn;

/** The loading, status and update screens, each reached the way the app reaches it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app reads the version file once a process: newerApp... runs first
public class UpdatePromptJobTest {
    /** The version file names a newer phone app than this one (2120), so the header's update bar offers the store. */
    @Test
    public void newerAppInTheVersionFile_headerShowsTheUpdateBar() throws Exception {
        // A new temporary directory for each run, so no version file left over from another run is
        // read.
        File files = Files.createTempDirectory("strings").toFile();
        Files.write(new File(files, "versionAndroidMyAir5").toPath(), "{\"apps\":{\"myplace\":{\"version\":2200}}}".getBytes());
        try (StringsFilesStandIn host = new StringsFilesStandIn(files);
             MainScreenOnStandIn screen = startOn(host)) {
            StartedApp.await(() -> VersionCheckThread.Companion.isInstalledForCurrentApp(screen.main)); // the file is read
            screen.systemChanges("{'aircons':{'ac1':{'info':{'setTemp':23}}}}"); // the bar is looked at on the system's next news
            View bar = screen.main.findViewById(R.id.upgrade_bar);
            // The bar is set on a later pass after the system's news, so its visibility is polled
            // instead of checked once.
            StartedApp.await(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals(screen.main.getString(R.string.playStoreString),
                    ((TextView) screen.main.findViewById(R.id.upgrade_aaservice)).getText().toString());
        }
    }

    /** A system asking for a newer phone app than the one installed (its package's versionName, here older than the manifest's) blocks the scenes tab. */
    @Test
    public void systemAskingForANewerApp_blocksTheScenesTab() throws Exception {
        // The installed package's info is changed in place through the shadow package manager. Its
        // versionName 15.1400 is below the system's myAppRev 15.1500, and that gap is what makes
        // the system ask for a newer app.
        android.content.pm.PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionName = "15.1400";
        try (MainScreenOnStandIn screen = new MainScreenOnStandIn("{'system':{'name':'Home','hasLights':true,'myAppRev':'15.1500'}}")) {
            // Waits until the store holds the system's myAppRev. A check made sooner could find
            // the tab unblocked only because the system's data had not arrived yet.
            StartedApp.await(() -> "15.1500".equals(MainScreenOnStandIn.store(m -> m.masterData.system.myAppRev)));
            assertEquals(View.VISIBLE, screen.show("FragmentLightsScenes", null, R.id.blockingLayout).getVisibility());
        }
    }

    /**
     * Reads the shared status text, which these tests compare with fragment tags such as
     * FragmentLoading to tell which screen is showing.
     */
    private static String screenShown() {
        return NetworkAwareActivity.Companion.getStatusText().get();
    }

    /** A system with nothing this app draws (no aircons, lights or things): loading ends on the post-loading screen, which gives its status code. */
    @Test
    public void systemWithNothingToDraw_postLoadingScreenGivesTheStatusCode() throws Exception {
        try (MainScreenOnStandIn screen = new MainScreenOnStandIn("{'system':{'name':'Home','sysType':'MyAir5','myAppRev':'15.1530',"
                + "'hasAircons':false,'drawLightsTab':false,'drawThingsTab':false,'hasThings':false}}")) {
            StartedApp.await(() -> "FragmentPostLoading".equals(screenShown()));
            // Moves the main looper's clock on six seconds, so tasks posted with a delay up to
            // then run before the status code is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals("status code: AA131N", ((TextView) screen.main.findViewById(R.id.statusCode)).getText().toString());
        }
    }

    /** The "what's new" screen (only its tag leads there, shown as ActivityMain shows a screen): OK goes on to the screen the app was on. */
    @Test
    public void whatsNewScreen_okGoesOnToTheLastScreen() throws Exception {
        try (MainScreenOnStandIn screen = new MainScreenOnStandIn(com.renrilin.advantage.aircon.AirconScreenJobsTest.SYSTEM)) {
            // Waits until loading has ended, so last names the screen the app went on to and not
            // the loading screen.
            StartedApp.await(() -> !"FragmentLoading".equals(screenShown()));
            String last = screenShown();
            screen.main.showFragment("FragmentPreloading", 0);
            MainScreenOnStandIn.idle();
            assertEquals(View.VISIBLE, screen.main.findViewById(R.id.layout_preloading_message).getVisibility());
            // The looper is idled after the click, so the move to the next screen has happened
            // before the status text is read.
            screen.main.findViewById(R.id.preloading_ok_button).performClick();
            MainScreenOnStandIn.idle();
            assertEquals(last, screenShown());
        }
    }

    /** On the wall tablet with a service app older than the app needs, the lights tab opens the update screen, which offers a store page. */
    @Test
    @org.robolectric.annotation.Config(application = com.renrilin.advantage.uart.WallTabletEngineTest.WallTablet.class)
    public void oldServiceApp_lightsTabOpensTheUpdateScreen() throws Exception {
        android.content.pm.PackageInfo service = new android.content.pm.PackageInfo();
        service.packageName = "com.renrilin.advantage.aaservice";
        service.versionCode = 4000; // the app asks for 4048
        // Registered with the shadow package manager, so the app finds the service package at
        // versionCode 4000.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        // The replacement targets the double-quoted key because SYSTEM has already had its quotes
        // turned. It adds the flags that draw the lights tab.
        try (MainScreenOnStandIn screen = new MainScreenOnStandIn(com.renrilin.advantage.aircon.AirconScreenJobsTest.SYSTEM
                .replace("\"noOfAircons\":1", "\"noOfAircons\":1,'hasAircons':true,'drawLightsTab':true"))) {
            View lightsTab = screen.main.findViewById(R.id.tab_lights);
            // The tab appears only once the system's data is in, so it is polled before the click.
            StartedApp.await(() -> lightsTab.getVisibility() == View.VISIBLE);
            lightsTab.performClick();
            MainScreenOnStandIn.idle();
            assertEquals("FragmentUpdateScreen", screenShown());
            View row = screen.main.findViewById(R.id.upgrade_myplace); // the service app's (or, after a newer version file, this app's) row
            assertEquals(View.VISIBLE, row.findViewById(R.id.upgrade_play_store).getVisibility());
        }
    }

    /**
     * Points the app at the host's files before the main screen is built. The version file is read
     * once per process, so this first read must already find the newer version.
     */
    private static MainScreenOnStandIn startOn(StringsFilesStandIn host) throws Exception {
        host.pointAppHere();
        return new MainScreenOnStandIn(com.renrilin.advantage.aircon.AirconScreenJobsTest.SYSTEM);
    }
}
