/*
 * onFailure receives an int status, not an exception or a message.
 */
package com.briririo.p2p.communication;

/** The decoded reply of a camera command, or the failing status. */
public interface BriririoCmdCallback<T> {
    void onResponse(T response);

    void onFailure(int errorCode);
}
