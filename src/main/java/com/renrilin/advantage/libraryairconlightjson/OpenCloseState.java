package com.renrilin.advantage.libraryairconlightjson;

/**
 * Represents the possible open/close states.
 */
public enum OpenCloseState
{
    /**
     * Each constant stores an explicit number, 0 for close and 1 for open, so getValue stays the
     * same if the constants are reordered.
     */
    @b7.c_2("close") close(0),
    @b7.c_2("open") open(1);

    private final int value;

    OpenCloseState(int value) { this.value = value; }

    public int getValue() { return this.value; }
}
