/*
 * Mutable holder for two nullable strings, ciphertext and tinyuid, readable through the public
 * fields or through getters and setters that store and return values unchanged.
 */
package com.briririo.smarthome.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GuestN1Resp {
    @Nullable
    public String ciphertext;
    @Nullable
    public String tinyuid;

    @Nullable
    public final String getCiphertext() {
        return this.ciphertext;
    }

    @Nullable
    public final String getTinyuid() {
        return this.tinyuid;
    }

    public final void setCiphertext(@Nullable String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public final void setTinyuid(@Nullable String tinyuid) {
        this.tinyuid = tinyuid;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Nulls print as the text null inside the quotes, e.g. ciphertext "ab" with no tinyuid
        // gives GuestN1Resp{ciphertext='ab', tinyuid='null'}.
        return "GuestN1Resp{ciphertext='" + this.ciphertext + "', tinyuid='" + this.tinyuid + "'}";
    }
}
