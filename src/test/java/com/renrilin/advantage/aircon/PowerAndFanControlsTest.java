/*
 * Robolectric tests give the power toggle and the fan-speed slider a real size, drive them with
 * touch events built by hand, and check the values their change listeners report, in order. Each
 * test lays its view out with laidOut, feeds events through touch, and collects every listener
 * callback into a list that is compared at the end.
 */
package com.renrilin.advantage.aircon;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aircon screen's power switch and fan-speed slider, built from the app's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyApp is not in the build yet
public class PowerAndFanControlsTest {

    /**
     * Adds the view to a FrameLayout so it has a parent, then measures it with EXACTLY specs and
     * lays it out at the origin. After this the view's width is the given width, so the x of a
     * touch falls at a known place along it.
     */
    private static <T extends View> T laidOut(T view, int width, int height) {
        new FrameLayout(view.getContext()).addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static void touch(View view, int action, float x) {
        // Down time, event time and meta state are all 0, and y is fixed at 10, so only x varies
        // between touches. The event goes straight to onTouchEvent, which skips any dispatch
        // through the parent.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void powerSwitchTogglesOnEachReleaseAndReportsIt() {
        ViewPowerToggleButton power = laidOut(
                new ViewPowerToggleButton(RuntimeEnvironment.getApplication()), 300, 80);
        List<Integer> states = new ArrayList<>();
        // The listener reads getState() inside the callback, so each entry is the state after that
        // change, not before it.
        power.setOnChangeListener(button -> states.add(button.getState()));
        touch(power, MotionEvent.ACTION_DOWN, 20);
        // Two full down/up pairs at the same x give two changes: state 1 after the first release
        // and 0 after the second.
        touch(power, MotionEvent.ACTION_UP, 20);
        touch(power, MotionEvent.ACTION_DOWN, 20);
        touch(power, MotionEvent.ACTION_UP, 20);
        assertEquals(List.of(1, 0), states); // on, then off
    }

    @Test
    public void fanSliderPicksTheNearestSpeedUnderTheFinger() {
        ViewFanSpeed fan = laidOut(new ViewFanSpeed(RuntimeEnvironment.getApplication()), 400, 60);
        fan.setLabels(new CharSequence[] {"low", "medium", "high", "auto"});
        List<Integer> picked = new ArrayList<>();
        fan.setOnChangeListener(picked::add);
        // On the 400 px slider with four labels, x 395 is expected to pick index 3, x 150 index 1
        // and x 12 index 0. The touch at x 5 adds nothing to the list.
        touch(fan, MotionEvent.ACTION_DOWN, 395);
        touch(fan, MotionEvent.ACTION_DOWN, 150);
        touch(fan, MotionEvent.ACTION_DOWN, 12);
        touch(fan, MotionEvent.ACTION_DOWN, 5); // left of the track: ignored
        assertEquals(List.of(3, 1, 0), picked);
    }
}
