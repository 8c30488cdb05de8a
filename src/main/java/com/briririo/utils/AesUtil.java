/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using a 16-character string key
 * and an optional IV given as raw text or as hex. The public overloads check for null input and
 * pick the text form (Base64 via MyBase64, or uppercase hex) and the IV form, then call
 * encryptByte or decryptByte, which build a new key and cipher on each call. Failures are printed
 * and become a null return, except in the byte[] encrypt overload, which lets exceptions
 * propagate.
 */
package com.briririo.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加密解密
 */
public class AesUtil {
    /**
     * 加密算法
     */
    private static  final String ALGORITHM = "AES";
    /**
     * 算法具体内容 此处进行了PKCS5填充
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 解密,解密之前先判断key和数据是否为空
     * @param data
     * @param key
     * @param iv
     * @param ivIsHex   iv是否为16进制字符串
     * @return
     */
    private static String decrypt(byte[] data, String key,String iv,boolean ivIsHex) throws Exception
    {
        if(key!=null && data!=null)
        {
            // decryptByte returns null for a key that isn't 16 characters long, or when the cipher
            // fails, for example on a wrong key, bad padding or a wrong IV length.
            byte[] result = decryptByte(data,key,iv,ivIsHex);
            // Plaintext bytes are decoded with the platform default charset, the same one the
            // String encrypt overloads use in getBytes().
            return new String(result);
        }
        return null;
    }

    /**
     * 加密增强
     * @param data
     * @param key
     * @param iv    不使用IV时为null
     * @param base64    是否把加密的结果base64位编码
     * @param ivIsHex   iv是否为16进制字符串
     * @return
     */
    public static String encrypt(byte[] data,String key,String iv,boolean base64, boolean ivIsHex)throws Exception
    {
        if(key!=null && data!=null)
        {
            // Both branches encrypt the same bytes and differ only in the text form; for example,
            // bytes {0x0A, 0xFF} become "0AFF" in hex.
            if(base64)
            {
                return MyBase64.encode(encryptByte(data,key,iv,ivIsHex));
            }
            else
            {
                return byte2hex(encryptByte(data,key,iv,ivIsHex));
            }
        }
        return null;
    }

    public static String encryptWithIvHexStr(byte[] data,String key,String ivStr,boolean base64){
        if (key != null && data != null) {
            try {
                return encrypt(data,key,ivStr,base64,true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 解密增强
     * @param data
     * @param key
     * @param iv    不使用IV时为NULL
     * @param base64    是否以base64解码方式解码
     * @return
     */
    public static String decrypt(String data,String key,String iv,boolean base64)
    {
        if(key!=null && data!=null)
        {
            if(base64)
            {
                try {
                    // The IV is taken as raw text here (ivIsHex false); any exception from
                    // decoding or decryption is printed, and the method falls through to return
                    // null.
                    return decrypt(MyBase64.decode(data), key,iv,false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                try {
                    // hex2byte returns null for odd-length input, so the private decrypt gets null
                    // data and returns null; a non-hex character makes parseInt throw, which is
                    // caught below.
                    return decrypt(hex2byte(data), key, iv, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 加密，base64决定结果以BASE64还是16进制编码
     * @param data
     * @param key
     * @return
     */
    public static String encrypt(String data,String key,String iv,boolean base64)
    {
        if(key!=null && data!=null)
        {
            try {
                if (base64){
                    return encrypt(data.getBytes(), key,iv,true,false);
                }else{
                    return encrypt(data.getBytes(), key,iv,false,false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 加密，iv为16进制字符串，base64决定结果的编码方式
     * @param data
     * @param key
     * @return
     */
    public static String encryptWithIvHexStr(String data,String key,String iv, boolean base64)
    {
        if(key!=null && data!=null)
        {
            try {
                // The IV is decoded from hex first, so a 16-byte AES IV is passed as 32 hex
                // characters.
                return encrypt(data.getBytes(), key,iv,base64,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 字节数组转换成对应的字符串
     * @param b 字节数组
     * @return 16进制字符
     */
    private static String byte2hex(byte[] b)
    {
        String hs="";
        String stmp="";
        for (int n=0;n<b.length;n++)
        {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff"; single digits
            // are zero-padded, so 10 becomes "0a", and the result is uppercased at the end.
            stmp=(Integer.toHexString(b[n] & 0xFF));
            if (stmp.length()==1)
                hs=hs+"0"+stmp;
            else
                hs=hs+stmp;
        }
        return hs.toUpperCase();
    }

    /**
     * 解密
     * @param data
     * @return
     * @throws Exception
     */
    private static byte[] decryptByte(byte[] data, String key, String iv, boolean ivIsHex) throws Exception
    {
        if(key!=null && data!=null)
        {
            try{
                // The check counts characters, while the key bytes come from getBytes() in the
                // default charset; a 16-character ASCII key yields the 16 bytes that AES-128
                // needs.
                if(key.length()!=16)
                {
                    return null;
                }
                byte[] raw = key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                if(iv!=null)
                {
                    byte[] rawIv = iv.getBytes();
                    if(ivIsHex) {
                        rawIv = hex2byte(iv);
                    }

                    IvParameterSpec ivParameterSpec = new IvParameterSpec(rawIv);
                    // An IV must be 16 bytes for AES in CBC mode; any other length makes init
                    // throw, and the catch below returns null.
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
                }
                else
                {
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                }
                return cipher.doFinal(data);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * 解密，iv为16进制字符串
     * @param data
     * @return
     */
    public static String decryptWithIVHexStr(String data, String key, String ivStr, boolean base64) {
        if (key != null && data != null) {
            if (base64) {
                try {
                    return decrypt(MyBase64.decode(data), key, ivStr, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    return decrypt(hex2byte(data), key, ivStr, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 加密
     * @param data
     * @return
     * @throws Exception
     */
    private static byte[] encryptByte(byte[] data, String key, String iv, boolean ivIsHex) throws Exception
    {
        if(key==null || data==null)
        {
            return null;
        }
        // Same 16-character rule as decryptByte, but cipher exceptions are not caught here and go
        // to the caller.
        if(key.length()!=16)
        {
            return null;
        }
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if(iv!=null)
        {
            byte[] rawIv = iv.getBytes();
            if(ivIsHex) {
                // A hex IV replaces the raw-text bytes; for odd-length hex, hex2byte returns null
                // and the IvParameterSpec constructor then throws.
                rawIv = hex2byte(iv);
            }
            IvParameterSpec para = new IvParameterSpec(rawIv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, para);
        }
        else
        {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        }
        return cipher.doFinal(data);
    }

    /**将字符串转换成字节流，字符串长度不可为奇数
     *
     * @param hex
     * @return
     */
    private static byte[] hex2byte(String hex)
    {
        byte[] ret;
        if(hex==null)
            return null;

        int l = hex.length();
        if(l%2==1)
            return null;

        ret = new byte[l/2];
        for(int i=0;i!=ret.length;i++)
        {
            // Each pair of characters is parsed in base 16, so "0a1F" gives {10, 31}; values above
            // 127 wrap, so "FF" becomes -1.
            ret[i] = (byte)(Integer.parseInt(hex.substring(2*i, 2*i+2),16));
        }
        return ret;
    }
}
