/*
 * Computes MD5 digests of a file read in chunks of up to 100 KiB, of a string, or of a byte array,
 * returned as 32 lowercase hex characters, plus a raw 16-byte form. Failures return null, except
 * in the string overload, which hands back its input.
 */
package com.briririo.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String getMD5(InputStream is, int fileSize)
    {
        // A size of zero, as from an empty file, returns null instead of the digest of empty
        // input.
        if (is == null || fileSize <= 0)
        {
            return null;
        }
        try
        {
            MessageDigest digest = MessageDigest.getInstance(CipherType.MD5.getType());
            StringBuilder md5str = new StringBuilder(32);
            byte[] buffer = new byte[fileSize];
            int digestInt;
            // Reads until -1, so the whole stream is hashed whatever the buffer size.
            while ((digestInt = is.read(buffer)) != -1)
            {
                digest.update(buffer, 0, digestInt);
            }
            byte[] digestBytes = digest.digest();
            for (int i = 0; i < digestBytes.length; i++)
            {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading
                // zero: byte 0x0a gives 266, then "10a", then "0a".
                md5str.append(Integer.toString((digestBytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            return md5str.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getMD5(File file)
    {
        return getMD5(file, 1024 * 100);
    }

    private static String getMD5(File file, int fileSize)
    {
        if (file == null || fileSize <= 0 || !file.exists())
        {
            return null;
        }
        FileInputStream in = null;
        String md5Str;
        try
        {
            in = new FileInputStream(file);
            // The buffer is the smaller of 102400 and the file length, so a 3000-byte file is read
            // in a single 3000-byte chunk.
            md5Str = getMD5(in, (int) (fileSize > file.length() ? file.length() : fileSize));
            in.close();
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                // This close covers the exception path; on an already-closed FileInputStream it
                // has no effect.
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        return md5Str;
    }

    public static String getMD5(String pwd)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // charset.
            md.update(pwd.getBytes());
            byte[] digest = md.digest();
            char[] data = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; ++i)
            {
                byte digestByte = digest[i];
                // The byte is widened with sign extension, and the mask keeps only its high four
                // bits: 0xF3 (-13) gives index 15, which is 'F'.
                data[k++] = HEX_DIGITS[digestByte >>> 4 & 0x0F];
                data[k++] = HEX_DIGITS[digestByte & 0x0F];
            }
            pwd = new String(data);
            pwd = pwd.toLowerCase();
        }
        catch (Exception e)
        {
            // On failure the input text is returned unchanged.
            return pwd;
        }
        return pwd;
    }

    public static String getMessageDigest(byte[] buffer)
    {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
                'f'};
        try
        {
            MessageDigest mdTemp = MessageDigest.getInstance(CipherType.MD5.getType());
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++)
            {
                byte digestByte = md[i];
                str[k++] = hexDigits[digestByte >>> 4 & 0xf];
                str[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(str);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] getRawDigest(byte[] buffer)
    {
        try
        {
            MessageDigest mdTemp = MessageDigest.getInstance(CipherType.MD5.getType());
            mdTemp.update(buffer);
            return mdTemp.digest();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
