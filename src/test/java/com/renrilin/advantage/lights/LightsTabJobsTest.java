/*
 * Drives the lights tab of ActivityMain through MainScreenOnStandIn: each test opens the tab, taps
 * a control in a row, then checks both the app's LightStore and the request the system received.
 * The list holds group rows each followed by their lights, so the positions used here are g0 at 0,
 * l1 at 1, g1 at 3 and l3 at 4. A fresh screen is built before each test and closed after it. The
 * last test pushes changes from the system side and waits for the polled data to redraw the tab.
 */
package com.renrilin.advantage.lights;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.row;
import static com.renrilin.advantage.lights.MainScreenOnStandIn.store;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.LightStore;
import com.renrilin.advantage.data.ZoneMode;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lights and light groups are switched from the lights tab against the system stand-in, and the tab follows the system. */
@RunWith(RobolectricTestRunner.class)
public class LightsTabJobsTest {
    /**
     * Written with single quotes, which MainScreenOnStandIn turns into double quotes before the
     * system serves it.
     */
    private static final String SYSTEM = "{'system':{'name':'Home','hasLights':true},'myLights':" + LightsListRulesTest.LIGHTS + "}";
    /**
     * Rebuilt for every test, so no system or activity carries over between tests.
     */
    private MainScreenOnStandIn screen;
    /**
     * The app's light store, read once under the MasterStore lock and then queried after each tap.
     */
    private LightStore lights;

    @Before
    public void chooseTheSystem() throws Exception {
        screen = new MainScreenOnStandIn(SYSTEM);
        // Taken after the screen is built, because building it clears the stores of any earlier
        // system.
        lights = store(m -> m.dataStorage.lightStore);
    }

    @After
    public void close() throws Exception {
        // Closes the activity and the system server, so the next test can start its own.
        screen.close();
    }

    private RecyclerView lightsTab() {
        // Opens the lights tab with no message and returns its list, already measured and laid
        // out.
        return screen.show("FragmentLights", null, R.id.recycler_view_lights_group);
    }

    @Test
    public void lightsTab_tapOnALightSwitchesItAndSendsSetLight() throws Exception {
        RecyclerView list = lightsTab();
        assertEquals(5, list.getAdapter().getItemCount()); // two groups, each above its lights
        // Row 1 is light l1, the first light under group g0.
        row(list, 1).findViewById(R.id.light_power).performClick();
        assertEquals(ToggleState.on, lights.getLight("l1").state);
        screen.assertSent("setLight", "\"id\":\"l1\"", "\"state\":\"on\"");
    }

    @Test
    public void lightsTab_minusDimsALitLightByAStepAndSendsItsValue() throws Exception {
        // Row 4 is l3, under group g1 in row 3; one tap lowers it by one step, so the system
        // should receive value 90.
        row(lightsTab(), 4).findViewById(R.id.light_minus).performClick();
        screen.assertSent("setLight", "\"id\":\"l3\"", "\"value\":90");
    }

    @Test
    public void lightsTab_groupAllOnSendsSetLightGroupAndTurnsItsLightsOn() throws Exception {
        // Row 0 is group g0, whose lights are l1 and l2; its all-on button switches both and sends
        // a single group request.
        row(lightsTab(), 0).findViewById(R.id.light_group_all_on).performClick();
        assertEquals(ToggleState.on, lights.getLight("l1").state);
        assertEquals(ToggleState.on, lights.getLight("l2").state);
        screen.assertSent("setLightGroup", "\"id\":\"g0\"", "\"state\":\"on\"");
        // Read from the JSON the system now holds, which shows the request changed the system and
        // not only the app.
        assertEquals(ZoneMode.on, screen.held().myLights.groups.get("g0").state); // the system keeps it
    }

    /**
     * Text of the view id in the row at position, after the list has settled through row().
     */
    private String shown(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void lightsTab_followsTheSystem_aRenamedGroupAndANewLightShowInTheirPlaces() throws Exception {
        RecyclerView list = lightsTab();
        // Only the name changes; the app picks it up on its next poll, so the test waits rather
        // than asserts at once.
        screen.systemChanges("{'myLights':{'groups':{'g0':{'name':'Lounge room'}}}}");
        StartedApp.await(() -> "Lounge room".equals(shown(list, 0, R.id.light_group_name)));
        // Adds l4 to g1's lightsOrder together with its light data, so the group grows from one
        // light to two.
        screen.systemChanges("{'myLights':{'groups':{'g1':{'lightsOrder':['l3','l4']}},'lights':{'l4':{'id':'l4','name':'Porch','state':'off','value':50}}}}");
        // Five rows plus the new light makes six.
        StartedApp.await(() -> list.getAdapter().getItemCount() == 6);
        // l4 is listed after l3 under g1, so it is the last row, at position 5.
        assertEquals("Porch", shown(list, 5, R.id.light_name));
    }
}
