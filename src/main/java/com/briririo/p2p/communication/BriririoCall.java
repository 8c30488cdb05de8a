/*
 * T names the reply bean, or RawCmdDataByteArray where the reply is handed over undecoded.
 */
package com.briririo.p2p.communication;

/** One camera command, ready to send; the reply comes to the callback. */
public interface BriririoCall<T> {
    void execute(BriririoCmdCallback<T> cb);

    void cancel();

    boolean isExecuted();

    boolean isCanceled();
}
