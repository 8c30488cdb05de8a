/*
 * Stand-in for Cloud Functions for Firebase (com.google.firebase:firebase-functions, not served):
 * each callable is dispatched to a handler registered in this process with setHandler; a callable
 * with no handler fails with NOT_FOUND. Only the members the app calls.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();
    private static final Map<String, Function<Object, Object>> handlers = new ConcurrentHashMap<>();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    /** A run or test stands in for the server side of callable {@code name}; null removes it. */
    public static void setHandler(String name, Function<Object, Object> handler) {
        if (handler == null) handlers.remove(name); else handlers.put(name, handler);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    public static class HttpsCallableReference {
        private final String name;

        HttpsCallableReference(String name) {
            this.name = name;
        }

        public Task<HttpsCallableResult> call() {
            return call(null);
        }

        public Task<HttpsCallableResult> call(Object data) {
            Function<Object, Object> handler = handlers.get(name);
            if (handler == null) {
                return Tasks.forException(new FirebaseFunctionsException("No function " + name, FirebaseFunctionsException.Code.NOT_FOUND));
            }
            try {
                // Runs the handler on the calling thread and returns an already finished task,
                // while Firebase sends the call over the network and its task completes later.
                return Tasks.forResult(new HttpsCallableResult(handler.apply(data)));
            } catch (RuntimeException e) {
                return Tasks.forException(new FirebaseFunctionsException(String.valueOf(e.getMessage()), FirebaseFunctionsException.Code.INTERNAL));
            }
        }
    }
}
