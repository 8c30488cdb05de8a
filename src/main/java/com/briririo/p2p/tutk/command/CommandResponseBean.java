package com.briririo.p2p.tutk.command;

import app.annotations2.i_2;

/**
 * Carries channel and command types like the request, plus a child command type, a status and a
 * payload.
 */
public final class CommandResponseBean {

    @i_2
    public Integer channelId;

    @i_2
    public Integer commandType;

    @i_2
    public Integer childCommandType;

    /**
     * status starts at -99 rather than 0, so a response whose status was never set is not read as
     * status 0.
     */
    public int status = -99;

    @i_2
    public byte[] bufferData;

    @i_2
    public final Integer getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(@i_2 Integer channelId) {
        this.channelId = channelId;
    }

    @i_2
    public final Integer getCommandType() {
        return this.commandType;
    }

    public final void setCommandType(@i_2 Integer commandType) {
        this.commandType = commandType;
    }

    @i_2
    public final Integer getChildCommandType() {
        return this.childCommandType;
    }

    public final void setChildCommandType(@i_2 Integer childCommandType) {
        this.childCommandType = childCommandType;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    @i_2
    public final byte[] getBufferData() {
        return this.bufferData;
    }

    public final void setBufferData(@i_2 byte[] bufferData) {
        this.bufferData = bufferData;
    }
}
