/*
 * Immutable value holding the sender rid, the target tspId and the command text, all set once in
 * the constructor.
 */
package com.renrilin.advantage.appactions.model;

/**
 * One command for a wall tablet, sent by the one-shot endpoint as the remote command
 * "request?message" from the sender rid.
 */
public class OneShotRequest {
    public final String rid;
    public final String tspId;
    public final String command;

    public OneShotRequest(String rid, String tspId, String command) {
        this.rid = rid;
        this.tspId = tspId;
        this.command = command;
    }
}
