package com.renrilin.advantage.things;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MyThings;
import com.renrilin.advantage.data.ThingStore;
import com.renrilin.advantage.data.ZoneMode;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.lights.MainScreenOnStandIn;
import com.renrilin.advantage.myair5.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/** Things and thing groups are switched and renamed from the Things screens, the MyPlace summary and the setup menu, against the system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThingsControlJobTest {
    /**
     * The heater's value of 100 is on and the fan's 0 is off, so either switch is a visible
     * change.
     */
    private static final String SYSTEM = "{'system':{'name':'Home'},'myThings':{'groups':{"
            + "'m0':{'id':'m0','name':'Outside','buttonType':'onOff','thingsOrder':['t1','t2']}},'groupsOrder':['m0'],'things':{"
            + "'t1':{'id':'t1','name':'Heater','buttonType':'onOff','channelDipState':8,'value':100},"
            + "'t2':{'id':'t2','name':'Fan','buttonType':'onOff','channelDipState':8,'value':0}}}}";

    private MainScreenOnStandIn screen;
    private ThingStore things;

    @Before
    public void chooseTheSystem() throws Exception {
        screen = new MainScreenOnStandIn(SYSTEM);
        things = MainScreenOnStandIn.store(m -> m.dataStorage.thingStore);
        // The store is changed under its lock. The toggle only runs when m0 is collapsed, so the
        // group always ends up expanded.
        synchronized (MasterStore.class) { if (!things.isGroupExpanded("m0")) things.toggleExpandedGroup("m0"); }
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    private RecyclerView thingsTab() {
        return screen.show("FragmentThings", null, R.id.recycler_view_things_group);
    }

    @Test
    public void thingsTab_switchingAFanOnSendsSetThingAndShowsItOn() throws Exception {
        RecyclerView list = thingsTab();
        assertEquals(3, list.getAdapter().getItemCount()); // the group's header and its two things
        // Row 2 is the fan, the group's second thing.
        row(list, 2).findViewById(R.id.thing_up_on_open).performClick();
        assertEquals((Integer) 100, things.getItem("t2").getItemValue());
        screen.assertSent("setThing", "\"id\":\"t2\"", "\"value\":100");
    }

    @Test
    public void thingsTab_groupAllOnSendsSetGroupThingAndOpensEachThing() throws Exception {
        // Row 0 is the group header, which carries the all-on button.
        row(thingsTab(), 0).findViewById(R.id.thing_group_all_on).performClick();
        assertEquals((Integer) 100, things.getItem("t1").getItemValue());
        assertEquals((Integer) 100, things.getItem("t2").getItemValue());
        screen.assertSent("setGroupThing", "\"id\":\"m0\"", "\"state\":\"on\"");
        assertEquals(ZoneMode.on, screen.held().myThings.groups.get("m0").state); // the system keeps it
    }

    @Test
    public void myPlaceSummary_pinnedGroupIsShownAndSwitchedOffFromIt() throws Exception {
        // Pinning m0 is what puts it on the MyPlace summary.
        KoinJavaComponent.<SharedPreferencesStore>get(SharedPreferencesStore.class).toggleThingGroupPinned(screen.main, "m0");
        RecyclerView favourites = screen.show("FragmentThingsSummary", null, R.id.my_recycler_view);
        // The only favourite is the pinned group.
        assertEquals(1, favourites.getAdapter().getItemCount());
        row(favourites, 0).findViewById(R.id.thing_down_off_close).performClick();
        // Switching the group off from the summary sets the heater to 0.
        assertEquals((Integer) 0, things.getItem("t1").getItemValue());
        screen.assertSent("setGroupThing", "\"id\":\"m0\"", "\"state\":\"off\"");
    }

    @Test
    public void thingsTab_garagePushButtonOpensAClosedGarage() throws Exception {
        // Adds a garage door, g1, as the group's third thing, with value 0.
        screen.systemChanges("{'myThings':{'groups':{'m0':{'thingsOrder':['t1','t2','g1']}},"
                + "'things':{'g1':{'id':'g1','name':'Garage','buttonType':'upDown','channelDipState':10,'value':0}}}}");
        RecyclerView list = thingsTab();
        // The change reaches the list asynchronously, so the test waits for the header plus three
        // things.
        StartedApp.await(() -> list.getAdapter().getItemCount() == 4);
        row(list, 3).findViewById(R.id.garage_push_button_look).performClick();
        // The push button sends the garage with value 75.
        screen.assertSent("setThing", "\"id\":\"g1\"", "\"value\":75");
    }

    @Test
    public void renameList_stillShowsTheThingsAfterTheAppComesBack() throws Exception {
        RecyclerView list = screen.show("FragmentThingsRename", null, R.id.recycler_view_things_rename);
        screen.controller.pause().resume(); // the user switches apps briefly and returns
        StartedApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Heater", ((TextView) row(list, 0).findViewById(R.id.thing_name)).getText().toString());
    }

    @Test
    public void renameThing_savingANewNameAndANewGroupSendsThem() throws Exception {
        ((EditText) screen.show("FragmentThingsRenameSingleThing", "t2", R.id.editName)).setText("Ceiling fan");
        EditText group = screen.main.findViewById(R.id.editGroup);
        group.getOnFocusChangeListener().onFocusChange(group, true); // the new-group field takes focus
        group.setText("Patio");
        screen.main.findViewById(R.id.btnSave).performClick();
        assertEquals("Ceiling fan", things.getItem("t2").name);
        screen.assertSent("setThing", "\"id\":\"t2\"", "\"name\":\"Ceiling fan\"");
        screen.assertSent("setNewGroupThingName", "name=Patio");
        // Only the start of groupId is checked, since the new group's id is given by the system.
        screen.assertSent("setThingToGroupThing", "id=t2&groupId=m");
        MyThings held = screen.held().myThings;
        assertEquals("Ceiling fan", held.things.get("t2").name);
        // The new group comes second in groupsOrder, after m0.
        assertEquals("Patio", held.groups.get(held.groupsOrder.get(1)).name);
        assertEquals(List.of("t2"), held.groups.get(held.groupsOrder.get(1)).thingsOrder);
        // Moving the fan out leaves only the heater in m0.
        assertEquals(List.of("t1"), held.groups.get("m0").thingsOrder);
    }

    @Test
    public void renameSensor_savingANewNameSendsSetSensor() throws Exception {
        screen.systemChanges("{'mySensors':{'sensors':{'s1':{'id':'s1','name':'Hall'}},'sensorsOrder':['s1']}}");
        // The sensor arrives asynchronously, so the test waits until the thing store has it before
        // opening its rename screen.
        StartedApp.await(() -> MainScreenOnStandIn.store(m -> m.dataStorage.thingStore.getItem("s1")) != null);
        ((EditText) screen.show("FragmentThingsRenameSingleThing", "s1", R.id.editName)).setText("Hallway");
        screen.main.findViewById(R.id.btnSave).performClick();
        screen.assertSent("setSensor", "\"id\":\"s1\"", "\"name\":\"Hallway\"");
        assertEquals("Hallway", screen.held().mySensors.sensors.get("s1").name);
    }

    @Test
    public void thingsScenesTab_listsTheSystemsScenes() throws Exception {
        screen.systemChanges("{'myScenes':{'scenes':{'s10001':{'id':'s10001','name':'Evening'}},'scenesOrder':['s10001']}}");
        RecyclerView list = screen.show("FragmentThingsScenes", null, R.id.recycler_view_lights_scenes);
        // The scene's row is filled asynchronously, so the name is awaited rather than read once.
        StartedApp.await(() -> "Evening".equals(((TextView) row(list, 0).findViewById(R.id.light_scene_button_for_phone)).getText().toString()));
    }

    @Test
    public void thingsSetup_groupsScreen_plusAddsAGroupAndAnEditedNameIsSent() throws Exception {
        // Shows the setup menu and opens its groups screen.
        screen.show("FragmentThingsSetup", null, R.id.group_things_rename).performClick();
        MainScreenOnStandIn.idle();
        // The screen is laid out so that the rows exist before they are read.
        RecyclerView groups = MainScreenOnStandIn.layOut(screen.main.findViewById(R.id.my_things_recycler_view));
        assertEquals(2, groups.getAdapter().getItemCount()); // the group and the plus tile
        row(groups, 1).findViewById(R.id.thing_plus_image).performClick();
        // The plus tile adds a second group, named Group 2.
        screen.assertSent("setGroupThing", "\"name\":\"Group 2\"");
        EditText name = row(groups, 0).findViewById(R.id.thing_rename_edit);
        name.setText("Garden");
        // Only the IME Done action commits the edited name and sends it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.assertSent("setGroupThing", "\"id\":\"m0\"", "\"name\":\"Garden\"");
        MyThings held = screen.held().myThings;
        assertEquals("Garden", held.groups.get("m0").name);
        assertEquals("Group 2", held.groups.get(held.groupsOrder.get(1)).name);
    }
}
