/*
 * Runs a two-step encrypted exchange with the lock for each command. A public method stores its
 * arguments and sets commandType, then sendSn1Command sends an SN1 command. The device's reply
 * comes back through BleDataParserHelper to onParseResp. A reply of type AegisSetTUidAndSN1Resp
 * carries SN2, and dispatchCommand builds the real command from SN1, SN2 and the offline key.
 * Guest commands split this up: the SN2 reply goes to an IGuestDecryptData callback, and the
 * caller then passes the decrypted n2 back in. All state lives in fields, so only one exchange can
 * be in flight per instance.
 */
package com.briririo.blemodule.data

import android.content.Context
import ble.command.AegisCommandEncryptor
import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.delegate.SLEncryptCommandDelegate
import com.briririo.blemodule.data.interf.IDataRespError
import com.briririo.blemodule.data.interf.IGuestDecryptData
import com.briririo.blemodule.data.interf.ISendData
import com.briririo.blemodule.listener.OnParserListener
import com.briririo.blemodule.model.AegisSetGuestTUidAndSN1Resp
import com.briririo.blemodule.model.AegisSetTUidAndSN1Resp
import com.briririo.blemodule.model.BaseModel
import com.briririo.blemodule.utils.BlueUtils
import com.vise.log.ViseLog

