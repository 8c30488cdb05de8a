/*
 * Mutable description of one command request: the channel, two command type codes, a payload
 * buffer with its own size field, and a suspend-style block that consumes a CommandResponseBean.
 * All fields start null, and the accessors store and return them unchanged.
 */
package com.briririo.p2p.tutk.command;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public final class CommandRequestBean {

    @Nullable
    public Integer channelId;

    @Nullable
    public Integer commandType;

    @Nullable
    public Integer gatewayCommandType;

    /**
     * The buffer and sendBufferSize are set independently; nothing here checks that the size
     * matches the array length, so both must be set together.
     */
    @Nullable
    public byte[] sendBuffer;

    @Nullable
    public Integer sendBufferSize;

    /**
     * Matches how Kotlin compiles a suspend lambda taking a CommandResponseBean: the second
     * argument is the continuation, and the Object result may be a value or the coroutine
     * suspension marker.
     */
    @Nullable
    public Function2<? super CommandResponseBean, ? super Continuation<? super Unit>, ?> block;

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
    public final Integer getGatewayCommandType() {
        return this.gatewayCommandType;
    }

    public final void setGatewayCommandType(@Nullable Integer gatewayCommandType) {
        this.gatewayCommandType = gatewayCommandType;
    }

    @Nullable
    public final byte[] getSendBuffer() {
        return this.sendBuffer;
    }

    public final void setSendBuffer(@Nullable byte[] sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    @Nullable
    public final Integer getSendBufferSize() {
        return this.sendBufferSize;
    }

    public final void setSendBufferSize(@Nullable Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * The wildcard type is cast to a concrete one without a runtime check, because generics are
     * erased, so a wrongly typed block only fails when it is invoked.
     */
    @Nullable
    public final Function2<CommandResponseBean, Continuation<? super Unit>, Object> getBlock() {
        return (Function2<CommandResponseBean, Continuation<? super Unit>, Object>) this.block;
    }

    public final void setBlock(@Nullable Function2<? super CommandResponseBean, ? super Continuation<? super Unit>, ?> block) {
        this.block = block;
    }
}
