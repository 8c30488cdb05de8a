/*
 * Models one JSON response element that holds either a "success" object with a username or an
 * "error" object with type, address and description. Gson fills the two private nested blocks, and
 * the public getters flatten them so callers never touch the nested classes. Each getter returns
 * null when its block is absent, so a null username alone does not tell a success apart from an
 * error.
 */
package com.renrilin.advantage.thirdparty.hue;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class HueResponse {

    @SerializedName("success")
    @Nullable
    private SuccessDetails success;
    @SerializedName("error")
    @Nullable
    private ErrorDetails error;

    @Nullable
    public final String getUsername() {
        // Null when the response carried no success block, or when that block had no username.
        return this.success != null ? this.success.getUsername() : null;
    }

    @Nullable
    public final String getErrorAddress() {
        return this.error != null ? this.error.getAddress() : null;
    }

    @Nullable
    public final String getErrorDescription() {
        return this.error != null ? this.error.getDescription() : null;
    }

    @Nullable
    public final String getErrorType() {
        return this.error != null ? this.error.getType() : null;
    }

    private static final class SuccessDetails {
        @SerializedName("username")
        @Nullable
        private String username;

        /**
         * Public no-argument constructor lets Gson create the block before it sets the fields.
         */
        public SuccessDetails() {
        }

        @Nullable
        public final String getUsername() {
            return this.username;
        }
    }

    private static final class ErrorDetails {
        @SerializedName("type")
        @Nullable
        private String type;

        @SerializedName("address")
        @Nullable
        private String address;

        @SerializedName("description")
        @Nullable
        private String description;

        public ErrorDetails() {
        }

        @Nullable
        public final String getAddress() {
            return this.address;
        }

        @Nullable
        public final String getDescription() {
            return this.description;
        }

        @Nullable
        public final String getType() {
            return this.type;
        }
    }
}
