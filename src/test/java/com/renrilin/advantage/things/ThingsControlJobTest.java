package com.renrilin.advantage.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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

/** Job 35: a thing (here a fan relay) is switched from the Things tab against the system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThingsControlJobTest {
    private static final String SYSTEM = "{'system':{'name':'Home'},'myThings':{'groups':{"
            + "'m0':{'id':'m0','name':'Outside','buttonType':'onOff','thingsOrder':['t1','t2']}},'groupsOrder':['m0'],'things':{"
            + "'t1':{'id':'t1','name':'Heater','buttonType':'onOff','channelDipState':8,'value':100},"
            + "'t2':{'id':'t2','name':'Fan','buttonType':'onOff','channelDipState':8,'value':0}}}}";

    @Test
    public void thingsTab_switchingAFanOnSendsSetThingAndShowsItOn() throws Exception {
        try (AirconSystemStandIn system = new AirconSystemStandIn(0, SYSTEM.replace('\'', '"'));
             ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            system.pointAppHere();
            ActivityMain main = controller.get();
            MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
            chosen.wifiIpAddress = "127.0.0.1";
            main.useDevice(chosen);
            main.showFragment("FragmentThings", 0);
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = main.findViewById(R.id.recycler_view_things_group);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            assertEquals(3, list.getAdapter().getItemCount()); // the group's header and its two things
            list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thing_up_on_open).performClick();

            assertEquals((Integer) 100, MasterStore.getInstance().dataStorage.thingStore.getItem("t2").getItemValue());
            boolean sent = false;
            for (int i = 0; i < 100 && !sent; i++) {
                Thread.sleep(50);
                sent = system.requests().stream().anyMatch(r -> r.startsWith("setThing?json=")
                        && r.contains("\"id\":\"t2\"") && r.contains("\"value\":100"));
            }
            assertTrue(system.requests().toString(), sent);
        }
    }
}
