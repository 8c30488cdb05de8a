/*
 * Reports a successful P2P connect together with the caller's business object, whose type T the
 * caller picks.
 */
package com.briririo.p2p.tutk.callback;

import com.briririo.p2p.tutk.connect.ConnectResponseBean;

/** The P2P connect result, handed back with the business object that connected. */
public interface ConnectCallback<T> {
    void onSuccess(T business, ConnectResponseBean connectResponseBean);
}
