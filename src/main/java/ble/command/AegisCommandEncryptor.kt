/*
 * Builds encrypted BLE command strings for a lock. Each public method gets an IV and a session key
 * from buildKeyPair, AES-CBC-encrypts a fixed command body fetched from EncryptUtil, and hands the
 * hex result to BleCommandHelper for framing. Some methods add plain trailing parameters after the
 * ciphertext. buildKeyPair joins SN1, a padding string from EncryptUtil and SN2 into a hex session
 * key. SN1 itself goes out through getAegisSetUserUidAndSN1Command, keyed only with the offline
 * key, while every other command uses the session key. No state is kept between calls, so every
 * command re-derives its key from its arguments.
 */
package ble.command

import android.content.Context
import com.briririo.basic.encrypt.AesCbcUtil
import com.briririo.blemodule.data.BleCommandHelper
import com.briririo.blemodule.data.interf.SLEncryptCommandInterface
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.encrypt.EncryptUtil
import com.briririo.utils.HexUtil
import com.vise.log.ViseLog

/**
 * Holds no fields, so one instance can build any number of commands in any order; every public
 * method implements SLEncryptCommandInterface.
 */
class AegisCommandEncryptor : BaseCommand(), SLEncryptCommandInterface {

    /**
     * 拼装sessionKey并返回与keyIv
     */
    private fun buildKeyPair(
        offlineKey: String,
        context: Context,
        encryptSN2: String,
        sN1String: String,
        isGuest: Boolean = false
    ): Pair<String, String> {
        // The IV comes back as a string and is later used through toByteArray(), that is, its
        // character bytes in the default charset, not hex-decoded bytes; a null IV becomes an
        // empty string.
        var keyIv = EncryptUtil.getInstance().getAegisLockKeyIV(context) ?: ""
        try {
            // Guests skip the decryption step: encryptSN2 is concatenated exactly as received, so
            // on this path it has to be the SN2 hex already usable in the key.
            if (isGuest) {
                var sessionKey = sN1String + EncryptUtil.getInstance().getAegisSessionKeyPadding(context) + encryptSN2
                return Pair(keyIv, sessionKey)
            }
            // The offline key is hex text; decodeHex turns for example "0a1b" into the two bytes
            // 0x0a and 0x1b, which serve as the AES key for decrypting SN2.
            val aesKeyBytes = HexUtil.decodeHex(offlineKey.toCharArray())
            val sN2String = AesCbcUtil.decryptWithIVHexStr(
                encryptSN2,
                aesKeyBytes,
                keyIv.toByteArray(),
                false
            ) ?: ""
            // The session key is the hex text SN1 + padding + SN2; with an 8-char SN1 and SN2 and
            // a 16-char padding, the result is 32 hex chars, which the callers decode to 16 key
            // bytes. A null padding or a null decryption result contributes an empty piece instead
            // of throwing.
            var sessionKey = sN1String + (EncryptUtil.getInstance().getAegisSessionKeyPadding(context) ?: "") + sN2String
            return Pair(keyIv, sessionKey)
        } catch (e: Exception) {
            // Any failure yields an empty session key rather than an exception, so callers still
            // go on to build a command; whatever encryption then does with that key is handled
            // where each caller encrypts.
            ViseLog.e(e.toString())
            return Pair(keyIv, "")
        }
    }

    /**
     * Sends the tiny UID together with SN1. SN1 is AES-CBC encrypted with the offline key and the
     * stored IV unless isPlain is set, and isPlain is also forwarded to BleCommandHelper.
     */
    override fun getAegisSetUserUidAndSN1Command(
        context: Context,
        tinyUid: String,
        offlineKey: String,
        sN1String: String,
        isPlain: Boolean
    ): String? {
        var encryptedSN1String = sN1String
        if (!isPlain) {
            val aesKeyBytes = HexUtil.decodeHex(offlineKey.toCharArray())
            // SN1 arrives as hex text and is decoded to raw bytes before encryption, so an 8-char
            // SN1 is encrypted as 4 bytes.
            val tmpSN1String = HexUtil.decodeHex(sN1String.toCharArray())
            val keyIv = EncryptUtil.getInstance().getAegisLockKeyIV(context)
            encryptedSN1String = AesCbcUtil.encryptWithIvHexStr(tmpSN1String, aesKeyBytes, keyIv.toByteArray(), false)
        }
        return BleCommandHelper.getSendTinyUidAndSn1Command(tinyUid, encryptedSN1String, isPlain)
    }

