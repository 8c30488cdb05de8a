/*
 * Opens the phone's monitors tab on a system with two monitors and checks what their tiles show. A
 * tap then opens the phone monitor editor for the chosen monitor. It also opens the auto-action
 * editor for that monitor. MonitorEditPhoneFragment and the auto-action editor both read the
 * monitor recorded in monitorEditStore, so the tap must come before the auto-action screen is
 * shown.
 */
package com.renrilin.advantage.monitor;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.idle;
import static com.renrilin.advantage.lights.MainScreenOnStandIn.row;
import static com.renrilin.advantage.lights.MainScreenOnStandIn.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.lights.MainScreenOnStandIn;
import com.renrilin.advantage.myair5.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a phone, against the system stand-in: the monitors tab lists the system's monitors, and a tap opens one to read what it watches and does. */
@RunWith(RobolectricTestRunner.class)
public class MonitorsTabJobsTest {
    /**
     * n10001 is enabled, runs from minute 450 to minute 1020 of the day, and both notifies and
     * launches the app; n10002 is disabled and has no actions.
     */
    private static final String MONITORS = "{'monitors':{'n10001':{'id':'n10001','name':'Hot day',"
            + "'monitorEnabled':true,'startTime':450,'endTime':1020,'activeDays':127,'monitorSummary':'When these conditions: above 30C',"
            + "'actions':{'notificationEnabled':true,'launchMyAppEnabled':true,'autoActionSummary':', do these tasks: notify'}},"
            + "'n10002':{'id':'n10002','name':'Frost','monitorEnabled':false}},'monitorsOrder':['n10001','n10002']}";

    /**
     * The system has lights, which is what the auto-action editor checks below.
     */
    private static final String SYSTEM = "{'system':{'name':'Home','postCode':'2000','hasLights':true},'myMonitors':" + MONITORS + "}";

    @Test
    public void monitorTileShowsItsActionsOrDisabled_aTapOpensItsConditionsAndTasksOnThePhone() throws Exception {
        try (MainScreenOnStandIn screen = new MainScreenOnStandIn(SYSTEM)) {
            RecyclerView list = screen.show("FragmentLightsMonitors", null, R.id.my_monitor_recycler_view);
            // Row 1 is the disabled monitor, which shows DISABLED in place of its times.
            assertEquals("DISABLED", ((TextView) row(list, 1).findViewById(R.id.txtMonitorTime)).getText().toString());
            View tile = row(list, 0);
            // Notification and app launch both enabled are shown together as Notify & App.
            assertEquals("Notify & App", ((TextView) tile.findViewById(R.id.status)).getText().toString());
            // Minute 450 is 7 hours 30 minutes, giving 07:30 AM, and minute 1020 is 17:00, giving
            // 05:00 PM.
            assertEquals("07:30 AM - 05:00 PM", ((TextView) tile.findViewById(R.id.txtMonitorTime)).getText().toString());

            tile.findViewById(R.id.monitor_button_for_phone).performClick();
            idle();
            // The tap opens the phone editor under the tag FragmentMonitorEditPhone.
            Fragment shown = screen.main.getSupportFragmentManager().findFragmentByTag("FragmentMonitorEditPhone");
            assertTrue(shown instanceof MonitorEditPhoneFragment);
            // The tapped monitor is recorded in monitorEditStore as the one being edited.
            assertEquals("n10001", store(m -> m.dataStorage.monitorEditStore.editMonitorData.id));
            assertEquals("Hot day", ((TextView) shown.requireView().findViewById(R.id.MonitorNameTxt)).getText().toString());
            // The summary joins monitorSummary and autoActionSummary, and the second begins with a
            // comma and a space.
            assertEquals("When these conditions: above 30C, do these tasks: notify", // what it watches, then what it does
                    ((TextView) shown.requireView().findViewById(R.id.monitorSummaryText)).getText().toString());

            // its auto action: the editor, once shown, names the monitor and offers the system's lights
            screen.main.showFragment("FragmentAutoActionEdit", 0);
            idle();
            // The auto-action editor names the monitor recorded by the earlier tap.
            assertEquals("Auto Action - Hot day", ((TextView) screen.main.findViewById(R.id.autoActionNameTxt)).getText().toString());
            // The lights option shows for this system, while the myair option stays hidden.
            assertEquals(View.VISIBLE, screen.main.findViewById(R.id.mylights_checkbox).getVisibility());
            assertEquals(View.GONE, screen.main.findViewById(R.id.myair_checkbox).getVisibility());
        }
    }
}
