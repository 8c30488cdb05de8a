package com.renrilin.advantage.uart;

import org.jetbrains.annotations.NotNull;

public final class PercentCurve {
    @NotNull
    public static final PercentCurve INSTANCE = new PercentCurve();

    @NotNull
    private static final double[] LEVELS = new double[]{0, 0.1, 0.2, 0.3, 0.8, 1.6, 2.7, 4.3, 6.4, 9.1, 12.5, 16.6, 21.6, 27.5, 34.3, 42.2, 51.2, 61.4, 72.9, 85.7, 100.0};

    private PercentCurve() {
    }

    /**
     * @param value level from 0 to 100; every 5 selects the next table entry
     */
    public double toValue(int value) {
        // Integer division picks the entry: 53 gives index 10, so 12.5. Inputs of 105 or more push
        // the index past 20 and throw.
        return LEVELS[value / 5];
    }

    /**
     * @param percent 0 to 100
     */
    public int toLevel(double percent) {
        int best = 0;
        for (int i = 0, levelsLength = LEVELS.length; i < levelsLength; i++) {
            double level = LEVELS[i];
            // Exact match returns at once; otherwise the nearest table entry is chosen.
            if (percent == level) {
                return i * 5;
            }
            if (Math.abs(percent - level) < Math.abs(percent - LEVELS[best])) {
                best = i;
            }
        }

        return best * 5;
    }
}
