/*
 * Holds one shared constant, DELAY, on a singleton that cannot otherwise be instantiated.
 */
package com.renrilin.advantage.uart;

import org.jetbrains.annotations.NotNull;

public final class UartConstants {

    public static final int DELAY = 30;

    @NotNull
    public static final UartConstants INSTANCE = new UartConstants();

    private UartConstants() {
    }
}
