package com.briririo.blemodule.data.interf;

import app.annotations2.Nullable;

/**
 * Callback that sends the given key text; null is accepted.
 */
public interface ISendData {
    void send(@Nullable String key);
}
