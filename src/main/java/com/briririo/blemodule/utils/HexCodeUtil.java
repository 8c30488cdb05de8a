package com.briririo.blemodule.utils;

/**
 * Text to hex for the country-code commands.
 */
public class HexCodeUtil {

    /** Each character as its 2-byte code point, e.g. "AU" to "00410055". */
    public static String string2Unicode(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(String.format("%04x", (int) c));
        return sb.toString();
    }

    /** Each character as one hex byte. */
    public static String stringTo16(String s) {
        return BlueUtils.convertStringToHex(s);
    }
}
