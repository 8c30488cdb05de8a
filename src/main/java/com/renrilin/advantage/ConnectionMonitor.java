/*
 * Names the device checks the screens ask about, with defaults that answer each alias from one of
 * the four abstract checks, so an implementation overrides only those four.
 */
package com.renrilin.advantage;

/**
 * What the screens ask about the device: the package checks, a demo build, and whether the last internet probe
 * succeeded. HardwareDetector implements it.
 */
public interface ConnectionMonitor {
    boolean isAaServiceInstalled();

    boolean isAaConfigInstalled();

    boolean isOnline();

    boolean isDemoBuildDetected();

    /** Scenes are timed and added on the wall tablet, where the service runs (MyLights Plus). */
    default boolean isLightsPlus() {
        return isAaServiceInstalled();
    }

    /** The dealer's configuration app is on the tablet too. */
    default boolean isLightsAdvanced() {
        return isAaConfigInstalled();
    }

    /**
     * Like isLightsPlus, this answers isAaServiceInstalled by default; isConnected below likewise
     * answers isOnline.
     */
    default boolean isServiceInstalled() {
        return isAaServiceInstalled();
    }

    default boolean isConnected() {
        return isOnline();
    }
}
