/*
 * Opens the phone's scenes tab on a system holding one scene, s10001 Evening, and checks its two
 * controls: the star stores it as a favourite in SharedPreferencesStore, and the scene button
 * sends runLightScene with its id to the system.
 */
package com.renrilin.advantage.lights;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.row;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.myair5.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a phone: the scenes tab lists the system's scenes; a tap runs one, its star makes it a favourite. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTabJobTest {
    @Test
    public void scenesTab_tapRunsTheSceneAndItsStarMakesItAFavourite() throws Exception {
        // try-with-resources closes the screen and the system even when an assertion fails.
        try (MainScreenOnStandIn screen = new MainScreenOnStandIn("{'system':{'name':'Home','hasLights':true},'myLights':"
                + LightsListRulesTest.LIGHTS + ",'myScenes':{'scenes':{'s10001':{'id':'s10001','name':'Evening'}},'scenesOrder':['s10001']}}")) {
            RecyclerView list = screen.show("FragmentLightsScenes", null, R.id.recycler_view_lights_scenes);
            // The favourite is kept on the device, so it is checked in SharedPreferencesStore, not
            // in a system request.
            row(list, 0).findViewById(R.id.favourite_image).performClick();
            assertTrue(SharedPreferencesStore.Companion.containsSceneFav(screen.main, "s10001"));
            // Row 0 is read again after the star tap so the click lands on the row as it is laid
            // out now.
            row(list, 0).findViewById(R.id.light_scene_button_for_phone).performClick();
            screen.assertSent("runLightScene", "\"id\":\"s10001\"");
        }
    }
}