    override fun getAegisLocalLockCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        isGuest: Boolean
    ): String? {
        // isGuest selects the path in buildKeyPair: guests use SN2 as passed, while owners have it
        // decrypted with the offline key.
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String, isGuest)

        val lockCommand = EncryptUtil.getInstance().getAegisLocalLockCommand(context)
        var encryptedLocalLockCommand = ""
        try {
            encryptedLocalLockCommand = AesCbcUtil.encryptWithIvHexStr(
                lockCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(), false
            )
        } catch (e: Exception) {
            // On failure encryptedLocalLockCommand stays empty, and an empty payload is still
            // framed and returned; the exception is only logged.
            ViseLog.e("加密失败：${e.message}")
        }
        return BleCommandHelper.getAegisLocalLockCommand(encryptedLocalLockCommand)
    }

    override fun getAegisLocalUnLockCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        lockTime: Long,
        isGuest: Boolean
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String, isGuest)

        // Guests and owners get different fixed command bodies from EncryptUtil; both become their
        // character bytes before the time fields are appended.
        val localUnLockCommand = run {
            if (isGuest) {
                EncryptUtil.getInstance().getAegisGuestLocalUnLockCommand(context)
            } else {
                EncryptUtil.getInstance().getAegisOwnerLocalUnLockCommand(context)
            }
        }.toByteArray()

        var tempTime = lockTime
        // A positive lockTime is sent with flag 000001. Zero or a negative value means no explicit
        // time, so flag 000000 is sent with the current Unix time in seconds instead.
        val setUnLockTimeCommand = if (tempTime > 0) {
            "000001"
        } else {
            tempTime = System.currentTimeMillis() / 1000
            "000000"
        }

        val timeCommandBytes = BlueUtils.hexStringToBytes(setUnLockTimeCommand)
        // The time is written as hex and then left-padded by padPreFix with width 4; for example,
        // a lockTime of 255 gives "ff" from Long.toHexString before padding.
        val timestampHexStr = BlueUtils.padPreFix(java.lang.Long.toHexString(tempTime), 4)
        val timeBytes = BlueUtils.hexStringToBytes(timestampHexStr)

        // ByteArray plus ByteArray builds a new array in the order command body, flag, then
        // timestamp.
        val commandWithTime = localUnLockCommand + timeCommandBytes + timeBytes

        var encryptedLocalUnLockCommand = ""
        try {
            // This command alone goes through encryptStrWithNoPadding instead of
            // encryptWithIvHexStr, so any change to the body or the time fields has to keep the
            // input acceptable to that method.
            encryptedLocalUnLockCommand = AesCbcUtil.encryptStrWithNoPadding(
                commandWithTime,
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray()
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        return BleCommandHelper.getAegisLocalUnLockCommand(encryptedLocalUnLockCommand)
    }

    override fun getAegisSetAutoLockCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        enable: Boolean
    ): String? {
        // No isGuest is passed here, so buildKeyPair takes the owner path and decrypts encryptSN2
        // with the offline key; the same holds for every command below.
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        var autoLockCommand = ""
        // enable only picks one of two fixed bodies; no value beyond that choice is encrypted.
        if (enable) {
            autoLockCommand = EncryptUtil.getInstance().getAegisEnableAutoLockCommand(context)
        } else {
            autoLockCommand = EncryptUtil.getInstance().getAegisDisableAutoLockCommand(context)
        }

        var encryptedAutoLockCommand = ""
        try {
            encryptedAutoLockCommand = AesCbcUtil.encryptWithIvHexStr(
                autoLockCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        return BleCommandHelper.getAegisSetAutoLockCommand(encryptedAutoLockCommand)
    }

    override fun getAegisFirmwareUpdateCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        newFirmwareVersion: String
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val firmwareUpdateCommand = EncryptUtil.getInstance().getAegisFirmwareUpdateCommand(context)
        var encryptedFirmwareUpdateCommand = ""
        try {
            encryptedFirmwareUpdateCommand = AesCbcUtil.encryptWithIvHexStr(
                firmwareUpdateCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }

        var versionCommand = ""
        // Each dot-separated part is padded to width 1 and appended as written, not converted to
        // hex: "1.2.3" yields "1", "2" and "3" in order, and a part "10" is sent as the text 10.
        newFirmwareVersion.split(".").forEach { item ->
            versionCommand += BlueUtils.padPreFix(item, 1)
        }

        // The version digits travel unencrypted, directly after the ciphertext.
        return BleCommandHelper.getAegisFirmwareUpdateCommand(encryptedFirmwareUpdateCommand + versionCommand)
    }

    override fun getAegisGetLogsCommand(
        context: Context,
        startTime: Long,
        endTime: Long,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val logsCommand = EncryptUtil.getInstance().getAegisLogsCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                logsCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // The time range is not encrypted; BleCommandHelper receives it alongside the ciphertext.
        return BleCommandHelper.getAegisGetLockLogsCommand(encryptedCommand, startTime, endTime)
    }

    override fun getAegisDeleteLogsCommand(
        context: Context,
        startTime: Long,
        endTime: Long,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String
    ): String? {
        // Same flow as the log query, but with the delete body from EncryptUtil and the delete
        // framing from BleCommandHelper.
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val deleteLogsCommand = EncryptUtil.getInstance().getAegisDeleteLogsCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                deleteLogsCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        return BleCommandHelper.getAegisDeleteLockLogsCommand(encryptedCommand, startTime, endTime)
    }

    override fun getAegisAddNewFbIdCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        index: Int
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val addNewFbIdCommand = EncryptUtil.getInstance().getAegisAddFbIdCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                addNewFbIdCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // The slot index follows the ciphertext as plain hex: index 10 becomes "a" and 255 becomes
        // "ff" before padPreFix pads it to width 1.
        return BleCommandHelper.getAegisAddNewFbIdCommand(
            encryptedCommand + BlueUtils.padPreFix(Integer.toHexString(index), 1)
        )
    }

    override fun getAegisDeleteFbIdCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        index: Int
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val deleteLogsCommand = EncryptUtil.getInstance().getAegisDeleteFbIdCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                deleteLogsCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // Deleting uses the same index encoding as adding, so both sides of a slot operation
        // address the same slot number.
        return BleCommandHelper.getAegisDeleteFbIdCommand(
            encryptedCommand + BlueUtils.padPreFix(Integer.toHexString(index), 1)
        )
    }

    override fun getAegisEditFbIdCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        index: Int,
        value: Int
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val editLogsCommand = EncryptUtil.getInstance().getAegisEditFbIdCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                editLogsCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // Index and value are appended in that order, each as hex padded to width 1; index 2 with
        // value 30 gives "2" and "1e" before padding.
        return BleCommandHelper.getAegisEditFbIdCommand(
            encryptedCommand + BlueUtils.padPreFix(Integer.toHexString(index), 1) + BlueUtils.padPreFix(Integer.toHexString(value), 1)
        )
    }

    override fun getAegisSetFBBindCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val bindCommand = EncryptUtil.getInstance().getAegisFbBindCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                bindCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // Bind and unbind carry no parameters, so the whole payload is the ciphertext of the fixed
        // body.
        return BleCommandHelper.getAegisSetFbBindCommand(encryptedCommand)
    }

    override fun getAegisSetFBUnBindCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val unBindCommand = EncryptUtil.getInstance().getAegisFbUnBindCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                unBindCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        return BleCommandHelper.getAegisSetFbUnBindCommand(encryptedCommand)
    }

    override fun getAegisSetHitThresholdValueCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String,
        threshold: Int
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val hitThresholdCommand = EncryptUtil.getInstance().getAegisHitThresholdCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                hitThresholdCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // The threshold goes out as plain hex after the ciphertext; for example, 16 becomes "10"
        // before padding.
        return BleCommandHelper.getAegisSetHitThreshCommand(
            encryptedCommand + BlueUtils.padPreFix(Integer.toHexString(threshold), 1)
        )
    }

    override fun getAegisUnPairGatewayCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val unPairGatewayCommand = EncryptUtil.getInstance().getAegisUnPairGatewayCommand(context)

        // This encryption has no try block, so an exception from decoding the session key or from
        // encrypting reaches the caller instead of producing an empty payload.
        var encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
            unPairGatewayCommand.toByteArray(),
            HexUtil.decodeHex(sessionKey.toCharArray()),
            keyIv.toByteArray(),
            false
        )
        return BleCommandHelper.getAegisUnPairGatewayCommand(encryptedCommand)
    }

    override fun getAegisTestMotorCommand(
        context: Context,
        sN1String: String,
        encryptSN2: String,
        offlineKey: String
    ): String? {
        val (keyIv, sessionKey) = buildKeyPair(offlineKey, context, encryptSN2, sN1String)

        val testMotorCommand = EncryptUtil.getInstance().getAegisTestMotorCommand(context)
        var encryptedCommand = ""
        try {
            encryptedCommand = AesCbcUtil.encryptWithIvHexStr(
                testMotorCommand.toByteArray(),
                HexUtil.decodeHex(sessionKey.toCharArray()),
                keyIv.toByteArray(),
                false
            )
        } catch (e: Exception) {
            ViseLog.e("加密失败：${e.message}")
        }
        // The motor test body has no arguments; it is framed like the other parameterless
        // commands.
        return BleCommandHelper.getAegisTestMotorCommand(encryptedCommand)
    }
}
