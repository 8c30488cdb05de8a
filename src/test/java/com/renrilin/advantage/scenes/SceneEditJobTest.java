package com.renrilin.advantage.scenes;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.data.Scene;
import com.renrilin.advantage.data.SceneStore;
import com.renrilin.advantage.data.ThingItem;
import com.renrilin.advantage.lights.MainScreenOnStandIn;
import com.renrilin.advantage.myair5.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Edit a scene on the tablet from the scenes tab: name, days and times; rows tick lights, things and monitors in or out, groups follow, the aircon row sets mode and zones; Save sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp")
public class SceneEditJobTest {
    /**
     * One group, g0, holds two lights: l1 is on at 80 and l2 is an off relay.
     */
    private static final String LIGHTS = "{'groups':{'g0':{'id':'g0','name':'Lounge','lightsOrder':['l1','l2']}},'groupsOrder':['g0'],"
            + "'lights':{'l1':{'id':'l1','name':'Lamp','state':'on','value':80},'l2':{'id':'l2','name':'Spot','state':'off','relay':true}}}";
    /**
     * The system's aircon runs in cool mode with zones z01 and z02 both open, so closing zone 2
     * later is a visible change.
     */
    private static final String AIRCON = "{'info':{'name':'Aircon','uid':'u1','state':'on','mode':'cool','fan':'low','setTemp':24,'myZone':0,'unitType':19},"
            + "'zones':{'z01':{'number':1,'name':'Living','state':'open','type':0,'value':50},'z02':{'number':2,'name':'Bed','state':'open','type':0,'value':50}}}";
    /**
     * The first %s adds extra scene fields after the name and must begin with a comma or be empty.
     * The second %s is the scene's aircon object. Only l1, on at 50, is in the scene, so l2 and
     * the group start out.
     */
    private static final String SCENE = "{'id':'s10001','name':'Evening'%s,'lights':{'l1':{'id':'l1','state':'on','value':50}},'aircons':{'ac1':%s}}";

    /**
     * Rebuilt by each test through editTheScene and closed in close().
     */
    private MainScreenOnStandIn screen;
    private SceneStore scenes;
    /**
     * The editor's list of light, group, thing, monitor and aircon rows.
     */
    private RecyclerView editor;

    /**
     * Same as the two-argument form, with no start or stop time stored in the scene.
     */
    private void editTheScene(String airconInScene) throws Exception {
        editTheScene(airconInScene, "");
    }

