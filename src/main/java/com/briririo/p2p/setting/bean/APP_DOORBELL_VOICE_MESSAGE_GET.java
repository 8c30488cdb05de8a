/*
 * Two-field reply of unsigned chars returned by queryReplyVoiceSwitchSettingStatus, both 0 until
 * decoded.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The doorbell's automatic voice replies: normal and refused reply types, 0 = off. */
public class APP_DOORBELL_VOICE_MESSAGE_GET {
    /**
     * Starts at 0, so an undecoded bean reads as replies off.
     */
    @_UnsignedChar
    public FWUnsignedChar norReplayType = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar refReplayType = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_DOORBELL_VOICE_MESSAGE_GET{" + "norReplayType=" + norReplayType.getValue() + ", " + "refReplayType=" + refReplayType.getValue() + "}";
    }
}
