package com.renrilin.advantage.things;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.ThingStore;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.lights.MainScreenOnStandIn;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/** Jobs 35-38: things and thing groups are switched and renamed from the Things screens, the MyPlace summary and the setup menu, against the system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThingsControlJobTest {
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
        row(list, 2).findViewById(R.id.thing_up_on_open).performClick();
        assertEquals((Integer) 100, things.getItem("t2").getItemValue());
        screen.assertSent("setThing", "\"id\":\"t2\"", "\"value\":100");
    }

    @Test
    public void thingsTab_groupAllOnSendsSetGroupThingAndOpensEachThing() throws Exception {
        row(thingsTab(), 0).findViewById(R.id.thing_group_all_on).performClick();
        assertEquals((Integer) 100, things.getItem("t1").getItemValue());
        assertEquals((Integer) 100, things.getItem("t2").getItemValue());
        screen.assertSent("setGroupThing", "\"id\":\"m0\"", "\"state\":\"on\"");
    }

    @Test
    public void myPlaceSummary_pinnedGroupIsShownAndSwitchedOffFromIt() throws Exception {
        KoinJavaComponent.<SharedPreferencesStore>get(SharedPreferencesStore.class).toggleThingGroupPinned(screen.main, "m0");
        RecyclerView favourites = screen.show("FragmentThingsSummary", null, R.id.my_recycler_view);
        assertEquals(1, favourites.getAdapter().getItemCount());
        row(favourites, 0).findViewById(R.id.thing_down_off_close).performClick();
        assertEquals((Integer) 0, things.getItem("t1").getItemValue());
        screen.assertSent("setGroupThing", "\"id\":\"m0\"", "\"state\":\"off\"");
    }

    @Test
    public void renameThing_savingANewNameSendsSetThingWithIt() throws Exception {
        ((EditText) screen.show("FragmentThingsRenameSingleThing", "t2", R.id.editName)).setText("Ceiling fan");
        screen.main.findViewById(R.id.btnSave).performClick();
        assertEquals("Ceiling fan", things.getItem("t2").name);
        screen.assertSent("setThing", "\"id\":\"t2\"", "\"name\":\"Ceiling fan\"");
    }

    @Test
    public void thingsSetup_groupsScreen_plusAddsAGroupAndAnEditedNameIsSent() throws Exception {
        screen.show("FragmentThingsSetup", null, R.id.group_things_rename).performClick();
        MainScreenOnStandIn.idle();
        RecyclerView groups = MainScreenOnStandIn.layOut(screen.main.findViewById(R.id.my_things_recycler_view));
        assertEquals(2, groups.getAdapter().getItemCount()); // the group and the plus tile
        row(groups, 1).findViewById(R.id.thing_plus_image).performClick();
        screen.assertSent("setGroupThing", "\"name\":\"Group 2\"");
        EditText name = row(groups, 0).findViewById(R.id.thing_rename_edit);
        name.setText("Garden");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.assertSent("setGroupThing", "\"id\":\"m0\"", "\"name\":\"Garden\"");
    }
}
