/*
 * Mutable response to a command, holding the channel, command and child command type, a status and
 * the returned bytes.
 */
package com.briririo.p2p.tutk.command;

import org.jetbrains.annotations.Nullable;

public final class CommandResponseBean {

    @Nullable
    public Integer channelId;

    @Nullable
    public Integer commandType;

    @Nullable
    public Integer childCommandType;

    /**
     * Starts at -99 rather than the int default 0, so a status that was never set can be told
     * apart from one set to 0.
     */
    public int status = -99;

    /**
     * Stored and returned as the same array reference, not a copy, so changes to the array through
     * a getter caller affect this bean.
     */
    @Nullable
    public byte[] bufferData;

    @Nullable
    public final Integer getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(@Nullable Integer channelId) {
        this.channelId = channelId;
    }

    @Nullable
    public final Integer getCommandType() {
        return this.commandType;
    }

    public final void setCommandType(@Nullable Integer commandType) {
        this.commandType = commandType;
    }

    @Nullable
    public final Integer getChildCommandType() {
        return this.childCommandType;
    }

    public final void setChildCommandType(@Nullable Integer childCommandType) {
        this.childCommandType = childCommandType;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    public final byte[] getBufferData() {
        return this.bufferData;
    }

    public final void setBufferData(@Nullable byte[] bufferData) {
        this.bufferData = bufferData;
    }
}
