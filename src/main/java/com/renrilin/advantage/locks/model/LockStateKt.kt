/*
 * Turns a LockState into a short display label, and states without a dedicated label fall back to
 * toString(); JvmName fixes the Java-facing class name.
 */
@file:JvmName("LockStateKt")

package com.renrilin.advantage.locks.model

fun LockState.getFormattedString(): String =
    when (this) {
        LockState.DOOR_OPEN -> {
            "Opened"
        }
        LockState.ERROR_FORCED -> {
            "Forced"
        }
        LockState.ERROR_JAMMED -> {
            "Jammed"
        }
        LockState.LOCKED_PRIVACY -> {
            "Privacy Locked"
        }
        LockState.UNLOCKED -> {
            "Unlocked"
        }
        LockState.LOCKED_DEADLOCK -> {
            "Deadlocked"
        }
        else -> {
            this.toString()
        }
    }
