package com.renrilin.advantage.lights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.data.LightStore;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.AirconSystemStandIn;

/** Job 26: lights and light groups are switched from the lights tab against the system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightsTabJobsTest {
    private AirconSystemStandIn system;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private LightStore lights;

    @Before
    public void chooseTheSystem() throws Exception {
        system = new AirconSystemStandIn(0, ("{'system':{'name':'Home','hasLights':true},'myLights':"
                + LightsListRulesTest.LIGHTS + "}").replace('\'', '"'));
        system.pointAppHere();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
        chosen.wifiIpAddress = "127.0.0.1";
        main.useDevice(chosen);
        lights = MasterStore.getInstance().dataStorage.lightStore;
    }

    @After
    public void close() throws Exception {
        controller.close();
        system.close();
    }

    private RecyclerView lightsTab() {
        main.showFragment("FragmentLights", 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_lights_group);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void assertSent(String request, String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String r : system.requests()) {
                boolean all = r.startsWith(request + "?");
                for (String part : parts) all &= r.contains(part);
                if (all) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(request + " not sent: " + system.requests());
    }

    @Test
    public void lightsTab_tapOnALightSwitchesItAndSendsSetLight() throws Exception {
        RecyclerView list = lightsTab();
        assertEquals(5, list.getAdapter().getItemCount()); // two groups, each above its lights
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.light_power).performClick();
        assertEquals(ToggleState.on, lights.getLight("l1").state);
        assertSent("setLight", "\"id\":\"l1\"", "\"state\":\"on\"");
    }

    @Test
    public void lightsTab_groupAllOnSendsSetLightGroupAndTurnsItsLightsOn() throws Exception {
        lightsTab().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.light_group_all_on).performClick();
        assertEquals(ToggleState.on, lights.getLight("l1").state);
        assertEquals(ToggleState.on, lights.getLight("l2").state);
        assertSent("setLightGroup", "\"id\":\"g0\"", "\"state\":\"on\"");
    }
}
