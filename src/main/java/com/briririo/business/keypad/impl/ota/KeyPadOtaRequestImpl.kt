/*
 * Runs a keypad firmware update in stages: it checks for a new version, downloads the file, checks
 * its MD5, finds the keypad over Bluetooth by its update service and then writes the file to it.
 * It can also ask the server to put a keypad into OTA mode and then poll the server for the
 * result. Callers learn of progress through processBlock and of each outcome through resultBlock
 * as KEYPAD_ prefixed strings. firmwareUpdateResp holds the update data that is shared between the
 * check and the download. All polling shares one lazily created timer and the remainingPolls
 * counter, so starting a new poll cancels the one already running.
 */
package com.briririo.business.keypad.impl.ota

import android.content.Context
import android.text.TextUtils
import com.briririo.blemodule.common.BleConst
import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.search.BleScanHelper
import com.briririo.business.keypad.interf.KeyPadOtaRequestInterface
import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.FirmwareUpdateResp
import com.briririo.smarthome.data.KeypadResponseStatus
import com.briririo.smarthome.data.success
import com.briririo.smarthome.network.DeviceSettingHttpHelper2
import com.briririo.smarthome.network.KeypadHttpHelper
import com.briririo.cipher.MD5
import com.polidea.rxandroidble2.scan.ScanResult
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import retrofit2.Response

/**
 * Acts as its own coroutine scope, and that scope is backed by a MainScope created with each
 * instance.
 */
class KeyPadOtaRequestImpl : KeyPadOtaRequestInterface, CoroutineScope {

    private val scope = MainScope()
    override val coroutineContext = scope.coroutineContext
    /**
     * The download callback sets this to false each time it runs, and the first write callback
     * sets it to true. It decides whether a failed Bluetooth search is reported as a
     * download-stage failure.
     */
    private var otaWriteStarted = false

    /**
     * Set by a successful update check and overwritten by keyPadDownloadAndUpgradeProcess. The
     * checksum is read from it after the download.
     */
    var firmwareUpdateResp: FirmwareUpdateResp? = null
    /**
     * The timer is created on first use. The same instance runs every poll loop and is the one
     * that stopCheckKeypadEnterOtaMode cancels.
     */
    private val rxTimerLazy: Lazy<RxTimerUtil> = lazy { RxTimerUtil() }
    private val rxTimerUtil: RxTimerUtil
        get() = rxTimerLazy.value

    private val downloadViewModelLazy: Lazy<KeyPadOtaDownloadViewModel> =
        lazy { KeyPadOtaDownloadViewModel() }
    private val downloadViewModel: KeyPadOtaDownloadViewModel
        get() = downloadViewModelLazy.value

    /**
     * Each view model is built on first access and then reused. Registering, searching, updating
     * and stopping therefore all act on one upgrade view model.
     */
    private val upgradeViewModelLazy: Lazy<KeyPadOtaUpgradeViewModel> =
        lazy { KeyPadOtaUpgradeViewModel() }
    private val upgradeViewModel: KeyPadOtaUpgradeViewModel
        get() = upgradeViewModelLazy.value

    /**
     * This is the poll budget. startStatusPolling lowers it by one every 2000 ms, so 30 polls take
     * about 60 seconds before the final null callback.
     */
    private var remainingPolls = 30

    override fun initializeRegister(context: Context, block: (ScanResult?) -> Unit) {
        upgradeViewModel.initializeRegister(context, block)
    }

    override fun unInitializeRegister() {
        upgradeViewModel.unInitializeRegister()
    }

