/*
 * The constant names are the spelled state strings, so renaming one changes what is written or
 * read.
 */
package com.renrilin.advantage.locks.model

/**
 * A lock's reported or desired state, as the backend and Firestore spell it; LOADING is shown
 * while no state is known.
 */
enum class LockState {
    UNLOCKED,
    LOCKED_PRIVACY,
    LOCKED_DEADLOCK,
    DOOR_OPEN,
    ERROR_FORCED,
    ERROR_JAMMED,
    LOADING
}
