package com.renrilin.advantage;

/**
 * What the screens ask about the device: the package checks and whether the last internet probe
 * succeeded. HardwareDetector implements it.
 */
public interface ConnectionMonitor {
    boolean isAaServiceInstalled();

    boolean isAaConfigInstalled();

    boolean isOnline();

    default boolean isServiceInstalled() {
        return isAaServiceInstalled();
    }

    default boolean isConnected() {
        return isOnline();
    }
}
