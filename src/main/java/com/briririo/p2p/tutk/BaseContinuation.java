package com.briririo.p2p.tutk;

import kotlin.f1_2;
import kotlin.coroutines.Continuation;

import app.annotations2.h_2;

/**
 * Turns each resumeWith call into exactly one call: resume on success, or resumeWithException on
 * failure.
 */
public abstract class BaseContinuation<T> implements Continuation<T> {

    @Override
    public void resumeWith(@h_2 Object result) {
        Throwable exception = f1_2.e(result);
        if (exception == null) {
            // Unchecked cast. A result of the wrong type only fails later, where the value is used
            // as T.
            resume((T) result);
        } else {
            resumeWithException(exception);
        }
    }

    public abstract void resume(T result);

    public abstract void resumeWithException(@h_2 Throwable exception);
}
