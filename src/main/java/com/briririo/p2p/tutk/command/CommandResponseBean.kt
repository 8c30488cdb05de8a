/*
 * Adds a success flag to command responses: any status of zero or above counts as success.
 */
package com.briririo.p2p.tutk.command

val CommandResponseBean.success: Boolean
    get() = status >= 0
