/*
 * Forwards device-setting requests to a DeviceSettingService instance obtained from BriririoHttp,
 * covering renaming, deletion, firmware checks, face IDs, battery reports, work modes,
 * notifications, preset positions and invitations. Each override passes its arguments through
 * untouched and returns the delegate's retrofit2.Call, leaving execution, error handling and
 * unwrapping to the caller. The class keeps no state besides the delegate, and no method here
 * depends on another having been called first. Response wrappers differ by endpoint (BaseTResp,
 * BaseResult or a bare FirmwareUpdateResp), and each is kept exactly as the interface declares it.
 */
package app.network

import com.briririo.api.lab.BriririoHttp
import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.BatteryReportAverageModel
import com.briririo.smarthome.data.BatteryReportEveryDayModel
import com.briririo.smarthome.data.BatteryReportSummaryModel
import com.briririo.smarthome.data.DeviceCombineInfo
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.EventNotificationModel
import com.briririo.smarthome.data.EventNotificationRingModel
import com.briririo.smarthome.data.FaceRecognitionModel
import com.briririo.smarthome.data.FirmwareUpdateResp
import com.briririo.smarthome.data.InvitationResult
import com.briririo.smarthome.data.PresetPosition
import com.briririo.smarthome.data.aiservice.ProductFeatureModel
import com.briririo.smarthome.data.feature.GroupFeaturesModel
import com.briririo.smarthome.data.workmode.ModeDataModel
import com.briririo.smarthome.data.workmode.SwitchModeModel
import com.briririo.smarthome.data.workmode.WorkModeListModel
import com.briririo.smarthome.data.workmode.WorkModeSpecsModel
import com.briririo.smarthome.network.api.DeviceSettingService

class DeviceSettingServiceImpl : DeviceSettingService{
    /**
     * Exposed to Java as a plain field with no getter. Each DeviceSettingServiceImpl instance
     * obtains its own service from BriririoHttp at construction.
     */
    @JvmField
    val delegate :DeviceSettingService =
        BriririoHttp.getInstance().create(DeviceSettingService::class.java)

    override fun deleteDevice(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.deleteDevice(parameter)
    }

    /**
     * The pid goes as its own argument beside the map. It is not merged into the map here, so
     * callers should not expect it among the map entries.
     */
    override fun doDevNameSet(
        pid: String,
        parameter: Map<String, String>
    ): retrofit2.Call<BaseTResp<String>> {
        return delegate.doDevNameSet(pid,parameter)
    }

    /**
     * Returns Call<FirmwareUpdateResp> with no BaseTResp wrapper, so its result is read
     * differently from the rest of this class.
     */
    override fun doQryDevInfoAndCheckUpdate(
        modelCode: String,
        parameter: Map<String, String>
    ): retrofit2.Call<FirmwareUpdateResp> {
        return delegate.doQryDevInfoAndCheckUpdate(modelCode,parameter)
    }

    /**
     * Same pid-plus-map shape as doDevNameSet; a DeviceModel comes back inside BaseTResp.
     */
    override fun doQryDeviceInfo(
        pid: String,
        parameter: Map<String, String>
    ): retrofit2.Call<BaseTResp<DeviceModel>> {
        return delegate.doQryDeviceInfo(pid,parameter)
    }

    /**
     * faceIDDelete, faceIDList and faceIDUpdate take no id argument, so any identifier has to
     * travel in the map.
     */
    override fun faceIDDelete(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.faceIDDelete(parameter)
    }

    override fun faceIDList(parameter: Map<String, String>): retrofit2.Call<BaseTResp<List<FaceRecognitionModel>>> {
        return delegate.faceIDList(parameter)
    }

    override fun faceIDUpdate(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.faceIDUpdate(parameter)
    }

    override fun getInfoByDevicePid(parameter: Map<String, String>): retrofit2.Call<BaseTResp<DeviceCombineInfo>> {
        return delegate.getInfoByDevicePid(parameter)
    }

    override fun getPropertySpecs(parameter: Map<String, String>): retrofit2.Call<BaseTResp<List<WorkModeSpecsModel>>> {
        return delegate.getPropertySpecs(parameter)
    }

    /**
     * The three battery-report calls (average, everyday list, and summary plus today) are separate
     * requests. None reuses another's result here, so a screen needing all three issues three
     * Calls.
     */
    override fun getReportAverage(parameter: Map<String, String>): retrofit2.Call<BaseTResp<BatteryReportAverageModel>> {
        return delegate.getReportAverage(parameter)
    }

    override fun getReportEverydayList(parameter: Map<String, String>): retrofit2.Call<BaseTResp<List<BatteryReportEveryDayModel>>> {
        return delegate.getReportEverydayList(parameter)
    }

    override fun getReportSummaryAndToday(parameter: Map<String, String>): retrofit2.Call<BaseTResp<BatteryReportSummaryModel>> {
        return delegate.getReportSummaryAndToday(parameter)
    }

