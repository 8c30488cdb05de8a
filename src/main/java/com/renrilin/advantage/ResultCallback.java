/*
 * Listener receiving a success flag, result code and optional message, or a bare status code.
 */
package com.renrilin.advantage;

import androidx.annotation.Nullable;

@SuppressWarnings("unused")
public interface ResultCallback {

    void onResultReceived(
            boolean success,
            int result,
            @Nullable String optionalMessage
    );

    void onStatusChanged(int status);

}
