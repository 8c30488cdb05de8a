package com.briririo.smarthome.data;

import app.annotations2.NonNull;
import app.annotations2.Nullable;

/**
 * Holds one nullable string. The setter stores it as given, with no check.
 */
public final class GuestN2Resp {
    @Nullable
    public String plaintext;

    @Nullable
    public final String getPlaintext() {
        return this.plaintext;
    }

    public final void setPlaintext(@Nullable String plaintext) {
        this.plaintext = plaintext;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "GuestN2Resp{plaintext='" + this.plaintext + "'}";
    }
}
