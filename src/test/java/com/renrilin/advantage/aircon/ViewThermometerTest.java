/*
 * Robolectric tests size a set-temperature thermometer at 105 by 300 px, give it a listener that
 * allows every change, set a start value, and tap it at fixed heights. Every value the listener
 * reports goes into one shared list. The limits test builds two thermometers and expects that list
 * to stay empty.
 */
package com.renrilin.advantage.aircon;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The set-temperature thermometer, built from the app's resources: a tap raises or lowers by one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyApp is not in the build yet
public class ViewThermometerTest {
    /**
     * Shared by every thermometer built in one test, so it gathers their reports together in
     * order.
     */
    private final List<Float> changes = new ArrayList<>();

    private ViewThermometer thermometer(int temperature) {
        ViewThermometer view = new ViewThermometer(RuntimeEnvironment.getApplication());
        // The view is measured and laid out without a parent. At 300 px high, y 20 is near the
        // top, 150 in the middle and 290 near the bottom.
        view.measure(View.MeasureSpec.makeMeasureSpec(105, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), 300);
        view.setOnTemperatureChangeListener(new ViewThermometer.OnTemperatureChangeListener() {
            // Never busy or locked, and every value is allowed, so only the view's own limits can
            // stop a change.
            public boolean isBusy() { return false; }
            public void onTemperatureChanged(ViewThermometer t, float value) { changes.add(value); }
            public boolean isLocked() { return false; }
            public boolean isTemperatureAllowed(int value) { return true; }
        });
        // The start value does not appear in changes, as the assertions below show.
        view.setProgrammaticTemperature(false, temperature);
        return view;
    }

    /**
     * Down and up at the same y make one tap; x stays at 10.
     */
    private static void tap(View view, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void tapAboveRaisesBelowLowersMiddleDoesNothing() {
        ViewThermometer view = thermometer(24);
        tap(view, 20);
        tap(view, 150);
        tap(view, 290);
        tap(view, 290);
        // From 24: the top tap gives 25, the middle tap reports nothing, and the two bottom taps
        // give 24 and then 23.
        assertEquals(List.of(25f, 24f, 23f), changes);
    }

    @Test
    public void limitsHoldAt32And16() {
        tap(thermometer(32), 20);
        tap(thermometer(16), 290);
        // At 32 a tap above reports nothing, and at 16 a tap below reports nothing.
        assertEquals(List.of(), changes);
    }
}
