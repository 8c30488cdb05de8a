package com.renrilin.advantage.lights;

import static com.renrilin.advantage.lights.MainScreenOnStandIn.idle;
import static com.renrilin.advantage.lights.MainScreenOnStandIn.row;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MyLights;
import com.renrilin.advantage.myair5.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Against the system stand-in: light alarms; from the setup menu (behind the activation gate) the wizard with rename and regroup, and managing groups. */
@RunWith(RobolectricTestRunner.class)
public class LightsSetupJobsTest {
    /**
     * Wraps the shared lights JSON in a system named Home that has lights.
     */
    private static final String SYSTEM = "{'system':{'name':'Home','hasLights':true},'myLights':" + LightsListRulesTest.LIGHTS + "}";
    private MainScreenOnStandIn screen;

    @After
    public void close() throws Exception {
        // screen is set by each test's first step, so every test must build one.
        screen.close();
    }

    /** The system chosen, its lights setup menu open, [button] tapped. */
    private void fromTheSetupMenu(String system, int button) throws Exception {
        screen = new MainScreenOnStandIn(system);
        // show() returns the view with the given id on the opened fragment, here the menu button,
        // which is then tapped.
        screen.show("FragmentLightsSetup", null, button).performClick();
        idle();
    }

    @Test
    public void lightsSetup_anExpiredActivationGatesTheWizard() throws Exception {
        // An aircon whose activation code has expired is inserted before the system entry. The
        // wizard button must then open the activation screen instead.
        fromTheSetupMenu(SYSTEM.replace("'system':{", "'aircons':{'ac1':{'info':{'uid':'u1','activationCodeStatus':'expired'}}},'system':{"), R.id.lights_wizard);
        assertNotNull(screen.main.getSupportFragmentManager().findFragmentByTag("FragmentActivation"));
    }

    /** The lights summary on the stand-in: a new alarm opened from its empty slot, with light l1 ticked. */
    private void newAlarmWithLightL1Ticked() throws Exception {
        screen = new MainScreenOnStandIn(SYSTEM);
        RecyclerView alarms = screen.show("FragmentLightsSummary", null, R.id.recycler_view_lights_alarms);
        row(alarms, 0).findViewById(R.id.light_scene_button).performClick(); // the empty slot: a new alarm
        // Idles the main looper for a second so the delayed work that opens the alarm editor runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView lights = MainScreenOnStandIn.layOut(screen.main.findViewById(R.id.recycler_view_in_scence_edit_lights_group));
        // Row 1 is Lounge (l1), because row 0 is its group Living.
        row(lights, 1).findViewById(R.id.light_power).performClick();
    }

    @Test
    public void lightAlarm_newAlarmWithALightTickedIsSentForEveryDayAtThePickedQuarterHour_theNextStartsWithNoneTicked() throws Exception {
        newAlarmWithLightL1Ticked();
        TimePicker start = screen.main.findViewById(R.id.tpStart);
        start.setCurrentHour(6);
        start.setCurrentMinute(2); // quarter hours: :30
        screen.main.findViewById(R.id.btnContinue).performClick();
        // startTime 390 is 6 × 60 + 30 minutes. activeDays 127 is 2^7 − 1, so all seven day bits
        // are set.
        screen.assertSent("setLightAlarm", "\"id\":\"t10001\"", "\"l1\"", "\"activeDays\":127", "\"startTime\":390");
        assertEquals(java.util.Set.of("l1"), screen.held().myLights.getAlarm("t10001").lights.keySet()); // the system keeps it
        RecyclerView alarms = screen.show("FragmentLightsSummary", null, R.id.recycler_view_lights_alarms);
        // The new alarm now fills row 0, so the next empty slot is row 1.
        row(alarms, 1).findViewById(R.id.light_scene_button).performClick(); // the next new alarm starts with none ticked
        idle();
        screen.main.findViewById(R.id.btnContinue).performClick();
        // Continuing with no light ticked shows a dialog saying no lights are controlled.
        assertEquals(screen.main.getString(R.string.noLightsControlledInAlarmString),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.renameDescription)).getText().toString());
    }

    @Test
    public void lightAlarm_theDaysTickedAreSent() throws Exception {
        newAlarmWithLightL1Ticked();
        screen.main.findViewById(R.id.btnMonday).performClick();
        screen.main.findViewById(R.id.btnFriday).performClick(); // Monday is bit 1, Friday bit 5
        screen.main.findViewById(R.id.btnContinue).performClick();
        // Bits 1 and 5 give 2 + 32 = 34.
        screen.assertSent("setLightAlarm", "\"id\":\"t10001\"", "\"activeDays\":34");
    }

    @Test
    public void lightsWizard_aFlickedLightOpensItsRenameScreen_savedWithANewNameAndGroup() throws Exception {
        fromTheSetupMenu(SYSTEM, R.id.lights_wizard);
        screen.systemChanges("{'myLights':{'system':{'lastUsedLightId':'l1','numberClicks':1}}}"); // the user flicks the lamp's switch
        // The rename screen opens asynchronously after the click report, so the test waits for its
        // name field.
        StartedApp.await(() -> screen.main.findViewById(R.id.editScene) != null);
        ((EditText) MainScreenOnStandIn.layOut(screen.main.findViewById(R.id.editScene))).setText("Reading lamp");
        // The group2 button puts the light into g1, as the setLightToGroup request shows.
        screen.main.findViewById(R.id.group2).performClick();
        screen.main.findViewById(R.id.btnSave).performClick();
        screen.assertSent("setLight", "\"id\":\"l1\"", "\"name\":\"Reading lamp\"");
        screen.assertSent("setLightToGroup", "id=l1&groupId=g1");
        MyLights held = screen.held().myLights;
        assertEquals("Reading lamp", held.lights.get("l1").name);
        // The moved light goes to the end of g1's order and leaves g0 with only l2.
        assertEquals(java.util.List.of("l3", "l1"), held.groups.get("g1").lightsOrder);
        assertEquals(java.util.List.of("l2"), held.groups.get("g0").lightsOrder);
    }

    @Test
    public void manageGroups_plusAddsAGroupAndAnEditedNameIsSent() throws Exception {
        fromTheSetupMenu(SYSTEM, R.id.group_rename);
        RecyclerView groups = MainScreenOnStandIn.layOut(screen.main.findViewById(R.id.my_recycler_view));
        assertEquals(3, groups.getAdapter().getItemCount()); // two groups and the plus tile
        // The plus tile creates a group named after its position: the third group is "Group 3".
        row(groups, 2).findViewById(R.id.light_plus_image).performClick();
        screen.assertSent("setLightGroup", "\"name\":\"Group 3\"");
        EditText name = row(groups, 1).findViewById(R.id.light_rename_edit);
        name.setText("Garden");
        // The name is sent only when the editor action DONE fires.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.assertSent("setLightGroup", "\"id\":\"g1\"", "\"name\":\"Garden\"");
        MyLights held = screen.held().myLights;
        assertEquals("Garden", held.groups.get("g1").name);
        // The new group's id is taken from the third slot of groupsOrder, which shows it was
        // appended after g0 and g1.
        assertEquals("Group 3", held.groups.get(held.groupsOrder.get(2)).name);
    }
}
