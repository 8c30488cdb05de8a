package com.briririo.utils;

import java.nio.charset.StandardCharsets;

/**
 * Text to UTF-8 hex and back (Wi-Fi names in the hub commands).
 */
public class SBH {

    public static String string2HexUTF8(String s) {
        return HexUtil.encodeHexStr(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String hexUTF82String(String hex) {
        return new String(HexUtil.decodeHex(hex.toCharArray()), StandardCharsets.UTF_8);
    }
}