    override fun keyPadCheckOtaUpdate(
        uid: String,
        version: String,
        email: String,
        mobile: String,
        lang: String,
        block: (FirmwareUpdateResp?) -> Unit
    ) {
        DeviceSettingHttpHelper2.doQryDevInfoAndCheckUpdate(
            "010409",
            uid,
            version,
            lang,
            email,
            mobile
        ).enqueue(object : retrofit2.Callback<FirmwareUpdateResp> {
            override fun onResponse(
                call: retrofit2.Call<FirmwareUpdateResp>,
                response: Response<FirmwareUpdateResp>
            ) {
                // block gets the body only when the HTTP call succeeds and the body reports
                // success. It gets null on an HTTP error status.
                if (response.isSuccessful) {
                    if (response.body()?.success != true) return
                    firmwareUpdateResp = response.body()
                    block(response.body())
                } else {
                    block(null)
                }
            }

            override fun onFailure(call: retrofit2.Call<FirmwareUpdateResp>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
                // A network failure is also reported to the caller as null.
                block(null)
            }
        })
    }

    override fun keyPadDownloadAndUpgradeProcess(
        context: Context,
        model: FirmwareUpdateResp,
        mac: String,
        processBlock: (Int, Boolean, Int) -> Unit,
        resultBlock: (String?) -> Unit
    ) {
        // Stored first so that the checksum checked later comes from the same response as the
        // download URL.
        firmwareUpdateResp = model
        var otaDownloadUrlBean = model.data?.productmodel?.url
        // isEmpty treats both null and "" as empty, so a missing URL ends in
        // KEYPAD_PARAMETER_IS_EMPTY.
        if (!TextUtils.isEmpty(otaDownloadUrlBean)) {
            // This callback can run many times. A result of 0 means the download finished and -1
            // means it timed out; any other value only reports progress.
            downloadViewModel.downloadFirmware(context, otaDownloadUrlBean) { progress, result, filePath ->
                otaWriteStarted = false
                // A false second argument marks the download stage, with a write percent of 0. A
                // null progress is sent as 0.
                processBlock(progress ?: 0, false, 0)
                when (result) {
                    0 -> {
                        ViseLog.i("文件下载完成")
                        // If the download finishes with a null filePath, nothing more is reported.
                        filePath?.let { file ->
                            val checksum = firmwareUpdateResp?.data?.productmodel?.checksum ?: ""
                            if (!TextUtils.isEmpty(checksum)) {
                                //校验MD5
                                if (checksum.equals(MD5.getMD5(file))) {
                                    ViseLog.i("文件下载成功，直接搜索开始连接蓝牙")
                                    //直接搜索开始连接蓝牙
                                    upgradeViewModel.startSearch(
                                        context,
                                        mac,
                                        ".*KeypadR.*",
                                        serviceUuid = BleConst.UUID.UUID_KEYPAD_DFU_SERVICE,
                                        timeout = 60
                                    )
                                    // If the monitor reports true, the write starts. If it reports
                                    // false, a failure is sent only when writing has not yet
                                    // begun.
                                    upgradeViewModel.registerBluetoothScanningMonitor(context) {
                                        if (it) {
                                            ViseLog.i("下载完成之后，搜索蓝牙设备")
                                            // Tells the caller that the upgrade stage has started,
                                            // before any data is written.
                                            resultBlock.invoke("KEYPAD_ENTER_UPGRADE_PROCESS")
                                            var writeProgress = 0
                                            BleConnectHelper.getInstance().onOtaRegisterNotify2()

                                            // startFirmwareUpdate takes three callbacks. The first
                                            // gets write progress or failure, the second runs when
                                            // the device is seen after the write, and the third
                                            // runs on a scan error after the write.
                                            upgradeViewModel.startFirmwareUpdate(mac, file, { isFailed, percent ->
                                                otaWriteStarted = true
                                                // Saved so that the scan-error callback can tell how
                                                // far the write got.
                                                writeProgress = percent
                                                ViseLog.i("ota文件写过程中回调")
                                                if (isFailed) {
                                                    resultBlock("KEYPAD_UPGRADE_OTA_WRITE_FAILED")
                                                } else {
                                                    ViseLog.i("ota写文件回调中进度值：${percent}")
                                                    // Here the second argument is true and the third
                                                    // carries the write percent. The first argument
                                                    // keeps the last download progress value.
                                                    processBlock(progress ?: 0, true, percent)
                                                }
                                            }, {
                                                ViseLog.i("ota文件写完之后，蓝牙搜索到设备回调")
                                                (upgradeViewModel as BleViewModel).isUpdateMode = false
                                                // The device counts as found only when it has a
                                                // name.
                                                resultBlock.invoke(
                                                    if (!it?.bleDevice?.name.isNullOrEmpty()) {
                                                        "KEYPAD_UPGRADE_BLE_FIND_DEVICE"
                                                    } else {
                                                        "KEYPAD_UPGRADE_BLE_NOT_FIND_DEVICE"
                                                    }
                                                )
                                                // Scanning stops once the result has been reported.
                                                BleScanHelper.getInstance().dispose()
                                            }, {
                                                ViseLog.i("ota文件写完之后，蓝牙搜索异常回调")
                                                // Only an error late in the write is reported. With
                                                // writeProgress at 95 the caller gets SEARCH_FAILED,
                                                // but at 50, or at exactly 90, nothing is sent.
                                                if (writeProgress > 90) {
                                                    resultBlock.invoke("KEYPAD_UPGRADE_BLE_SEARCH_FAILED")
                                                }

                                            })
                                        } else {
                                            // Once writing has begun, a failed scan is left for
                                            // the write callbacks to report.
                                            if (!otaWriteStarted) {
                                                ViseLog.i("下载完成之后，搜索蓝牙失败")
                                                resultBlock.invoke("KEYPAD_DOWNLOAD_BLE_SEARCH_FAILED")
                                            }
                                        }
                                    }
                                } else {
                                    ViseLog.i("文件校验失败")
                                    //校验不通过，上报文件校验不通过
                                    resultBlock.invoke("KEYPAD_DOWNLOAD_FILE_VERIFICATION_FAILED")
                                }
                            } else {
                                ViseLog.i("校验文件为空")
                                //校验为空，上报文件校验不通过
                                resultBlock.invoke("KEYPAD_DOWNLOAD_FILE_VERIFICATION_FAILED")
                            }
                        }
                    }

                    -1 -> {
                        ViseLog.i("下载文件超时")
                        resultBlock.invoke("KEYPAD_DOWNLOAD_FILE_TIMEOUT")
                    }
                }
            }
        } else {
            ViseLog.i("固件更新数据Bean为空")
            resultBlock.invoke("KEYPAD_PARAMETER_IS_EMPTY")
        }
    }

