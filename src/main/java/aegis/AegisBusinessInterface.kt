package aegis

import com.briririo.p2p.setting.bean.APP_DEVICE_PAIR_DEVICE_RESP
import com.briririo.smarthome.data.DeviceModel
import listener.PairingCallback

/**
 * Pairs a device found by a home station (the pair-device answer names it), reporting to a callback.
 */
interface AegisBusinessInterface {
    fun pairDevice(homeStationModel: DeviceModel, pairDeviceResp: APP_DEVICE_PAIR_DEVICE_RESP)

    fun cancel()

    fun setCallback(callback: PairingCallback?)
}
