/*
 * Unchecked exception, so callers need not declare it; the message may be null.
 */
package com.renrilin.advantage.uart;

import androidx.annotation.Nullable;

public final class UartException extends RuntimeException {
    public UartException(@Nullable String message) {
        super(message);
    }
}
