/*
 * Gives the closed and open states the lowercase JSON names Gson reads and writes, plus a numeric
 * code: 0 for close, 1 for open.
 */
package com.renrilin.advantage.libraryairconlightjson;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the possible open/close states.
 */
public enum OpenCloseState
{
    @SerializedName("close") close(0),
    @SerializedName("open") open(1);

    private final int value;

    OpenCloseState(int value) { this.value = value; }

    public int getValue() { return this.value; }
}
