/*
 * Connects the FingerPrintService interface to the service object BriririoHttp creates. Each
 * method forwards the caller's parameter map and hands back the resulting Retrofit Call. No
 * request is started here: the caller decides whether to execute or enqueue the Call. A Retrofit
 * Call runs only once, so a retry needs clone() or a fresh method call. The only state is the
 * service object, fixed at construction and used by every method of one proxy.
 */
package app.network

import com.briririo.api.lab.BriririoHttp
import com.briririo.smarthome.data.AegisBindStatusModel
import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DoorbellBindStatusModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.FingerSettingItemModel
import com.briririo.smarthome.data.QueryDbInfoModel
import com.briririo.smarthome.network.api.FingerPrintService
import retrofit2.Call

/**
 * Implements FingerPrintService by passing every call unchanged to the implementation BriririoHttp
 * builds, so callers can depend on the interface alone.
 */
class FingerPrintApiProxy : FingerPrintService {

    /**
     * Created once, when the proxy is constructed, so each new FingerPrintApiProxy asks BriririoHttp
     * for its own service object.
     */
    private val fingerPrintService =
        BriririoHttp.getInstance().create(
            FingerPrintService::class.java
        )

    override fun bindFingerPrint(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return fingerPrintService.bindFingerPrint(parameter)
    }

    override fun unbindFbDevice(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return fingerPrintService.unbindFbDevice(parameter)
    }

    /**
     * The type argument is nullable, so a caller reading the FingerSettingItemModel out of the
     * response must handle null.
     */
    override fun fbDeviceList(parameter: MutableMap<String, String>): Call<BaseResult<FingerSettingItemModel?>> {
        return fingerPrintService.fbDeviceList(parameter)
    }

    override fun getFbScope(parameter: MutableMap<String, String>): Call<BaseTResp<FingerPrintScopeOfUseModel>> {
        return fingerPrintService.getFbScope(parameter)
    }


    override fun updateFbScope(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return fingerPrintService.updateFbScope(parameter)
    }

    /**
     * Unlike updateFbScope, the payload type here is String?, so the wrapped value may be null.
     */
    override fun updateFbName(parameter: MutableMap<String, String>): Call<BaseTResp<String?>> {
        return fingerPrintService.updateFbName(parameter)
    }

    override fun addFingerPrint(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return fingerPrintService.addFingerPrint(parameter)
    }

    /**
     * The payload is a List of AegisBindStatusModel rather than a single model, so callers iterate
     * it.
     */
    override fun checkLockBindStatus(parameter: MutableMap<String, String>): Call<BaseTResp<List<AegisBindStatusModel>>> {
        return fingerPrintService.checkLockBindStatus(parameter)
    }

    override fun checkDoorBellBindStatus(parameter: MutableMap<String, String>): Call<BaseTResp<DoorbellBindStatusModel>> {
        return fingerPrintService.checkDoorBellBindStatus(parameter)
    }

    override fun bindLinkageLockByDoorbell(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return fingerPrintService.bindLinkageLockByDoorbell(parameter)
    }

    override fun unbindLinkageLockByDoorbell(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return fingerPrintService.unbindLinkageLockByDoorbell(parameter)
    }

    /**
     * fbRestart, queryDbInfoByMac and batchDelFb wrap their payloads in BaseResult rather than
     * BaseTResp, so callers unpack these three through a different wrapper type.
     */
    override fun fbRestart(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return fingerPrintService.fbRestart(parameter)
    }

    /**
     * This is the only method here that takes a read-only Map, so callers may pass an immutable
     * map; all other methods require MutableMap.
     */
    override fun queryDbInfoByMac(parameter: Map<String, String>): Call<BaseResult<QueryDbInfoModel>> {
        return fingerPrintService.queryDbInfoByMac(parameter)
    }

    /**
     * Adding a method to FingerPrintService needs a matching override here, since the class must
     * implement every abstract member of the interface.
     */
    override fun batchDelFb(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return fingerPrintService.batchDelFb(parameter)
    }
}
