package com.briririo.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/** Timers of the camera library: one resettable one-shot timer, and repeating tasks. */
public final class TaskKit {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "TaskKit");
        thread.setDaemon(true);
        return thread;
    });
    private static ScheduledFuture<?> pending;

    private TaskKit() {
    }

    /** Runs the task once after the delay, in place of any timer still pending. */
    public static synchronized void schedule(Runnable task, long delayMillis) {
        reset();
        pending = EXECUTOR.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Cancels the pending one-shot timer, if any. */
    public static synchronized void reset() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    /** Runs the task every period, first after one period; cancel the returned future to stop it. */
    public static ScheduledFuture<?> scheduleAtFixedRate(Function0<?> task, long periodMillis) {
        return EXECUTOR.scheduleAtFixedRate(task::invoke, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    /** The same for a task that returns nothing. */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long periodMillis) {
        return EXECUTOR.scheduleAtFixedRate(task, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
    }
}
