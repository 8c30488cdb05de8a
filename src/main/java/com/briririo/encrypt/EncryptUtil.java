/*
 * Hands keys, IVs and lock command strings produced by native code to Java callers, along with
 * AES-CBC encryption helpers. Every getter passes its Context straight to a static native method
 * and returns that String unchanged. The static block loads the native library when the class is
 * first initialised. If loading fails, only a message is printed, and the first native call then
 * throws UnsatisfiedLinkError. Instance methods keep no state, so the singleton only gives callers
 * one shared object.
 */
package com.briririo.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.briririo.basic.encrypt.AesCbcUtil;
import com.vise.log.ViseLog;

public class EncryptUtil {

    public static volatile EncryptUtil singleton;

    /**
     * Double-checked locking: the volatile field makes the finished object visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating an instance.
     */
    public static EncryptUtil getInstance() {
        if (singleton == null) {
            synchronized (EncryptUtil.class) {
                if (singleton == null) {
                    singleton = new EncryptUtil();
                }
            }
        }
        return singleton;
    }

    public static String getVersion() {
        return n_getVersion();
    }

    public static String getTTKey(Context context) {
        return n_getTTKey(context);
    }

    public String getCommonKey(Context context) {
        return n_getCommonKey(context);
    }

    public String getAegisDeleteFbIdCommand(Context context) {
        return n_getAegisDeleteFbIdCommand(context);
    }

    public String getAegisAddFbIdCommand(Context context) {
        return n_getAegisAddFbIdCommand(context);
    }

    public String getAegisEditFbIdCommand(Context context) {
        return n_getAegisEditFbIdCommand(context);
    }

    public String getAegisFbBindCommand(Context context) {
        return n_getAegisFbBindCommand(context);
    }

    public String getAegisFbUnBindCommand(Context context) {
        return n_getAegisFbUnBindCommand(context);
    }

    public String getAegisRemoteUnLockCommand(Context context) {
        return n_getAegisRemoteUnLockCommand(context);
    }

    public String getAegisRemoteLockTemporaryCommand(Context context) {
        return n_getAegisRemoteLockTemporaryCommand(context);
    }

    public String getAegisRemoteUnLockTemporaryCommand(Context context) {
        return n_getAegisRemoteUnLockTemporaryCommand(context);
    }
    /**
     * Forwards to n_getAegisLocalUnLockCommand; the native name has no "Owner", so search by that
     * name when tracing this call.
     */
    public String getAegisOwnerLocalUnLockCommand(Context context) {
        return n_getAegisLocalUnLockCommand(context);
    }
    public String getAegisFirmwareUpdateCommand(Context context) {
        return n_getAegisFirmwareUpdateCommand(context);
    }
    /**
     * Forwards to n_getAegisGuestUnLockCommand, whose name lacks "Local".
     */
    public String getAegisGuestLocalUnLockCommand(Context context) {
        return n_getAegisGuestUnLockCommand(context);
    }

    public String getAegisLocalLockCommand(Context context) {
        return n_getAegisLocalLockCommand(context);
    }

    public String getAegisDisableAutoLockCommand(Context context) {
        return n_getAegisDisableAutoLockCommand(context);
    }
    public String getAegisEnableAutoLockCommand(Context context) {
        return n_getAegisEnableAutoLockCommand(context);
    }
    public String getAegisHitThresholdCommand(Context context) {
        return n_getAegisHitThresholdCommand(context);
    }
    public String getAegisTestMotorCommand(Context context) {
        return n_getAegisTestMotorCommand(context);
    }
    public String getAegisLogsCommand(Context context) {
        return n_getAegisLogsCommand(context);
    }
    public String getAegisDeleteLogsCommand(Context context) {
        return n_getAegisDeleteLogsCommand(context);
    }
    public String getAegisUnPairGatewayCommand(Context context) {
        return n_getAegisUnPairGatewayCommand(context);
    }
    /**
     * Null or empty data returns null before any native call, so no key is fetched. Otherwise the
     * common key and IV are read from native code on every call and passed with padding set to
     * true.
     */
    public String encryptDefault(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return AesCbcUtil.encryptWithIvHexStr(data, n_getCommonKey(context), n_getCommonKeyIV(context), true);
    }

    /**
     *
     * @param data      待加密内容
     * @param key       加密key
     * @param iv        加密IV
     * @param isPadding 是否填充
     */
    public String encryptWithIvHexStr(byte[] data,byte[] key,byte[] iv,boolean isPadding){
        // Passes all four arguments unchanged to the byte-array overload. Unlike encryptDefault,
        // it makes no empty check and fetches no native key.
        return AesCbcUtil.encryptWithIvHexStr(data, key, iv, isPadding);
    }

    public String getCommonKeyIV(Context context) {
        return n_getCommonKeyIV(context);
    }

    /**
     * Pairs with getAegisLockKeyIV below; the key comes from n_getAegisLockKeyCommand despite the
     * "Command" suffix.
     */
    public String getAegisLockKey(Context context) {
        return n_getAegisLockKeyCommand(context);
    }
    public String getAegisLockKeyIV(Context context) {
        return n_getAegisLockKeyIV(context);
    }

    public String getAegisSessionKeyPadding(Context context) {
        return n_getAegisSessionKeyPaddingCommand(context);
    }

    /**
     * Bound through JNI to functions in the library loaded by the static block. All are static, so
     * they can be called without the singleton.
     */
    public static native String n_getVersion();

    public static native String n_getTTKey(Context context);

    public static native String n_getCommonKey(Context context);

    public static native String n_getCommonKeyIV(Context context);

    public static native String n_getAegisDeleteFbIdCommand(Context context);

    public static native String n_getAegisAddFbIdCommand(Context context);

    public static native String n_getAegisEditFbIdCommand(Context context);

    public static native String n_getAegisFbBindCommand(Context context);

    public static native String n_getAegisFbUnBindCommand(Context context);

    public static native String n_getAegisRemoteUnLockCommand(Context context);
    public static native String n_getAegisRemoteLockTemporaryCommand(Context context);
    public static native String n_getAegisRemoteUnLockTemporaryCommand(Context context);
    public static native String n_getAegisLocalUnLockCommand(Context context);
    public static native String n_getAegisFirmwareUpdateCommand(Context context);
    public static native String n_getAegisGuestUnLockCommand(Context context);
    public static native String n_getAegisLocalLockCommand(Context context);
    public static native String n_getAegisDisableAutoLockCommand(Context context);
    public static native String n_getAegisEnableAutoLockCommand(Context context);
    public static native String n_getAegisHitThresholdCommand(Context context);
    public static native String n_getAegisTestMotorCommand(Context context);
    public static native String n_getAegisLogsCommand(Context context);
    public static native String n_getAegisDeleteLogsCommand(Context context);
    public static native String n_getAegisUnPairGatewayCommand(Context context);

    public static native String n_getAegisLockKeyCommand(Context context);
    public static native String n_getAegisLockKeyIV(Context context);

    public native static String n_getAegisSessionKeyPaddingCommand(Context context);

    static {
        // Runs once, before any method of the class can be used. Only UnsatisfiedLinkError is
        // caught, so other errors thrown during loading still abort class initialisation.
        try {
            System.loadLibrary("bosmaencrypt");
            ViseLog.i("loadLibrary bosmaencrypt success");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            // Failure goes to System.out, not to ViseLog like the success message.
            System.out.println("loadLibrary(bosmaencrypt) : " + unsatisfiedLinkError.getMessage());
        }
    }
}
