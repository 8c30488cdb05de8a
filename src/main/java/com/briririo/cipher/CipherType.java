/*
 * getType gives the name to pass to MessageDigest.getInstance; MD5 is the only constant.
 */
package com.briririo.cipher;

/**
 * Digest algorithm names for MessageDigest.getInstance.
 */
public enum CipherType {
    MD5("MD5");

    private final String type;

    CipherType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