    /**
     * Both group-feature lookups return the same GroupFeaturesModel type. Which one is used rests
     * only on the delegate method called, not on anything checked here.
     */
    override fun getSettingGroupFeature(parameter: Map<String, String>): retrofit2.Call<BaseTResp<GroupFeaturesModel>> {
        return delegate.getSettingGroupFeature(parameter)
    }

    override fun getSettingGroupFeatureByModule(parameter: Map<String, String>): retrofit2.Call<BaseTResp<GroupFeaturesModel>> {
        return delegate.getSettingGroupFeatureByModule(parameter)
    }

    override fun getWorkModeList(parameter: Map<String, String>): retrofit2.Call<BaseTResp<List<WorkModeListModel>>> {
        return delegate.getWorkModeList(parameter)
    }

    override fun modifyDeviceInfo(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.modifyDeviceInfo(parameter)
    }

    override fun qryNotificationRing(parameter: Map<String, String>): retrofit2.Call<BaseTResp<EventNotificationRingModel>> {
        return delegate.qryNotificationRing(parameter)
    }

    override fun qryNotifications(parameter: Map<String, String>): retrofit2.Call<BaseTResp<EventNotificationModel>> {
        return delegate.qryNotifications(parameter)
    }

    override fun queryCloudFeatures(parameter: Map<String, String>): retrofit2.Call<BaseTResp<ProductFeatureModel>> {
        return delegate.queryCloudFeatures(parameter)
    }

    override fun queryDoorbellMainInfo(parameter: Map<String, String>): retrofit2.Call<BaseTResp<DeviceRemoteStausModel>> {
        return delegate.queryDoorbellMainInfo(parameter)
    }

    /**
     * Preset-position delete, query and save are independent forwards; any ordering between save
     * and query is up to the caller.
     */
    override fun requestDeletePresetPosition(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.requestDeletePresetPosition(parameter)
    }

    /**
     * Invitation send, list and delete forward their maps unchanged. No local list of invitations
     * is kept, so each list call reflects only what that request returns.
     */
    override fun requestInvitationDelete(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.requestInvitationDelete(parameter)
    }

    override fun requestInvitationList(parameter: Map<String, String>): retrofit2.Call<BaseTResp<List<InvitationResult>>> {
        return delegate.requestInvitationList(parameter)
    }

    override fun requestInvitationSend(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.requestInvitationSend(parameter)
    }

    override fun requestQueryPresetPosition(parameter: Map<String, String>): retrofit2.Call<BaseTResp<List<PresetPosition>>> {
        return delegate.requestQueryPresetPosition(parameter)
    }

    override fun requestSavePresetPosition(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.requestSavePresetPosition(parameter)
    }

    /**
     * The only call here with a request body: the map and the ModeDataModel are passed to the
     * delegate in that order.
     */
    override fun saveMode(
        parameter: Map<String, String>,
        body: ModeDataModel
    ): retrofit2.Call<BaseTResp<String>> {
        return delegate.saveMode(parameter,body)
    }

    override fun setNotificationRing(parameter: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.setNotificationRing(parameter)
    }

    /**
     * Takes an EventNotificationModel, the same type qryNotifications returns, rather than a map,
     * so a fetched model can be passed back after edits.
     */
    override fun setNotifications(parameter: EventNotificationModel): retrofit2.Call<BaseTResp<String>> {
        return delegate.setNotifications(parameter)
    }

    /**
     * Returns BaseResult, not BaseTResp like the calls around it.
     */
    override fun setSlaveDeviceTempDisconnect(parameter: Map<String, String>): retrofit2.Call<BaseResult<String>> {
        return delegate.setSlaveDeviceTempDisconnect(parameter)
    }

    /**
     * Returns a SwitchModeModel, unlike saveMode, which returns only a String payload.
     */
    override fun switchMode(parameter: Map<String, String>): retrofit2.Call<BaseTResp<SwitchModeModel>> {
        return delegate.switchMode(parameter)
    }

    /**
     * updateDeviceShowStatus and the two notification updates below share the pid-plus-map shape.
     * pid is not checked for blank values before forwarding.
     */
    override fun updateDeviceShowStatus(
        pid: String,
        parameter: Map<String, String>
    ): retrofit2.Call<BaseTResp<String>> {
        return delegate.updateDeviceShowStatus(pid,parameter)
    }

    override fun updateNotificationIntervalUpdate(
        pid: String,
        parameter: Map<String, String>
    ): retrofit2.Call<BaseTResp<String>> {
        return delegate.updateNotificationIntervalUpdate(pid,parameter)
    }

    override fun updateNotificationStatus(
        pid: String,
        parameter: Map<String, String>
    ): retrofit2.Call<BaseTResp<String>> {
        return delegate.updateNotificationStatus(pid,parameter)
    }



}
