package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrilin.advantage.aircon.ViewUserTouchArea;
import com.renrilin.advantage.myair5.R;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import standin.AirconSystemStandIn;

/**
 * On a phone of 360 by 740 dp the user picks the system and goes through the tabs by touch; on each screen
 * every control shows, has room, lies on the screen (or in a list that scrolls to it) and is the one a touch
 * on it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensWalkTest {
    /**
     * The system has lights, things, scenes and monitors, so every tab and sub-screen the walk
     * visits is drawn.
     */
    private static final String SYSTEM = ("{'system':{'name':'Home','mid':'a1b2c3','sysType':'MyAir5','myAppRev':'15.1530',"
            + "'hasAircons':true,'hasLights':true,'hasThings':true,'drawLightsTab':true,'drawThingsTab':true,'noOfAircons':1},"
            + "'aircons':{'ac1':{'info':{'name':'AIRCON','state':'off','mode':'cool','fan':'low','setTemp':24,'myZone':0,'noOfZones':2},"
            + "'zones':{'z01':{'name':'LIVING','state':'open','value':100,'number':1},'z02':{'name':'BED','state':'close','value':50,'number':2}}}},"
            + "'myLights':{'groups':{'g0':{'id':'g0','name':'Living','state':'off','lightsOrder':['l1','l2']}},'groupsOrder':['g0'],"
            + "'lights':{'l1':{'id':'l1','name':'Lounge','state':'off','value':60},'l2':{'id':'l2','name':'Fan','relay':true,'state':'off'}}},"
            + "'myThings':{'groups':{'m0':{'id':'m0','name':'Blinds','buttonType':'upDown','thingsOrder':['t1']}},'groupsOrder':['m0'],"
            + "'things':{'t1':{'id':'t1','name':'Living','buttonType':'upDown','channelDipState':1,'value':100}}},"
            + "'myScenes':{'scenes':{'s10001':{'id':'s10001','name':'Evening'}},'scenesOrder':['s10001']},"
            + "'myMonitors':{'monitors':{'n10001':{'id':'n10001','name':'Hot day','monitorEnabled':true}},'monitorsOrder':['n10001']}}")
            .replace('\'', '"');

    private ActivityMain main;

    @Test
    public void pickTheSystemThenEachTab_everyControlHasRoomOnTheScreenAndTakesItsTouch() throws Exception {
        try (AirconSystemStandIn system = new AirconSystemStandIn(0, SYSTEM)) {
            system.pointAppHere();
            try (ActivityController<ActivityMain> controller = StartedApp.start(false)) {
                main = controller.get();
                StartedApp.await(() -> root().findViewWithTag(1) != null);
                // Picking the system opens the things summary first.
                touch(root().findViewWithTag(1), "FragmentThingsSummary");
                // The tabs and the screens they open are matched by index. The last Aircon touch
                // comes back to FragmentAircon from the setup screen.
                int[] tabs = {R.id.things_groups, R.id.things_scenes, R.id.things_monitors, R.id.things_setup,
                        R.id.tab_lights, R.id.lights_setup, R.id.tab_myair, R.id.Zones, R.id.SetUp, R.id.Aircon};
                String[] screens = {"FragmentThings", "FragmentThingsScenes", "FragmentThingsMonitors", "FragmentThingsSetup",
                        "FragmentLights", "FragmentLightsSetup", "FragmentAircon", "FragmentZones", "FragmentAirconsSetup", "FragmentAircon"};
                for (int i = 0; i < tabs.length; i++) touch(root().findViewById(tabs[i]), screens[i]);
                // the power switch, drawn by the app itself, takes the whole touch and turns the aircon on
                touch(root().findViewById(R.id.airconOn), "FragmentAircon");
                StartedApp.await(() -> system.requests().stream().anyMatch(r -> r.startsWith("setAircon?") && r.contains("\"state\":\"on\"")));
            }
        }
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    /** Touches [view] at its centre as a finger would, waits for [screen] and checks its controls. */
    private void touch(View view, String screen) throws InterruptedException {
        // The target is checked before it is touched, so a hidden or covered control fails with
        // its name rather than as a screen that never opens.
        checkControl(view);
        RectF at = bounds(view);
        float x = at.centerX(), y = at.centerY();
        long now = SystemClock.uptimeMillis();
        // Dispatching from the decor view runs the same hit testing a finger goes through,
        // including any view laid on top. The up follows the down 50 ms later at the same point,
        // which makes a tap.
        root().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        StartedApp.await(() -> screen.equals(NetworkAwareActivity.Companion.getStatusText().get()));
        // The layout must settle after the screen change before sizes and positions are checked.
        StartedApp.await(() -> !root().isLayoutRequested());
        checkControls(root());
    }

    /**
     * An invisible or gone view is skipped along with everything inside it. Only clickable views
     * that have an id and are not empty labels are checked.
     */
    private void checkControls(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.isClickable() && view.getId() != View.NO_ID && !emptyLabel(view)) checkControl(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) checkControls(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A label that takes a tap but has no text yet (a program's name when none runs): nothing to show, so no room. */
    private static boolean emptyLabel(View view) {
        // Button extends TextView, so buttons are excluded here and are always checked.
        return view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() == 0;
    }

    /** A control has room, lies on the screen across and, unless a list scrolls to it, down, and a touch at its centre reaches it. */
    private void checkControl(View control) {
        // The name, such as airconOn on FragmentAircon, identifies the failing control in each
        // assert message.
        String name = control.getResources().getResourceEntryName(control.getId()) + " on " + NetworkAwareActivity.Companion.getStatusText().get();
        RectF at = bounds(control);
        View root = root();
        assertTrue(name + " has no room", control.getWidth() > 0 && control.getHeight() > 0);
        assertTrue(name + " lies off the screen", at.left >= 0 && at.right <= root.getWidth());
        boolean onScreen = at.top >= 0 && at.bottom <= root.getHeight();
        // Being below the screen is allowed only inside a scrolling container.
        assertTrue(name + " lies below the screen", onScreen || inScrollingList(control));
        // The touch is only checked when the centre is on the screen; a control scrolled off the
        // screen can't be reached there.
        View reached = reached(root, at.centerX(), at.centerY());
        // A clear touch area laid over a button's look takes its touches for it.
        if (onScreen && !(reached instanceof ViewUserTouchArea)) {
            assertTrue(name + " takes no touch", reached != null);
            // within accepts a hit on the control or on any child inside it; any other view there
            // is reported as covering it.
            assertEquals(name + " is covered", control, within(reached, control));
        }
    }

    /** Where [view] lies in the window, moved, scrolled and turned as its parents and it are drawn. */
    private static RectF bounds(View view) {
        // Starts from the view's own size and maps it outward one level at a time. Each level
        // applies its drawing matrix, then adds its left and top, then subtracts the parent's
        // scroll. For example, a child at left 10, in a parent at left 20 scrolled by 5, gives x =
        // 10 + 20 - 5 = 25. The loop stops at the decor view, whose parent is not a View.
        RectF at = new RectF(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            v.getMatrix().mapRect(at);
            at.offset(v.getLeft(), v.getTop());
            if (v.getParent() instanceof View) at.offset(-((View) v.getParent()).getScrollX(), -((View) v.getParent()).getScrollY());
        }
        return at;
    }

    /**
     * Any scrolling container in the ancestor chain counts, up to the window root.
     */
    private static boolean inScrollingList(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RecyclerView || parent instanceof AbsListView || parent instanceof ScrollView
                    || parent instanceof NestedScrollView) return true;
        }
        return false;
    }

    /** The topmost clickable view at (x, y), as a touch finds it. */
    private static View reached(View view, float x, float y) {
        // A view that is not visible, or that does not contain the point, hides its whole subtree
        // from the touch.
        if (view.getVisibility() != View.VISIBLE || !bounds(view).contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) children.add(((ViewGroup) view).getChildAt(i));
            // The sort is stable, so children with equal Z keep their order. Walking from the end
            // then tries the highest Z first, and among equal Z values the last-added child first.
            children.sort(Comparator.comparing(View::getZ)); // a raised child lies over the later ones, as touches find it
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = reached(children.get(i), x, y);
                if (child != null) return child;
            }
        }
        // When no child claims the point, the view itself is the target if it is clickable;
        // otherwise the search goes back up to its parent.
        return view.isClickable() ? view : null;
    }

    /** [control] when [reached] is it or lies inside it, else [reached]. */
    private static View within(View reached, View control) {
        // Walks from the reached view up through its parents, looking for the control.
        for (View v = reached; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) return control;
        }
        return reached;
    }
}
