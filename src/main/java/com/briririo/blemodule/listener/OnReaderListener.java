/*
 * Reader callbacks: one for a completed data string, one for an error code with message.
 */
package com.briririo.blemodule.listener;

import androidx.annotation.NonNull;

/**
 * 数据Reader的数据监听
 *
 */
public interface OnReaderListener {
    void onDataComplete(@NonNull final String indata);

    void onDataError(final int errorCode, @NonNull final String message);
}
