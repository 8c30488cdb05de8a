package com.briririo.basic.encrypt;

import com.briririo.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with raw key and IV bytes; results as hex. With padding: PKCS5; without: the data is
 * filled with zero bytes to a whole block.
 */
public class AesCbcUtil {

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv, boolean isPadding) throws Exception {
        Cipher cipher = Cipher.getInstance(isPadding ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        if (!isPadding && data.length % 16 != 0) {
            data = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
        }
        return cipher.doFinal(data);
    }

    public static String encryptWithIvHexStr(byte[] data, byte[] key, byte[] iv, boolean isPadding) {
        try {
            return HexUtil.encodeHexStr(run(Cipher.ENCRYPT_MODE, data, key, iv, isPadding));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptWithIvHexStr(String data, String key, String iv, boolean isPadding) {
        return encryptWithIvHexStr(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8),
                iv.getBytes(StandardCharsets.UTF_8), isPadding);
    }

    public static String encryptStrWithNoPadding(byte[] data, byte[] key, byte[] iv) {
        return encryptWithIvHexStr(data, key, iv, false);
    }

    /** Hex cipher text to the hex of its plain bytes. */
    public static String decryptWithIVHexStr(String hexData, byte[] key, byte[] iv, boolean isPadding) {
        try {
            return HexUtil.encodeHexStr(run(Cipher.DECRYPT_MODE, HexUtil.decodeHex(hexData.toCharArray()), key, iv, isPadding));
        } catch (Exception e) {
            return null;
        }
    }

    /** Hex cipher text (PKCS5) to its plain text. */
    public static String decrptStrWithPadding(String hexData, byte[] key, byte[] iv) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, HexUtil.decodeHex(hexData.toCharArray()), key, iv, true), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
