package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.renrilin.advantage.lights.MainScreenOnStandIn;
import com.renrilin.advantage.myair5.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StringsFilesStandIn;

/** Issue 5 job 4: the version file names a newer phone app than this one (2120), so the header's update bar offers the store. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptJobTest {
    @Test
    public void newerAppInTheVersionFile_headerShowsTheUpdateBar() throws Exception {
        File files = Files.createTempDirectory("strings").toFile();
        Files.write(new File(files, "versionAndroidMyAir5").toPath(), "{\"apps\":{\"myplace\":{\"version\":2200}}}".getBytes());
        try (StringsFilesStandIn host = new StringsFilesStandIn(files);
             MainScreenOnStandIn screen = startOn(host)) {
            StartedApp.await(() -> VersionCheckThread.Companion.isInstalledForCurrentApp(screen.main)); // the file is read
            screen.systemChanges("{'aircons':{'ac1':{'info':{'setTemp':23}}}}"); // the bar is looked at on the system's next news
            View bar = screen.main.findViewById(R.id.upgrade_bar);
            StartedApp.await(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals(screen.main.getString(R.string.playStoreString),
                    ((TextView) screen.main.findViewById(R.id.upgrade_aaservice)).getText().toString());
        }
    }

    private static MainScreenOnStandIn startOn(StringsFilesStandIn host) throws Exception {
        host.pointAppHere();
        return new MainScreenOnStandIn(com.renrilin.advantage.aircon.AirconScreenJobsTest.SYSTEM);
    }
}
