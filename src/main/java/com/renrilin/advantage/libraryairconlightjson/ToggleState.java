package com.renrilin.advantage.libraryairconlightjson;

@SuppressWarnings("LightJsonDuplicates")
public enum ToggleState {
    /**
     * Codes 0 and 1, the same as OnOffState.
     */
    @b7.c_2("off")      off(0),
    @b7.c_2("on")       on(1);

    private int value;
    ToggleState(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