    override fun keyPadSendEnterIntoOTA(
        mac: String,
        gatewayId: String,
        firmwareVersion: String,
        timeStamp: Long,
        block: (BaseTResp<KeypadResponseStatus>?) -> Unit
    ) {
        // The timestamp is sent as a decimal string. On success the message id in the body's data,
        // or "" if it is missing, is used to start polling.
        KeypadHttpHelper.sendEnterIntoOTA(mac, gatewayId, firmwareVersion, timeStamp.toString())
            .enqueue(object : retrofit2.Callback<BaseTResp<String>> {
                override fun onResponse(
                    call: retrofit2.Call<BaseTResp<String>>,
                    response: Response<BaseTResp<String>>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.success != true) return
                        // Reset so that each accepted request starts with a full budget of 30
                        // polls.
                        remainingPolls = 30
                        startStatusPolling(response.body()?.data ?: "", mac, block)
                    }
                }

                override fun onFailure(call: retrofit2.Call<BaseTResp<String>>, t: Throwable) {
                    t.printStackTrace()
                    ViseLog.i(Unit)
                }
            })
    }

    /**
     * Works like keyPadSendEnterIntoOTA, but every failure also reaches msgBlock as a code and a
     * message.
     */
    override fun keyPadSendEnterIntoOTAImprove(
        mac: String,
        gatewayId: String,
        firmwareVersion: String,
        timeStamp: Long,
        block: (BaseTResp<KeypadResponseStatus>?) -> Unit,
        msgBlock: (String, String) -> Unit
    ) {
        KeypadHttpHelper.sendEnterIntoOTA(mac, gatewayId, firmwareVersion, timeStamp.toString())
            .enqueue(object : retrofit2.Callback<BaseTResp<String>> {
                override fun onResponse(
                    call: retrofit2.Call<BaseTResp<String>>,
                    response: Response<BaseTResp<String>>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.success != true) {
                            // The body's code is used when present; otherwise "404" is sent with
                            // the body's msg, or "" if there is none.
                            msgBlock.invoke(
                                response.body()?.code?.toString() ?: "404",
                                response.body()?.msg ?: ""
                            )
                        } else {
                            remainingPolls = 30
                            startStatusPolling(response.body()?.data ?: "", mac, block)
                        }
                    } else {
                        // An HTTP error status is sent as "404" together with the HTTP status
                        // message.
                        msgBlock.invoke("404", response.message())
                    }
                }

                override fun onFailure(call: retrofit2.Call<BaseTResp<String>>, t: Throwable) {
                    t.printStackTrace()
                    ViseLog.i(Unit)
                    msgBlock.invoke("404", t.message ?: "")
                }
            })
    }

    /**
     * Turns update mode off, then scans with the same filter used after a download. searchResult
     * gets every boolean the monitor reports.
     */
    override fun searchKeypadOtaBroadcast(
        context: Context,
        mac: String,
        searchResult: (Boolean) -> Unit
    ) {
        (upgradeViewModel as BleViewModel).isUpdateMode = false
        upgradeViewModel.startSearch(
            context,
            mac,
            ".*KeypadR.*",
            serviceUuid = BleConst.UUID.UUID_KEYPAD_DFU_SERVICE,
            timeout = 60
        )
        upgradeViewModel.registerBluetoothScanningMonitor(context) {
            searchResult.invoke(it)
        }
    }

    override fun stopCheckKeypadEnterOtaMode() {
        // Cancelling the shared timer ends polling, and in that case the callback is not sent a
        // final null.
        rxTimerUtil.cancel()
    }

    override fun stopUpgradeProcess() {
        upgradeViewModel.stopFirmwareUpdate()
    }

    private fun startStatusPolling(
        msgId: String, mac: String,
        callback: (BaseTResp<KeypadResponseStatus>?) -> Unit
    ) {
        ViseLog.i("getResponseStatusByMsgId")
        // Cancelled first so that repeated calls leave only one poll loop running with the same
        // timer.
        rxTimerUtil.cancel()
        // Every 2000 ms this sends one status request. The callback gets the body on every
        // successful HTTP response, so it can be called many times.
        rxTimerUtil.interval(2000L) {
            // 轮询
            KeypadHttpHelper
                .getResponseStatusByMsgId(msgId, mac)
                .enqueue(object : retrofit2.Callback<BaseTResp<KeypadResponseStatus>> {
                    override fun onResponse(
                        call: retrofit2.Call<BaseTResp<KeypadResponseStatus>>,
                        response: Response<BaseTResp<KeypadResponseStatus>>
                    ) {
                        if (response.isSuccessful) {
                            callback.invoke(response.body())
                        }
                    }

                    override fun onFailure(
                        call: retrofit2.Call<BaseTResp<KeypadResponseStatus>>,
                        t: Throwable
                    ) {
                        t.printStackTrace()
                        ViseLog.i(Unit)
                    }
                })

            // The counter drops on each tick right after the request is sent, not when the reply
            // arrives. With the budget at 30, the 30th tick brings it to 0, sends null and stops
            // the timer.
            remainingPolls--
            if (remainingPolls <= 0) {
                callback.invoke(null)
                rxTimerUtil.cancel()
            }
        }
    }
}
