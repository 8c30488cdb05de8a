/*
 * Mutable holder for one nullable plaintext string, exposed both as a public field and through a
 * getter and setter that store and return it unchanged.
 */
package com.briririo.smarthome.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
