/*
 * Unit tests for the rules behind the lights screens, run against a MasterStore loaded from a
 * fixed lights JSON. That JSON has two groups: "Living" holds l1 and l2, and "Garage" holds l3.
 * Before each test the last system is left, the lights are loaded into the LightStore, and group
 * g0 is made sure to be expanded. The tests then call store, favourites and scene methods directly
 * and check row types, counts and ticks. Every test, including its @Before, runs while holding the
 * MasterStore class lock.
 */
package com.renrilin.advantage.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.gson.Gson;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.LightAlarm;
import com.renrilin.advantage.data.LightFavourites;
import com.renrilin.advantage.data.LightStore;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.MyLights;
import com.renrilin.advantage.data.Scene;
import com.renrilin.advantage.data.SceneStore;
import com.renrilin.advantage.data.ThingItem;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the lights screens rest on: rows, folding, group on/off, favourites, scene and alarm editors. */
@RunWith(RobolectricTestRunner.class)
public class LightsListRulesTest {
    @Rule public final TestRule holdTheStoreLock = (base, description) -> new Statement() { // the store asks its callers to hold its lock
        @Override public void evaluate() throws Throwable { synchronized (MasterStore.class) { base.evaluate(); } }
    };

    /**
     * Single-quoted JSON parses because Gson.fromJson on a string reads leniently. l1 is dimmable
     * at 60, l2 is a relay, and only l3 starts on. LightsSetupJobsTest reuses this string.
     */
    static final String LIGHTS = "{'groups':{"
            + "'g0':{'id':'g0','name':'Living','state':'off','lightsOrder':['l1','l2']},"
            + "'g1':{'id':'g1','name':'Garage','state':'off','lightsOrder':['l3']}},"
            + "'groupsOrder':['g0','g1'],'lights':{"
            + "'l1':{'id':'l1','name':'Lounge','state':'off','value':60},"
            + "'l2':{'id':'l2','name':'Fan','relay':true,'state':'off'},"
            + "'l3':{'id':'l3','name':'Door','state':'on','value':100}}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private MasterStore master;
    private LightStore store;

    @Before
    public void loadSystemLights() {
        // Clears whatever system an earlier test left in the shared store.
        MainScreenOnStandIn.leaveTheLastSystem();
        master = MasterStore.getInstance();
        master.masterData.myLights = new Gson().fromJson(LIGHTS, MyLights.class);
        store = master.dataStorage.lightStore;
        store.updateLight(context, master.masterData);
        // Expansion is toggled rather than set, so g0 is toggled only when a previous test left it
        // folded.
        if (!store.isGroupExpanded("g0")) store.toggleExpandedGroup("g0");
    }

    @Test
    public void lightsListShowsEachGroupThenItsLightsUntilFolded() {
        // Both groups are expanded, giving five rows: Living, Lounge, Fan, Garage, Door. Their
        // types are 1 for a group, 2 for dimmable and 3 for a relay.
        assertEquals(5, store.numberOfExpandedLightsToShow());
        int[] types = {1, 2, 3, 1, 2};
        for (int i = 0; i < types.length; i++) assertEquals((Integer) types[i], store.getExpandedLightByPosition(i).type);
        assertEquals("Living", store.getExpandedLightByPosition(0).name);
        // Toggling returns 0 when the group folds and 1 when it expands. Folded, g0 hides its two
        // lights, leaving three rows with Garage at position 1.
        assertEquals(0, store.toggleExpandedGroup("g0"));
        assertEquals(3, store.numberOfExpandedLightsToShow());
        assertEquals("g1", store.getExpandedLightByPosition(1).id);
        assertEquals((Integer) 2, store.getNumberInGroup().get("g0"));
        assertEquals(1, store.toggleExpandedGroup("g0"));
        assertEquals(5, store.numberOfExpandedLightsToShow());
    }

    @Test
    public void groupAllOnAndOffSwitchTheGroupWithItsLightsAndOnlyThose() { // all on's lights: LightsTabJobsTest
        // The group state passed is 3 for all on and 4 for all off.
        store.setGroupState(context, "g0", 3);
        assertEquals(ToggleState.on, store.getGroupLight("g0").state);
        store.setGroupState(context, "g0", 4);
        assertEquals(ToggleState.off, store.getGroupLight("g0").state);
        assertEquals(ToggleState.off, store.getLight("l1").state);
        assertEquals(ToggleState.off, store.getLight("l2").state);
        // l3 belongs to g1, so switching g0 off leaves it on.
        assertEquals(ToggleState.on, store.getLight("l3").state);
    }

