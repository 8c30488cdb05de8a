package com.renrilin.advantage.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.HardwareDetector;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.MyLights;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;
import com.renrilin.advantage.myair5.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 26 on the wall tablet: the lights tab lists each group and its lights, and a tap on a light
 * switches it and sends setLight (to the control board, as the tablet sends its requests).
 */
@RunWith(RobolectricTestRunner.class)
public class LightsTabJobsTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    private List<String> requestsToBoard() {
        List<String> sent = new ArrayList<>();
        String action = IntentActions.instance.getMessageToCbAction();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) sent.add(i.getStringExtra(action));
        }
        return sent;
    }

    @Test
    public void tapOnALightInTheLightsTabSwitchesItAndSendsSetLight() {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.renrilin.advantage.aaservice";
        shadowOf(app.getPackageManager()).installPackage(service);
        KoinJavaComponent.<HardwareDetector>get(HardwareDetector.class).refresh(app);
        MasterStore master = MasterStore.getInstance();
        master.getMasterData().myLights = new Gson().fromJson(LightsListRulesTest.LIGHTS, MyLights.class);
        master.dataStorage.lightStore.setBlockLightUpdates(false);
        master.dataStorage.lightStore.updateLight(app, master.getMasterData());

        try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            ActivityMain main = controller.get();
            main.showFragment("FragmentLights", 0);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = main.findViewById(R.id.recycler_view_lights_group);
            int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
            list.measure(exactly, exactly);
            list.layout(0, 0, 1000, 1000);
            assertEquals(5, list.getAdapter().getItemCount());

            shadowOf(app).clearBroadcastIntents();
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.light_power).performClick();
            assertEquals(ToggleState.on, master.dataStorage.lightStore.getLight("l1").state);
            List<String> sent = requestsToBoard();
            assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.startsWith("setLight?json=")
                    && r.contains("\"id\":\"l1\"") && r.contains("\"state\":\"on\"")));
        }
    }
}
