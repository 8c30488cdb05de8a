/*
 * Callback that hands a nullable key string to its implementer for decryption.
 */
package com.briririo.blemodule.data.interf;

import androidx.annotation.Nullable;

/**
 * 解密数据回调
 *
 */
public interface IGuestDecryptData {
    void decrypt(@Nullable String key);
}
