package com.renrilin.advantage.appactions;

import app.annotations2.NonNull;

public final class OneShotConfig {

    /**
     * This address is private, so no other class can read it.
     */
    @NonNull private static final String oneShotUrl = "https://oneshot.example";

}
