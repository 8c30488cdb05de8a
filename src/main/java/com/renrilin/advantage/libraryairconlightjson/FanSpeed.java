package com.renrilin.advantage.libraryairconlightjson;

@SuppressWarnings("LightJsonDuplicates")
public enum FanSpeed {
    /**
     * getValue returns these codes: off is 0 and autoAA is 5, not ordinal().
     */
    @b7.c_2("off")      off(0),
    @b7.c_2("low")      low(1),
    @b7.c_2("medium")   medium(2),
    @b7.c_2("high")     high(3),
    @b7.c_2("auto")     auto(4),
    @b7.c_2("autoAA")   autoAA(5);

    private int value;

    FanSpeed(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
