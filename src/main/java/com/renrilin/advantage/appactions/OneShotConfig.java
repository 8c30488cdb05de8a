package com.renrilin.advantage.appactions;

import androidx.annotation.NonNull;

public final class OneShotConfig {

    /**
     * Base address of the one-shot command endpoint (AirconService).
     */
    @NonNull static final String oneShotUrl = "https://oneshot.example";

}
