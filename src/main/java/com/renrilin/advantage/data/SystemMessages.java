package com.renrilin.advantage.data;

import app.annotations2.h_2;

/**
 * This holds string constants only. The private constructor means INSTANCE is the only object.
 */
public final class SystemMessages {
    @h_2
    public static final String WIFI_STATUS = "Wifi Status";
    @h_2
    public static final String WIFI_TIMEOUT = "Wifi Timeout";
    @h_2
    public static final String UART_FAIL = "Uart Fail";

    @h_2
    public static final SystemMessages INSTANCE = new SystemMessages();

    private SystemMessages() {}
}
