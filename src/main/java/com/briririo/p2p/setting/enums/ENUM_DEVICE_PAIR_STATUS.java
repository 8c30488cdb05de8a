/*
 * Names the two pairing modes of the AI box.
 */
package com.briririo.p2p.setting.enums;

/** The AI box's pairing mode: closed or open. */
public enum ENUM_DEVICE_PAIR_STATUS {
    PAIR_STOP(0),
    PAIR_START(1);

    /**
     * The numeric code: PAIR_STOP 0, PAIR_START 1.
     */
    public final int status;

    ENUM_DEVICE_PAIR_STATUS(int status) {
        this.status = status;
    }
}
