package com.renrilin.advantage.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.ThingStore;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.AirconSystemStandIn;

/** Jobs 35-38: things and thing groups are switched and renamed from the Things screens and the MyPlace summary, against the system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThingsControlJobTest {
    private static final String SYSTEM = "{'system':{'name':'Home'},'myThings':{'groups':{"
            + "'m0':{'id':'m0','name':'Outside','buttonType':'onOff','thingsOrder':['t1','t2']}},'groupsOrder':['m0'],'things':{"
            + "'t1':{'id':'t1','name':'Heater','buttonType':'onOff','channelDipState':8,'value':100},"
            + "'t2':{'id':'t2','name':'Fan','buttonType':'onOff','channelDipState':8,'value':0}}}}";

    private AirconSystemStandIn system;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private ThingStore things;

    @Before
    public void chooseTheSystem() throws Exception {
        system = new AirconSystemStandIn(0, SYSTEM.replace('\'', '"'));
        system.pointAppHere();
        things = MasterStore.getInstance().dataStorage.thingStore;
        things.setBlockItemUpdates(null, false); // the store outlives a test
        things.updateItem(null, new MasterData(), false);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
        chosen.wifiIpAddress = "127.0.0.1";
        main.useDevice(chosen);
        if (!things.isGroupExpanded("m0")) things.toggleExpandedGroup("m0");
    }

    @After
    public void close() throws Exception {
        controller.close();
        system.close();
    }

    private RecyclerView thingsTab() {
        main.showFragment("FragmentThings", 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_things_group);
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
    public void thingsTab_switchingAFanOnSendsSetThingAndShowsItOn() throws Exception {
        RecyclerView list = thingsTab();
        assertEquals(3, list.getAdapter().getItemCount()); // the group's header and its two things
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thing_up_on_open).performClick();
        assertEquals((Integer) 100, things.getItem("t2").getItemValue());
        assertSent("setThing", "\"id\":\"t2\"", "\"value\":100");
    }

    @Test
    public void thingsTab_groupAllOnSendsSetGroupThingAndOpensEachThing() throws Exception {
        thingsTab().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thing_group_all_on).performClick();
        assertEquals((Integer) 100, things.getItem("t1").getItemValue());
        assertEquals((Integer) 100, things.getItem("t2").getItemValue());
        assertSent("setGroupThing", "\"id\":\"m0\"", "\"state\":\"on\"");
    }

    @Test
    public void myPlaceSummary_pinnedGroupIsShownAndSwitchedOffFromIt() throws Exception {
        KoinJavaComponent.<SharedPreferencesStore>get(SharedPreferencesStore.class).toggleThingGroupPinned(main, "m0");
        main.showFragment("FragmentThingsSummary", 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView favourites = main.findViewById(R.id.my_recycler_view);
        favourites.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        favourites.layout(0, 0, 1080, 1920);
        assertEquals(1, favourites.getAdapter().getItemCount());
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thing_down_off_close).performClick();
        assertEquals((Integer) 0, things.getItem("t1").getItemValue());
        assertSent("setGroupThing", "\"id\":\"m0\"", "\"state\":\"off\"");
    }

    @Test
    public void renameThing_savingANewNameSendsSetThingWithIt() throws Exception {
        main.showFragmentWithMessage("FragmentThingsRenameSingleThing", 0, "t2");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.editName)).setText("Ceiling fan");
        main.findViewById(R.id.btnSave).performClick();
        assertEquals("Ceiling fan", things.getItem("t2").name);
        assertSent("setThing", "\"id\":\"t2\"", "\"name\":\"Ceiling fan\"");
    }
}