class AegisEncryptCommandHelper(
    private var context: Context,
    private var offlineKey: String,
    private var tinyUid: String,
    private val sendData: ISendData? = null    //Nullable, when it is not null, bypass write string command directly
) : OnParserListener {

    /**
     * All commands are built through this delegate. It is never reassigned here, so the ?. calls
     * always reach it.
     */
    private var delegate: SLEncryptCommandDelegate? =
        SLEncryptCommandDelegate(AegisCommandEncryptor())
    /**
     * For owner commands this is the generated SN1. For guest commands it is the plain n1, while
     * the encrypted form is what gets sent. dispatchCommand needs it non-null.
     */
    private var sn1String: String? = null
    private var sn2String: String? = null

    //Log parameters
    private var logStartTime: Long = -1
    private var logEndTime: Long = -1

    //Firmware update parameters
    private var firmwareVersion: String = ""

    //Add fbId parameters
    private var newFbId = 1
    private var fbIdIndex = -1

    //Set hit threshold parameters
    private var hitThreshold = -1

    /**
     * Read only when SN2 arrives, then reset to -1 once the command is sent. An SN1 reply that
     * arrives while it is -1 falls to the else branch.
     */
    private var commandType = -1 //0 get logs; 1 delete logs; 2 setFbBind; 3 setFbUnBind; 4 firmwareUpdate; 5 addNewFbId; 6 deleteFbId; 7 editFbId

    //8 local lock; 9 guest local lock; 10 local unlock; 11 guest local unlock;
    //12 setHitThreshold; 13 testMotor; 14 setAutoLock, 15 setAutoLockDisable; 16 unPair gateway
    private var localLockState = false

    /**
     * It stays -1 unless ownerLocalUnlockCommand is given a delay. Guest unlock sets it back to
     * -1.
     */
    private var unlockDelay: Long = -1

    private var dataRespError: IDataRespError? = null

    private var guestDecryptCallback: IGuestDecryptData? = null

    /**
     * From construction until destroy(), every response parsed by BleDataParserHelper reaches this
     * instance. That includes replies meant for other registered helpers.
     */
    init {
        BleDataParserHelper.registerParserCB(this)
    }

    /**
     * The new values take effect from the next sendSn1Command or dispatchCommand. Any field they
     * build on runs on the new key.
     */
    fun updateOfflineKey(offlineKey: String, tinyUid: String) {
        this.offlineKey = offlineKey
        this.tinyUid = tinyUid
    }

    fun setBleDataError(error: IDataRespError? = null){
        this.dataRespError = error
    }

    /**
     * Like the other owner commands, this only starts the exchange. The logs command itself goes
     * out after the SN2 reply. Calling another command before that reply overwrites commandType,
     * so the reply then builds the later command.
     */
    fun sendGetLogsCommand(startTime: Long, endTime: Long) {
        this.logStartTime = startTime
        this.logEndTime = endTime
        commandType = 0
        sendSn1Command(false)
    }

    fun deleteLogsCommand(startTime: Long, endTime: Long) {
        this.logStartTime = startTime
        this.logEndTime = endTime
        commandType = 1
        sendSn1Command(false)
    }

    fun setFbBindCommand() {
        commandType = 2
        sendSn1Command(false)
    }

    fun setFbUnBindCommand() {
        commandType = 3
        sendSn1Command(false)
    }

    fun firmwareUpdateCommand(newFirmwareVersion: String) {
        commandType = 4
        this.firmwareVersion = newFirmwareVersion
        sendSn1Command(false)
    }

    fun addNewFbIdCommand(newFbId: Int = 1) {
        commandType = 5
        this.newFbId = newFbId
        sendSn1Command(false)
    }

    fun deleteFbIdCommand(fbIdIndex: Int) {
        commandType = 6
        this.fbIdIndex = fbIdIndex
        sendSn1Command(false)
    }

    fun editFbIdCommand(fbIdIndex: Int, newFbId: Int = 1) {
        commandType = 7
        this.newFbId = newFbId
        this.fbIdIndex = fbIdIndex
        sendSn1Command(false)
    }

    fun ownerLocalLockCommand() {
        commandType = 8
        sendSn1Command(false)
    }

    /**
     * This does not set commandType. The reply is an AegisSetGuestTUidAndSN1Resp, which is handed
     * to the callback to decrypt and not to dispatchCommand.
     */
    fun guestLocalLockCommandInit(n1String: String, n1StringEncrypt:String, mGuestSendDataCallBack: IGuestDecryptData) {
        this.guestDecryptCallback = mGuestSendDataCallBack
        this.sn1String = n1String
        sendSn1Command(true, n1StringEncrypt)
    }

    /**
     * This skips the SN1 step and dispatches at once. It depends on guestLocalLockCommandInit
     * having set sn1String, or the !! in dispatchCommand throws.
     */
    fun guestLocalLockCommand(n2String: String) {
        this.sn2String = n2String
        commandType = 9
        dispatchCommand(n2String)
    }

    /**
     * With the default of -1, the unlock command is built with -1 as its delay value.
     */
    fun ownerLocalUnlockCommand(unlockDelay: Long = -1) {
        this.unlockDelay = unlockDelay
        commandType = 10
        sendSn1Command(false)
    }

    fun guestLocalUnLockCommand(n2String: String) {
        this.sn2String = n2String
        commandType = 11
        this.unlockDelay = -1 //No unlock delay for guest unlock
        dispatchCommand(n2String)
    }

    fun setHitThresholdCommand(threshold: Int) {
        commandType = 12
        hitThreshold = threshold
        sendSn1Command(false)
    }

    fun testMotorCommand() {
        commandType = 13
        sendSn1Command(false)
    }

    fun enableAutoLock() {
        commandType = 14
        sendSn1Command(false)
    }

    fun disableAutoLock() {
        commandType = 15
        sendSn1Command(false)
    }

    fun unPairGateway(){
        commandType = 16
        sendSn1Command(false)
    }

    /**
     * Until this runs, BleDataParserHelper keeps a reference to this instance and keeps sending it
     * responses.
     */
    fun destroy() {
        BleDataParserHelper.unregisterParserCB(this)
    }

    private fun sendSn1Command(localLock: Boolean, n1String:String?=null) {
        localLockState = localLock
        var sn1 = n1String
        // Owner path: a fresh random SN1 is made for each command and kept in sn1String for the
        // second step. Guest path: the caller's encrypted n1 is used as given, and sn1String stays
        // as set by the init.
        if (!localLock) {
            sn1 = BlueUtils.randomHexString(12)
            sn1String = sn1
        }
        val command = delegate?.getAegisSetUserUidAndSN1Command(
            context,
            tinyUid,
            offlineKey,
            sn1!!,
            localLock
        )
        ViseLog.i("Get SN1 String:$sn1String")
        // also returns sendData itself, so the elvis branch only runs when sendData is null.
        // Exactly one of the two writers gets the command.
        sendData?.also { it.send(command) } ?: BleConnectHelper.getInstance().write(command)
    }

    /**
     * The command type picks the builder. Every branch needs sn1String, set by the earlier SN1
     * step or by the guest init.
     */
    private fun dispatchCommand(sn2: String) {
        sn2String = sn2
        val command = when (commandType) {
            0 -> delegate?.getAegisGetLogsCommand(
                context,
                logStartTime,
                logEndTime,
                sn1String!!,
                sn2String!!,
                offlineKey
            )
            1 -> delegate?.getAegisDeleteLogsCommand(
                context,
                logStartTime,
                logEndTime,
                sn1String!!,
                sn2String!!,
                offlineKey
            )
            2 -> delegate?.getAegisSetFBBindCommand(context, sn1String!!, sn2String!!, offlineKey)
            3 -> delegate?.getAegisSetFBUnBindCommand(context, sn1String!!, sn2String!!, offlineKey)
            4 -> delegate?.getAegisFirmwareUpdateCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                firmwareVersion
            )
            5 -> delegate?.getAegisAddNewFbIdCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                newFbId
            )
            6 -> delegate?.getAegisDeleteFbIdCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                fbIdIndex
            )
            7 -> delegate?.getAegisEditFbIdCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                fbIdIndex,
                newFbId
            )
            // Lock types 8 and 9, and unlock types 10 and 11 below, share one builder each. Only
            // localLockState tells owner from guest.
            8, 9 -> delegate?.getAegisLocalLockCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                localLockState
            )
            10, 11 -> delegate?.getAegisLocalUnLockCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                unlockDelay,
                localLockState
            )
            12 -> delegate?.getAegisSetHitThresholdValueCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                hitThreshold
            )
            13 -> delegate?.getAegisTestMotorCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey
            )
            14 -> delegate?.getAegisSetAutoLockCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                true
            )
            15 -> delegate?.getAegisSetAutoLockCommand(
                context,
                sn1String!!,
                sn2String!!,
                offlineKey,
                false
            )
            16 -> delegate?.getAegisUnPairGatewayCommand(context,
                sn1String!!,
                sn2String!!,
                offlineKey
            )
            else -> ""
        }
        sendData?.also { it.send(command) } ?: BleConnectHelper.getInstance().write(command)
        // The reset means a repeated or late SN2 reply cannot resend the same command.
        commandType = -1
    }

    override fun onParseResp(type: Int, resp: Any?) {
        ViseLog.i(resp)
        // Only BaseModel responses carry confirm. Other types, such as the error strings from
        // BleDataParserHelper.dataReadingError, skip this check and match neither branch below.
        if (resp is BaseModel) {
            val respModel = resp
            // A non-zero confirm ends the exchange. commandType stays set, so the pending command
            // is not sent and is not cleared.
            if (respModel.confirm != 0) {
                ViseLog.e("Ble Data Error code : ${respModel.confirm}")
                dataRespError?.error(respModel.confirm)
                return
            }
        }
        if (resp is AegisSetTUidAndSN1Resp) {
            dispatchCommand(resp.sn2)
        } else if (resp is AegisSetGuestTUidAndSN1Resp) {
            // With no guest callback set, the SN2 is dropped.
            guestDecryptCallback?.decrypt(resp.sn2)
        }
    }

}
