package com.renrilin.advantage.appactions;

import androidx.annotation.NonNull;

public final class OneShotConfig {

    /**
     * This address is private, so no other class can read it.
     */
    @NonNull private static final String oneShotUrl = "https://oneshot.example";

}
