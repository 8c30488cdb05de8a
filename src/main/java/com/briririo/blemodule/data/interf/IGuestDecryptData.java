package com.briririo.blemodule.data.interf;

import app.annotations2.Nullable;

/**
 * 解密数据回调
 *
 */
public interface IGuestDecryptData {
    /**
     * Receives the decrypted key text; the key may be null.
     */
    void decrypt(@Nullable String key);
}
