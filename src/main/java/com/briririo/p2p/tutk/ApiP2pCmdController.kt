/*
 * Loads the TUTK and media native libraries when the object is first used, then brings the TUTK
 * SDK up in three steps: set the license key, initialize the IOTC module, then initialize the AV
 * module. Three public flags record which steps have succeeded. Each step runs only while its flag
 * is false, so a repeated call retries just the steps that failed. destroyTutkSdk tears down AV
 * and then IOTC and clears those two flags, but leaves the license flag set, so a later
 * initTutkSdk does not set the key again.
 */
package com.briririo.p2p.tutk

import android.app.Application
import android.os.Environment
import com.briririo.encrypt.EncryptUtil
import com.briririo.logsystem.helper.LogTutkHelper
import com.briririo.utils.FileUtil
import com.tutk.IOTC.AVAPIs
import com.tutk.IOTC.IOTCAPIs
import com.tutk.IOTC.RDTAPIs
import com.tutk.IOTC.St_LogAttr
import com.tutk.IOTC.TUTKGlobalAPIs
import com.vise.log.ViseLog
import app.session.SessionManager

object ApiP2pCmdController {
    /**
     * Only the license-key call must return exactly this value; the IOTC and AV initializers count
     * any result of zero or more as success.
     */
    const val SUCCESS_CODE = 0

    //IOTCAPIs是否已初始化
    @JvmField
    var IOTCAPISINITIALIZE = false

    //AVAPIs是否已初始化
    @JvmField
    var AVAPISINITIALIZE = false

    //License Key是否已设置
    @JvmField
    var SETLICENSEKEY = false

    //最大通道数
    @JvmField
    var MAX_CHANNEL_NUMBER = 100

    init {
        // As EncryptUtil does: where the libraries are missing the load is logged and the SDK
        // calls fail on their own.
        try {
        // All loads share one try block, so the first library that fails to load also stops every
        // load listed after it.
        System.loadLibrary("AVAPIs")
        System.loadLibrary("IOTCAPIs")
        System.loadLibrary("RDTAPIs")
        System.loadLibrary("TUTKGlobalAPIs")

        System.loadLibrary("avutil")
        System.loadLibrary("avcodec")
        System.loadLibrary("avformat")
        System.loadLibrary("swscale")
        System.loadLibrary("swresample")
        System.loadLibrary("avfilter")
        System.loadLibrary("ffmpegdecoder")

        System.loadLibrary("faac")

        System.loadLibrary("speexdsp")
        } catch (e: UnsatisfiedLinkError) {
            ViseLog.i("loadLibrary: ${e.message}")
        }
    }

    //配置Tutk日志
    private fun logout() {
        // Log files go to the external cache when storage is mounted, even read-only, and to the
        // internal cache otherwise. Each case uses a tutklog folder with one file per SDK module.
        var path: String
        val storageState = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == storageState || Environment.MEDIA_MOUNTED_READ_ONLY == storageState) {
            path = SessionManager.getInstance().application.externalCacheDir!!.absolutePath
            path += "/tutklog/"
        } else {
            path = SessionManager.getInstance().application.cacheDir.absolutePath
            path += "/tutklog/"
        }
        //创建
        FileUtil.getTargetFolder("$path" + "temp" + "/")
        var info = St_LogAttr()
        info.path = "${path}IOTCAPIs.txt"
        IOTCAPIs.IOTC_Set_Log_Attr(info)

        info = St_LogAttr()
        info.path = "${path}AVAPIs.txt"
        AVAPIs.AV_Set_Log_Attr(info)

        info = St_LogAttr()
        info.path = "${path}RDTAPIs.txt"
        RDTAPIs.RDT_Set_Log_Attr(info)

        info = St_LogAttr()
        info.path = "${path}TUTKGlobalAPIs.txt"
        TUTKGlobalAPIs.TUTK_Set_Log_Attr(info)

