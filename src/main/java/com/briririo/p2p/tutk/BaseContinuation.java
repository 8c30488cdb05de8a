/*
 * Adapts Kotlin's Continuation for Java subclasses: each resumeWith call goes to either resume
 * with the success value or resumeWithException with the failure's throwable.
 */
package com.briririo.p2p.tutk;

import kotlin.Result;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public abstract class BaseContinuation<T> implements Continuation<T> {

    @Override
    public void resumeWith(@NotNull Object result) {
        // A successful Result arrives as the bare value, so anything that is not a Result.Failure,
        // including null, is cast to T unchecked and passed to resume.
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception == null) {
            resume((T) result);
        } else {
            resumeWithException(exception);
        }
    }

    public abstract void resume(T result);

    public abstract void resumeWithException(@NotNull Throwable exception);
}
