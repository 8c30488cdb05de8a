/*
 * Checks the zone log screen through ActivityMain. The test adds two aircons with three and two
 * zones to the live MasterData, opens the screen by its tag, and reads its views. The zone spinner
 * must list one entry per zone, in aircon order and then zone order, named like "ac1_z01". The
 * chart must hold three line data sets.
 */
package com.renrilin.advantage.zonelogger;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.uart.DataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The zone log screen (FragmentZoneLog, opened through ActivityMain): one entry per zone of each
 * aircon in the "acN_zNN" form the zone logger records, and a chart of set, measured and damper lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneLogScreenTest {
    private static AirconData aircon(int zones) {
        // Only the zone count is set; the spinner entries come from noOfZones alone, not from a
        // filled zones map.
        AirconData ac = new AirconData();
        ac.info.noOfZones = zones;
        return ac;
    }

    @Test
    public void zoneLogScreen_listsEveryAirconZoneAndChartsThreeLines() {
        try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            ActivityMain main = controller.get();
            MasterData master = DataRepository.getMasterData(main);
            // The aircons go into the repository's MasterData before the screen opens, so it reads
            // them when it builds its list.
            master.aircons.put("ac1", aircon(3));
            master.aircons.put("ac2", aircon(2));

            main.showFragment("FragmentZoneLog", 0);

            ZoneLogFragment screen = (ZoneLogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentZoneLog");
            Spinner spinner = screen.requireView().findViewById(R.id.zoneSpinner);
            // The zone number is written with two digits, and ac1's three zones come before ac2's
            // two.
            String[] expected = {"ac1_z01", "ac1_z02", "ac1_z03", "ac2_z01", "ac2_z02"};
            assertEquals(expected.length, spinner.getAdapter().getCount());
            for (int i = 0; i < expected.length; i++) assertEquals(expected[i], spinner.getAdapter().getItem(i));
            LineChart chart = screen.requireView().findViewById(R.id.zoneChart);
            // The chart has three data sets before any log data is loaded.
            assertEquals(3, ((LineData) chart.getData()).getDataSetCount());
        }
    }
}
