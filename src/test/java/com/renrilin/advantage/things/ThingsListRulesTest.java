/*
 * Checks the thing store's rules directly, without screens. Each test loads two groups of things
 * and one sensor into the shared MasterStore, then runs under a rule that holds the store's lock.
 * The tests cover the order and types of the expanded rows and collapsing, group state derived
 * from thing values, garage warnings, where a dragged thing lands, and how the MyPlace favourites
 * list is built from pinned groups and click counts.
 */
package com.renrilin.advantage.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.gson.Gson;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.MyPlaceFavourites;
import com.renrilin.advantage.data.MySensors;
import com.renrilin.advantage.data.MyThings;
import com.renrilin.advantage.data.ThingStore;
import com.renrilin.advantage.data.ZoneMode;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.lights.MainScreenOnStandIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the things screens rest on: rows, group state, garage warnings, moves, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ThingsListRulesTest {
    @Rule public final TestRule holdTheStoreLock = (base, description) -> new Statement() { // the store asks its callers to hold its lock
        @Override public void evaluate() throws Throwable { synchronized (MasterStore.class) { base.evaluate(); } }
    };

    /**
     * m0 holds a blind that is open (100) and a fan that is off (0). m1 holds garage g1, which has
     * RFLinkTimeout set.
     */
    private static final String THINGS = "{'groups':{"
            + "'m0':{'id':'m0','name':'Blinds','buttonType':'upDown','thingsOrder':['t1','t2']},"
            + "'m1':{'id':'m1','name':'Garage','buttonType':'upDown','thingsOrder':['g1']}},"
            + "'groupsOrder':['m0','m1'],'things':{"
            + "'t1':{'id':'t1','name':'Living','buttonType':'upDown','channelDipState':1,'value':100},"
            + "'t2':{'id':'t2','name':'Fan','buttonType':'onOff','channelDipState':8,'value':0},"
            + "'g1':{'id':'g1','name':'Garage','buttonType':'upDown','channelDipState':10,'value':0,'RFLinkTimeout':true}}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private ThingStore store;

    @Before
    public void loadSystemThings() {
        MainScreenOnStandIn.leaveTheLastSystem();
        MasterData data = new MasterData();
        data.myThings = new Gson().fromJson(THINGS, MyThings.class);
        data.mySensors = new Gson().fromJson("{'sensors':{'s1':{'id':'s1','name':'Hall'}},'sensorsOrder':['s1']}", MySensors.class);
        store = MasterStore.getInstance().dataStorage.thingStore;
        store.updateItem(context, data, true);
        // Expands m0 only if it is collapsed, so the lists below always start from m0 open.
        if (!store.isGroupExpanded("m0")) store.toggleExpandedGroup("m0");
    }

    @Test
    public void thingsListShowsSensorsThenEachGroupAndItsThingsUntilCollapsed() {
        // The 6 rows are the sensor, m0, t1, t2, m1 and g1.
        assertEquals(6, store.numberOfExpandedItemsToShow());
        int[] types = {21, 7, 8, 10, 7, 26};
        // The two 7s are on the two group rows.
        for (int i = 0; i < types.length; i++) assertEquals((Integer) types[i], store.getExpandedItemByPosition(i).type);
        // After m0 collapses, 4 rows remain (sensor, m0, m1, g1), so m1 moves up to position 2.
        assertEquals(0, store.toggleExpandedGroup("m0"));
        assertEquals(4, store.numberOfExpandedItemsToShow());
        assertEquals("m1", store.getExpandedItemByPosition(2).id);
        store.initThingsIdListForRename();
        // The rename list still counts 4 with m0 collapsed.
        assertEquals(4, store.numberOfThingsRename());
    }

    @Test
    public void groupStateIsOnOffOrMixedFromItsThings() {
        store.checkGroupState(context, MasterStore.getInstance(), "t1");
        // t1 at 100 and t2 at 0 disagree, so m0 is mixed.
        assertEquals(ZoneMode.mixed, store.getItem("m0").groupState);
        store.getItem("t1").setItemValue(0);
        store.checkGroupState(context, MasterStore.getInstance(), "t1");
        // With both things at 0, m0 is off.
        assertEquals(ZoneMode.off, store.getItem("m0").groupState);
    }

    @Test
    public void garageDoorWithoutRfLinkIsTheSummaryGarageAndWarns() {
        assertEquals("g1", store.getFirstGarageItemIdFromTheItemList());
        assertTrue(store.getItem("g1").isGarageVersion2());
        // The warning goes with g1's RFLinkTimeout; t1 has neither.
        assertTrue(store.getItem("g1").thisItemHasWarning());
        assertFalse(store.getItem("t1").thisItemHasWarning());
    }

    @Test
    public void draggedThingJoinsTheGroupAboveItsNewRow() {
        // Position 2 was t1's row under m0, so g1 dropped there joins m0.
        store.updatePosition(context, "g1", 2);
        assertEquals("m0", store.getGroupIdOfItem("g1"));
        assertEquals("g1", store.getExpandedItemByPosition(2).id);
    }

    @Test
    public void myPlaceSummaryListsPinnedGroupsThenMostUsedThings() {
        SharedPreferencesStore prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
        prefs.toggleThingGroupPinned(context, "m1");
        prefs.incrementThingClick(context, "t2");
        prefs.incrementThingClick(context, "t2");
        prefs.incrementThingClick(context, "t1");
        MyPlaceFavourites favourites = MasterStore.getInstance().dataStorage.myPlaceFavourites;
        favourites.setMyPlaceFavouritesPaused(context, false);
        // Three entries: the pinned group m1, then t2, then t1.
        assertEquals(3, favourites.numberOfMyPlaceFavourites());
        assertEquals(12, favourites.getMyPlaceFavouriteType(0));
        // t2 comes before t1 because it was clicked twice and t1 once.
        assertEquals("t2", favourites.getThingFavourite(1).id);
        assertEquals(15, favourites.getMyPlaceFavouriteType(1));
        assertEquals(1, favourites.getNumbersOfFavouriteGroup(context, MasterStore.getInstance()));
    }
}
