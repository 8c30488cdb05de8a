/*
 * Thin wrappers over java.util.Base64. decode throws IllegalArgumentException on input that is not
 * valid Base64.
 */
package com.briririo.cipher;

import java.util.Base64;

/**
 * Base64 of byte arrays, standard alphabet, no line breaks.
 */
public class Base64Utils {
    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.getDecoder().decode(data);
    }
}
