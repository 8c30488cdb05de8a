package com.briririo.p2p.tutk.command;

import functions.TwoArgFunction;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import app.annotations2.i_2;

/**
 * Every field is a reference type and starts null, so a request holds only what the caller sets.
 */
public final class CommandRequestBean {

    @i_2
    public Integer channelId;

    @i_2
    public Integer commandType;

    @i_2
    public Integer gatewayCommandType;

    @i_2
    public byte[] sendBuffer;

    /**
     * The size is kept apart from sendBuffer, and nothing here checks it against the array length.
     */
    @i_2
    public Integer sendBufferSize;

    /**
     * block has the Java shape of a Kotlin suspend function: a response and a continuation go in,
     * and an Object comes out.
     */
    @i_2
    public TwoArgFunction<? super CommandResponseBean, ? super Continuation<? super Unit>, ?> block;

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
    public final Integer getGatewayCommandType() {
        return this.gatewayCommandType;
    }

    public final void setGatewayCommandType(@i_2 Integer gatewayCommandType) {
        this.gatewayCommandType = gatewayCommandType;
    }

    @i_2
    public final byte[] getSendBuffer() {
        return this.sendBuffer;
    }

    public final void setSendBuffer(@i_2 byte[] sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    @i_2
    public final Integer getSendBufferSize() {
        return this.sendBufferSize;
    }

    public final void setSendBufferSize(@i_2 Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    @i_2
    public final TwoArgFunction<CommandResponseBean, Continuation<? super Unit>, Object> getBlock() {
        // Unchecked cast that drops the stored wildcards, so callers can pass a
        // CommandResponseBean and a continuation directly.
        return (TwoArgFunction<CommandResponseBean, Continuation<? super Unit>, Object>) this.block;
    }

    public final void setBlock(@i_2 TwoArgFunction<? super CommandResponseBean, ? super Continuation<? super Unit>, ?> block) {
        this.block = block;
    }
}
