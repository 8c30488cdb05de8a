package com.renrilin.advantage.libraryairconlightjson;

/**
 * Codes 0 and 1, independent of ordinal().
 */
public enum OnOffState {
    @b7.c_2("off")      off(0),
    @b7.c_2("on")       on(1);

    private int value;

    OnOffState(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
