package com.briririo.basic.encrypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lock-command encryption rules: AES-CBC, hex out; without padding the data is zero-filled to a block. */
public class AesCbcUtilTest {

    private final byte[] key = "0123456789abcdef".getBytes();
    private final byte[] iv = "fedcba9876543210".getBytes();

    @Test
    public void unpaddedDataIsZeroFilledToOneBlockAndDecryptsBack() {
        String enc = AesCbcUtil.encryptStrWithNoPadding(new byte[]{1, 2, 3, 4, 5, 6}, key, iv);
        assertEquals(32, enc.length());
        assertEquals("01020304050600000000000000000000", AesCbcUtil.decryptWithIVHexStr(enc, key, iv, false));
    }

    @Test
    public void paddedTextDecryptsToTheSameText() {
        String enc = AesCbcUtil.encryptWithIvHexStr("offline-key".getBytes(), key, iv, true);
        assertEquals("offline-key", AesCbcUtil.decrptStrWithPadding(enc, key, iv));
    }
}