    @Test
    public void lightTypesAreGroupRelayOrDimmable() {
        // A light built with no relay or value works out as type 1, the same type the group rows
        // have.
        com.renrilin.advantage.data.Light light = new com.renrilin.advantage.data.Light("g7", "New", null);
        light.workOutType();
        assertEquals((Integer) 1, light.type);
        light = store.getLight("l2");
        light.workOutType();
        assertEquals((Integer) 3, light.type);
    }

    @Test
    public void lightsSummaryFavouritesArePinnedGroupsThenMostUsedLights() {
        SharedPreferencesStore prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
        // The pin is only toggled when it is missing, since a pin left by an earlier test would
        // otherwise be removed.
        if (!prefs.isGroupPinned(context, "g1")) prefs.toggleGroupPinned(context, "g1");
        prefs.incrementLightClick(context, "l2");
        prefs.incrementLightClick(context, "l2");
        prefs.incrementLightClick(context, "l1");
        LightFavourites favourites = master.dataStorage.lightFavourites;
        // Favourites are counted only when they are not paused.
        favourites.setFavouritesPaused(context, false);
        assertEquals(3, favourites.numberOfFavourites());
        // The pinned group Garage comes first as type 4. l2, with two clicks, comes before l1,
        // with one.
        assertEquals(4, favourites.getFavouriteType(0));
        assertEquals("Garage", favourites.getLightFavourite(0).name);
        assertEquals(6, favourites.getFavouriteType(1));
        assertEquals("l1", favourites.getLightFavourite(2).id);
    }

    @Test
    public void alarmEditorTicksOnlyTheLightsTheAlarmHolds() {
        LightAlarm alarm = new LightAlarm();
        // Only l3 is in the alarm.
        alarm.lights.put("l3", store.getLight("l3"));
        store.editAlarmData = alarm;
        store.initLightsAndGroupsForAlarm();
        // Five rows: both groups and all three lights, in the order g0, l1, l2, g1, l3. That order
        // puts l3 at position 4.
        assertEquals(5, store.lightsAndGroupsForAlarm.size());
        assertFalse(store.getLightForAlarmEdit("g0").enableInScene);
        assertFalse(store.getLightForAlarmEdit("l1").enableInScene);
        assertTrue(store.getLightAtPositionForAlarmEdit(4).enableInScene);
    }

    @Test
    public void sceneEditorShowsTheSelectedTabsAndTicksAGroupWhenAllItsLightsAreIn() {
        SceneStore scenes = master.dataStorage.sceneStore;
        scenes.editSceneData = new Scene();
        scenes.editSceneData.lights.put("l1", store.getLight("l1"));
        // All tabs start unselected, so workoutTabItemsToShow must choose the lights tab because
        // the scene holds a light.
        scenes.myLightsSelected = scenes.myAirSelected = scenes.myPlaceSelected = scenes.monitorsSelected = scenes.sonosSelected = false;
        scenes.workoutTabItemsToShow();
        assertTrue(scenes.myLightsSelected);
        scenes.initStoreItemsAndGroupsForScene(true, false);
        assertEquals(5, scenes.itemsAndGroupsForScene.size());
        ThingItem group = scenes.getItemForSceneEdit("g0");
        // g0 is unticked while only l1 of its two lights is in the scene.
        assertFalse(group.enableInScene);
        ThingItem fan = scenes.getItemForSceneEdit("l2");
        fan.enableInScene = true;
        // After l2 is ticked, both of g0's lights are in, so the check ticks the group.
        scenes.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(fan);
        assertTrue(group.enableInScene);

        scenes.myLightsSelected = false;
        scenes.repopulateStoreItemsAndGroupsForSceneEdit();
        // With the lights tab deselected, no items are repopulated.
        assertEquals(0, scenes.itemsAndGroupsForScene.size());
        scenes.enableAllMyLightsItemsOnRepopulate = true; // the lights tab taken in again: all its lights ticked
        scenes.myLightsSelected = true;
        scenes.repopulateStoreItemsAndGroupsForSceneEdit();
        assertTrue(scenes.getItemForSceneEdit("l3").enableInScene);
    }
}
