/*
 * Drives two phone settings flows through a real ActivityMain under Robolectric and checks what
 * they leave behind outside the screen. The first test seeds StoredSystems with one system, opens
 * a fragment by name, confirms in the dialog and checks that the store is empty. The second builds
 * an AirconSystemStandIn, picks that system, opens the backup list and expects the chosen backup's
 * id in a restore request the system receives. Both tests idle the main looper between steps so
 * that queued fragment and view work has run before they look up views or assert.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.google.gson.Gson;
import com.renrilin.advantage.data.SystemData;
import com.renrilin.advantage.data.MasterData;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import standin.AirconSystemStandIn;
import com.renrilin.advantage.myair5.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings on the phone: Clear Systems forgets the systems found on the LAN; a kept backup restores to the system. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsJobsTest {
    @Test
    public void clearSystems_afterConfirmTheStoredSystemsAreGone() {
        // Set before anything reads it, so the app looks for systems only on the loopback address.
        System.setProperty("aircon.lan.address", "127.0.0.1");
        // StoredSystems is a singleton held per application, so the system added here is the one
        // the screen built below lists and clears.
        StoredSystems stored = StoredSystems.Companion.getInstance(RuntimeEnvironment.getApplication());
        stored.addSystem(RuntimeEnvironment.getApplication(), "127.0.0.1",
                new Gson().fromJson("{\"mid\":\"A1B2C3\",\"name\":\"Home\",\"myAppRev\":\"15.883\"}", SystemData.class));
        // Confirms the add took effect, so the 0 asserted at the end can only come from the clear.
        assertEquals(1, stored.getSystemsCopy().size());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.showFragment("FragmentLightsSetup", 0);
        // Runs the posted fragment transaction; without it the views below may not exist yet and
        // findViewById returns null.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The click only opens a confirmation dialog; the store keeps its system until deleteYes
        // is pressed.
        main.findViewById(R.id.remote_access).performClick();
        // getLatestDialog returns the last dialog shown in this sandbox, so this relies on the
        // click above having shown one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.deleteYes).performClick();
        assertEquals(0, stored.getSystemsCopy().size());
    }

    @Test
    public void backups_theChosenBackupIsRestoredToTheSystem() throws Exception {
        String json = "{\"wifiIpAddress\":\"127.0.0.1\",\"system\":{\"name\":\"Home\",\"sysType\":\"MyAir5\",\"mid\":\"A1B2C3\",\"myAppRev\":\"15.883\","
                + "\"backupId\":\"backup-1\",\"hasAircons\":true,\"noOfAircons\":1},\"aircons\":{\"ac1\":{\"info\":{\"name\":\"AIRCON\"},\"zones\":{\"z01\":{\"name\":\"LIVING\"}}}}}";
        // try-with-resources closes the system even when an assertion fails.
        try (AirconSystemStandIn system = new AirconSystemStandIn(0, json)) {
            // Called before ActivityMain is built, so the app talks to this system from its start;
            // the requests() check at the end depends on it.
            system.pointAppHere();
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            main.useDevice(new Gson().fromJson(json, MasterData.class)); // the user picks the system; the phone keeps a backup
            main.showFragment("FragmentAdvancedSetup", 0);
            main.findViewById(R.id.btnRestoreBackup).performClick();
            RecyclerView rows = main.findViewById(R.id.recyclerBackups);
            // The list fills after background work, so one idle is not enough: up to 50 passes of
            // 100 ms looper time each, 5 s in the worst case, stopping at the first row.
            for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(1, rows.getChildCount());
            // Viewing the row fills txtBackupSummary from that backup's data, which carries zone
            // LIVING from the JSON above.
            rows.getChildAt(0).findViewById(R.id.btnViewBackupData).performClick();
            assertTrue(((TextView) main.findViewById(R.id.txtBackupSummary)).getText().toString().contains("LIVING"));
            main.findViewById(R.id.btnRestore).performClick();
            // The restore goes out on another thread, so each pass sleeps 50 ms of real time and
            // also runs 50 ms of looper tasks, for at most 100 passes, until a
            // setBackupDataToRestore request shows up.
            for (int i = 0; i < 100 && system.requests().stream().noneMatch(r -> r.startsWith("setBackupDataToRestore")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            // The whole request list is the failure message, so a miss shows what was sent
            // instead.
            assertTrue(system.requests().toString(), system.requests().stream().anyMatch(r -> r.startsWith("setBackupDataToRestore?parameter=") && r.contains("backup-1")));
        }
    }
}