    private void editTheScene(String airconInScene, String sceneTimes) throws Exception {
        // The system also has a blind and a monitor, but they only appear in the editor once their
        // tabs are taken in.
        screen = new MainScreenOnStandIn("{'system':{'name':'Home','hasLights':true,'hasAircons':true,'hasThingsBOG':true},'myLights':" + LIGHTS
                + ",'myThings':{'groups':{'m0':{'id':'m0','name':'Blinds','thingsOrder':['t1']}},'groupsOrder':['m0'],"
                + "'things':{'t1':{'id':'t1','name':'Living','buttonType':'upDown','channelDipState':1,'value':0}}},"
                + "'myMonitors':{'monitors':{'n10001':{'id':'n10001','name':'Hot day','monitorEnabled':true}},'monitorsOrder':['n10001']}"
                + ",'aircons':{'ac1':" + AIRCON + "},'myScenes':{'scenes':{'s10001':" + String.format(SCENE, sceneTimes, airconInScene) + "},'scenesOrder':['s10001']}}");
        // The scene store is kept so tests can read enableInScene straight from the editor's
        // items.
        scenes = store(m -> m.dataStorage.sceneStore);
        RecyclerView list = screen.show("FragmentLightsScenes", null, R.id.recycler_view_lights_scenes);
        // Row 0 is the only scene, Evening, and its edit button opens the editor.
        MainScreenOnStandIn.row(list, 0).findViewById(R.id.button_edit_scene).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the editor fills its list after 10 ms
        // Read only after the idle, because the editor's list is filled by the delayed step.
        editor = screen.main.findViewById(R.id.recycler_view_in_scence_edit_lights_group);
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    private View row(String id) {
        // The position comes from itemsAndGroupsForScene because the editor lists the items in
        // that order.
        int position = scenes.itemsAndGroupsForScene.indexOf(scenes.getItemForSceneEdit(id));
        editor.scrollToPosition(position); // a row below the screen is laid out once scrolled to
        return MainScreenOnStandIn.row(editor, position);
    }

    @Test
    public void sceneEditor_lightTickedInTicksItsGroup_groupTickTakesAllOut_aircon_andSaveSendsTheScene() throws Exception {
        // Passing AIRCON as the scene's aircon means it starts with the system's own mode and
        // zones.
        editTheScene(AIRCON);
        ThingItem lamp = scenes.getItemForSceneEdit("l1");
        ThingItem spot = scenes.getItemForSceneEdit("l2");
        ThingItem group = scenes.getItemForSceneEdit("g0");
        assertTrue(lamp.enableInScene);
        assertFalse(spot.enableInScene);
        // The group stays out while only one of its two lights is in.
        assertFalse(group.enableInScene);

        // Ticking the spot makes both lights in, and the group is then ticked too.
        row("l2").findViewById(R.id.light_checkbox_image).performClick();
        assertTrue(spot.enableInScene);
        assertTrue(group.enableInScene);
        // Touching the ticked group takes every light in it out of the scene.
        row("g0").findViewById(R.id.dummy_touch_area).performClick();
        assertFalse(lamp.enableInScene);
        assertFalse(spot.enableInScene);
        // Ticking the lamp back in leaves l1 as the only light, which is what the saved scene is
        // checked for below.
        row("l1").findViewById(R.id.light_checkbox_image).performClick();

        row("ac1").findViewById(R.id.mode_heating).performClick();
        // Touching zone 2 closes it, because the scene copied it as open.
        row("ac1").findViewById(R.id.zone_2).findViewById(R.id.zoneButtonTouchArea).performClick();
        screen.main.findViewById(R.id.btnContinue).performClick();
        // Each fragment must appear in the sent setLightScene request, including the scene id, the
        // heat mode and the closed z02.
        screen.assertSent("setLightScene", "\"id\":\"s10001\"", "\"l1\"", "\"mode\":\"heat\"", "\"z02\":{\"number\":2,\"state\":\"close\"");
        Scene held = screen.held().myScenes.getScene("s10001"); // the system keeps the scene as saved
        assertEquals(java.util.Set.of("l1"), held.lights.keySet());
        assertEquals("heat", String.valueOf(held.aircons.get("ac1").info.mode));
    }

    @Test
    public void sceneEditor_anOffSceneSwitchedOnTakesTheSystemsZones() throws Exception {
        // The scene's aircon is off and has no zones or mode of its own.
        editTheScene("{'info':{'state':'off','uid':'u1','name':'Aircon'}}");
        // Zone 2 is already named Bed from the system's zones while the scene is still off.
        assertEquals("Bed", ((TextView) row("ac1").findViewById(R.id.zone_2).findViewById(R.id.zonenametxt)).getText().toString());
        View power = row("ac1").findViewById(R.id.airconOn);
        // The power control is pressed with a raw down and up touch, 50 ms apart, instead of
        // performClick.
        power.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        power.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        row("ac1").findViewById(R.id.zone_2).findViewById(R.id.zoneButtonTouchArea).performClick();
        screen.main.findViewById(R.id.btnContinue).performClick();
        // Switched on, the scene takes the system's cool mode as well as its zones.
        screen.assertSent("setLightScene", "\"id\":\"s10001\"", "\"state\":\"on\"", "\"mode\":\"cool\"", "\"z02\":{\"number\":2,\"state\":\"close\"");
    }

    @Test
    public void sceneEditor_nameDaysAndTimesAreSent_aStopNotAfterTheStartIsNextDay() throws Exception {
        editTheScene(AIRCON);
        ((EditText) screen.main.findViewById(R.id.ProgramNameEditView)).setText("Night");
        // Turns the timer on, which is sent as timerEnabled true.
        screen.main.findViewById(R.id.btnEnable).performClick();
        screen.main.findViewById(R.id.btnMonday).performClick();
        // Ticking Monday and Sunday gives 2 + 1 = 3 for activeDays.
        screen.main.findViewById(R.id.btnSunday).performClick(); // Sunday is bit 0, Monday bit 1
        // Opens the time picker dialog, which is then read from ShadowDialog.
        screen.main.findViewById(R.id.startStopTimeEditButtonTouchArea).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker start = picker.findViewById(R.id.tpSceneStart);
        TimePicker stop = picker.findViewById(R.id.tpAirconStop);
        start.setCurrentHour(22);
        start.setCurrentMinute(2); // the third quarter hour: :30
        stop.setCurrentHour(6);
        stop.setCurrentMinute(0);
        picker.findViewById(R.id.buttonOkSceneTimePicker).performClick();
        // A stop at 6:00 is not after a 22:30 start, so the stop is on the next day and the label
        // shows an asterisk.
        assertEquals("6:00 AM *", ((TextView) screen.main.findViewById(R.id.aircon_stop_time_value_text)).getText().toString());
        screen.main.findViewById(R.id.btnContinue).performClick();
        // Times are sent as minutes after midnight: 22 × 60 + 30 = 1350 for the start and 6 × 60 =
        // 360 for the stop.
        screen.assertSent("setLightScene", "\"name\":\"Night\"", "\"activeDays\":3", "\"startTime\":1350", "\"airconStopTime\":360", "\"timerEnabled\":true");
    }

    @Test
    public void sceneEditor_storedTimesShowTwoDigitMinutes() throws Exception {
        // Stored times are minutes after midnight: 545 = 9 × 60 + 5 and 605 = 10 × 60 + 5.
        editTheScene(AIRCON, ",'startTime':545,'airconStopTime':605,'timerEnabled':true");
        // The minutes are padded to two digits, so 5 minutes shows as 05.
        assertEquals("9:05 AM", ((TextView) screen.main.findViewById(R.id.scene_start_time_value_text)).getText().toString());
        assertEquals("10:05 AM", ((TextView) screen.main.findViewById(R.id.aircon_stop_time_value_text)).getText().toString());
    }

    @Test
    public void sceneEditor_placeAndMonitorTabsTakenIn_anOpenedBlindAndASwitchedOffMonitorAreSent() throws Exception {
        editTheScene(AIRCON);
        // Opens the dialog that picks which tabs' items the scene can hold.
        screen.main.findViewById(R.id.tabsSelectionEditButtonTouchArea).performClick();
        Dialog tabs = ShadowDialog.getLatestDialog();
        tabs.findViewById(R.id.myplaceCheckboxTouchAreaSceneTabsSelection).performClick();
        tabs.findViewById(R.id.monitorsCheckboxTouchAreaSceneTabsSelection).performClick();
        tabs.findViewById(R.id.buttonAddSceneTabsSelection).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the editor refills its list 10 ms after OK
        // Opening the blind sends it with value 100.
        row("t1").findViewById(R.id.thing_up_on_open).performClick();
        row("n10001").findViewById(R.id.item_checkbox_image).performClick();
        // The monitor is ticked into the scene first, then switched off inside it, which is sent
        // as monitorEnabled false.
        row("n10001").findViewById(R.id.btnDisable).performClick();
        screen.main.findViewById(R.id.btnContinue).performClick();
        screen.assertSent("setLightScene", "\"things\":{\"t1\":{", "\"value\":100", "\"monitors\":{\"n10001\":{", "\"monitorEnabled\":false");
    }
}
