/*
 * Holds one compile-time boolean switch, set to false here.
 */
package com.renrilin.advantage;

public final class FeatureToggles {

    public static final boolean enabled = false;
}
