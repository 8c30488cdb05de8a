package com.briririo.utils;

import java.util.Base64;

/**
 * Base64 text of byte arrays, standard alphabet, no line breaks.
 */
public class MyBase64 {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64.getDecoder().decode(data);
    }
}