        ViseLog.i("TutkLog config success: $path")
    }

    internal fun destroyTutkSdk() {
        // AV is torn down before IOTC, the reverse of the order used in initTutkSdk.
        if (AVAPISINITIALIZE) {
            AVAPIs.avDeInitialize()
            AVAPISINITIALIZE = false
            ViseLog.i("AVAPIs DeInitialize.")
        }
        if (IOTCAPISINITIALIZE) {
            IOTCAPIs.IOTC_DeInitialize()
            IOTCAPISINITIALIZE = false
            ViseLog.i("IOTCAPIs DeInitialize.")
        }
    }

    //初始化sdk
    fun initSDK(application: Application) {
        //第一步 初始化ApiP2pCmdApplication
        ApiP2pCmdApplication.init(application)
        //第二步 初始化TutkSdk
        initTutkSdk()
    }


    /**
     * Returns true only when all three flags are set after the attempt. For example, if the key
     * and IOTC succeeded on an earlier call but AV failed, the next call goes straight to
     * avInitialize and returns true if that call now returns zero or more.
     */
    internal fun initTutkSdk(): Boolean {
        //都已初始化，直接返回true
        if (IOTCAPISINITIALIZE && AVAPISINITIALIZE && SETLICENSEKEY) {
            ViseLog.i("Tutk SDK initialize Success")
            return true
        }

        //设置licensekey
        if (!SETLICENSEKEY) {
            // The key is read with the application registered through ApiP2pCmdApplication, which
            // initSDK sets up just before calling this method.
            val ret: Int = TUTKGlobalAPIs.TUTK_SDK_Set_License_Key(EncryptUtil.getTTKey(ApiP2pCmdApplication.getApplication()))
            if (ret != SUCCESS_CODE) {
                LogTutkHelper.getInstance().subIOTCInitializeFailed(ret, 0, "SDK Set License Key API 失败")
            } else {
                SETLICENSEKEY = true
            }
            ViseLog.i("TUTK SDK Set License Key, ret: $ret")
        }


        //初始化IOTCAPIs
        if (!IOTCAPISINITIALIZE) {
            // Session limits are set before IOTC_Initialize2 and are applied again on every retry
            // of this step.
            IOTCAPIs.IOTC_Set_Max_Session_Number(20)
            IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(20)
            val ret = IOTCAPIs.IOTC_Initialize2(0)
            val version = IOTCAPIs.IOTC_Get_Version_String()
            if (ret >= 0) {
                IOTCAPISINITIALIZE = true
            } else {
                LogTutkHelper.getInstance().subIOTCInitializeFailed(ret, 0, "IOTC APIS 初始化失败")
            }
            ViseLog.i("IOTCAPIs initialize, ret: $ret, version: $version")
        }


        //初始化AVAPIs
        if (!AVAPISINITIALIZE) {
            val ret = AVAPIs.avInitialize(MAX_CHANNEL_NUMBER)
            if (ret >= 0) {
                AVAPISINITIALIZE = true
            } else {
                LogTutkHelper.getInstance().subAVInitializeFailed(ret, 0, "AVAPIS 初始化失败")
            }
            ViseLog.i("AVAPIs initialize, ret: $ret")
        }

        //SDK初始化结果
        if (IOTCAPISINITIALIZE && AVAPISINITIALIZE && SETLICENSEKEY) {
            ViseLog.i("Tutk SDK initialize Success")
            LogTutkHelper.getInstance().subSDKInitializeSuccess()
            return true
        } else {
            if (!SETLICENSEKEY) {
                ViseLog.i("SDK Set License Key failed")
                LogTutkHelper.getInstance().subSDKInitializeFailed(-92, "设置License Key失败")
            }
            if (!IOTCAPISINITIALIZE) {
                ViseLog.i("IOTCAPIs initialize failed")
                LogTutkHelper.getInstance().subSDKInitializeFailed(-92, "初始化IOTC模块失败")
            }
            if (!AVAPISINITIALIZE) {
                ViseLog.i("AVAPIs initialize failed")
                LogTutkHelper.getInstance().subSDKInitializeFailed(-93, "初始化AVAPIs模块失败")
            }
            ViseLog.i("Tutk SDK initialize Fail")
        }
        return false//初始化失败
    }
}
