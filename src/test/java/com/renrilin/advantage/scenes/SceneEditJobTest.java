package com.renrilin.advantage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MyLights;
import com.renrilin.advantage.data.Scene;
import com.renrilin.advantage.data.SceneStore;
import com.renrilin.advantage.data.ThingItem;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState;
import com.renrilin.advantage.myair5.R;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 28, edit a scene: the editor's rows tick lights in or out of the scene, groups follow, the aircon row sets mode and zones. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditJobTest {
    private static final String LIGHTS = "{'groups':{'g0':{'id':'g0','name':'Lounge','lightsOrder':['l1','l2']}},'groupsOrder':['g0'],"
            + "'lights':{'l1':{'id':'l1','name':'Lamp','state':'on','value':80},'l2':{'id':'l2','name':'Spot','state':'off','relay':true}}}";
    private static final String AIRCON = "{'info':{'name':'Aircon','uid':'u1','state':'on','mode':'cool','fan':'low','setTemp':24,'myZone':0,'unitType':19},"
            + "'zones':{'z01':{'number':1,'name':'Living','state':'open','type':0,'value':50},'z02':{'number':2,'name':'Bed','state':'open','type':0,'value':50}}}";
    private static final String SCENE = "{'id':'s10001','name':'Evening','lights':{'l1':{'id':'l1','state':'on','value':50}},"
            + "'aircons':{'ac1':" + AIRCON + "}}";

    private SceneStore sceneStore;
    private RecyclerView list;

    @Before
    public void openTheEditorOnAScene() {
        Gson gson = new Gson();
        MasterStore master = MasterStore.getInstance();
        master.masterData.myLights = gson.fromJson(LIGHTS, MyLights.class);
        master.masterData.aircons = new TreeMap<>();
        master.masterData.aircons.put("ac1", gson.fromJson(AIRCON, AirconData.class));
        sceneStore = master.dataStorage.sceneStore;
        sceneStore.editSceneData = gson.fromJson(SCENE, Scene.class);
        sceneStore.myLightsSelected = true;
        sceneStore.myAirSelected = true;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 4);
        list.setLayoutManager(grid);
        SceneEditAdapter2 adapter = new SceneEditAdapter2(grid, sceneStore.itemsAndGroupsForScene);
        list.setAdapter(adapter);
        adapter.registerStoreListener();
        activity.setContentView(list);
        sceneStore.initStoreItemsAndGroupsForScene(true, true);
        layOut();
    }

    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private View row(String id) {
        int position = sceneStore.itemsAndGroupsForScene.indexOf(sceneStore.getItemForSceneEdit(id));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void lightTickedIntoTheSceneTicksItsGroupAndTheGroupTickTakesAllOut() {
        ThingItem lamp = sceneStore.getItemForSceneEdit("l1");
        ThingItem spot = sceneStore.getItemForSceneEdit("l2");
        ThingItem group = sceneStore.getItemForSceneEdit("g0");
        assertTrue(lamp.enableInScene);
        assertFalse(spot.enableInScene);
        assertFalse(group.enableInScene);

        row("l2").findViewById(R.id.light_checkbox_image).performClick();
        assertTrue(spot.enableInScene);
        assertTrue(group.enableInScene);

        layOut();
        row("g0").findViewById(R.id.dummy_touch_area).performClick();
        assertFalse(group.enableInScene);
        assertFalse(lamp.enableInScene);
        assertFalse(spot.enableInScene);
    }

    @Test
    public void airconRowSetsTheScenesModeAndClosesAZone() {
        ThingItem aircon = sceneStore.getItemForSceneEdit("ac1");
        View airconRow = row("ac1");
        airconRow.findViewById(R.id.mode_heating).performClick();
        assertEquals(AirconMode.heat, aircon.aircon.info.mode);

        airconRow.findViewById(R.id.zone_2).findViewById(R.id.zoneButtonTouchArea).performClick();
        assertEquals(OpenCloseState.close, aircon.aircon.zones.get("z02").state);
        assertEquals(OpenCloseState.open, aircon.aircon.zones.get("z01").state);
    }
}
