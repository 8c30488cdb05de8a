package com.renrilin.advantage.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.AirconSystemStandIn;

/** Job 39 on a phone, against the system stand-in: the monitors tab lists the system's monitors, and a tap opens one to read. */
@RunWith(RobolectricTestRunner.class)
public class MonitorsTabJobsTest {
    private static final String MONITORS = "{'monitors':{'n10001':{'id':'n10001','name':'Hot day',"
            + "'monitorEnabled':true,'startTime':450,'endTime':1020,'activeDays':127,"
            + "'actions':{'notificationEnabled':true,'launchMyAppEnabled':true}}},'monitorsOrder':['n10001']}";

    @Test
    public void monitorTileShowsItsActionsAndATapOpensItOnThePhone() throws Exception {
        MasterStore master;
        synchronized (MasterStore.class) { master = MasterStore.getInstance(); }
        try (AirconSystemStandIn system = new AirconSystemStandIn(0,
                ("{'system':{'name':'Home','postCode':'2000'},'myMonitors':" + MONITORS + "}").replace('\'', '"'));
             ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            system.pointAppHere();
            ActivityMain main = controller.get();
            MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
            chosen.wifiIpAddress = "127.0.0.1";
            main.useDevice(chosen);
            main.showFragment("FragmentLightsMonitors", 0);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = main.findViewById(R.id.my_monitor_recycler_view);
            int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
            list.measure(exactly, exactly);
            list.layout(0, 0, 1000, 1000);
            View tile = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Notify & App", ((TextView) tile.findViewById(R.id.status)).getText().toString());
            assertEquals("07:30 AM - 05:00 PM", ((TextView) tile.findViewById(R.id.txtMonitorTime)).getText().toString());

            tile.findViewById(R.id.monitor_button_for_phone).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("FragmentMonitorEditPhone");
            assertTrue(shown instanceof MonitorEditPhoneFragment);
            assertEquals("n10001", master.dataStorage.monitorEditStore.editMonitorData.id);
            assertEquals("Hot day", ((TextView) shown.requireView().findViewById(R.id.MonitorNameTxt)).getText().toString());
        }
    }
}
