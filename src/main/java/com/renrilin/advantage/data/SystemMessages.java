/*
 * Three fixed status message strings (Wi-Fi status, Wi-Fi timeout and UART failure) held as
 * constants, with a private constructor and one shared INSTANCE.
 */
package com.renrilin.advantage.data;

import org.jetbrains.annotations.NotNull;

public final class SystemMessages {
    @NotNull
    public static final String WIFI_STATUS = "Wifi Status";
    @NotNull
    public static final String WIFI_TIMEOUT = "Wifi Timeout";
    @NotNull
    public static final String UART_FAIL = "Uart Fail";

    @NotNull
    public static final SystemMessages INSTANCE = new SystemMessages();

    private SystemMessages() {}
}
