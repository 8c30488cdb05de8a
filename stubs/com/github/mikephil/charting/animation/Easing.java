// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.animation;

public class Easing {
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseOutBack = t -> {
        float s = 1.70158f;
        t--;
        return t * t * ((s + 1) * t + s) + 1;
    };
}
