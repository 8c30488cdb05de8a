package com.renrilin.advantage.libraryairconlightjson;

@SuppressWarnings("LightJsonDuplicates")
public enum AirconMode {
    /**
     * getValue returns these explicit codes, starting at 1, not ordinal().
     */
    @b7.c_2("cool")     cool(1),
    @b7.c_2("heat")     heat(2),
    @b7.c_2("vent")     vent(3),
    @b7.c_2("auto")     auto(4),
    @b7.c_2("dry")      dry(5),
    @b7.c_2("myauto")   myauto(6);

    private int value;

    AirconMode(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
