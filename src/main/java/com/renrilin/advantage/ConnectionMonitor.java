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

    default boolean isServiceInstalled() {
        return isAaServiceInstalled();
    }

    default boolean isConnected() {
        return isOnline();
    }
}
