/*
 * Forwards each AegisBusinessInterface call unchanged to the wrapped instance, adding no behaviour
 * of its own.
 */
package app.pairing

import com.briririo.p2p.setting.bean.APP_DEVICE_PAIR_DEVICE_RESP
import com.briririo.smarthome.data.DeviceModel
import aegis.AegisBusinessInterface
import listener.PairingCallback

class PairingBusinessDelegate(aegisBusinessInterface: AegisBusinessInterface): AegisBusinessInterface {
    @JvmField
    val delegate: AegisBusinessInterface = aegisBusinessInterface

    override fun pairDevice(homeStationModel: DeviceModel, pairDeviceResp: APP_DEVICE_PAIR_DEVICE_RESP) {
        delegate.pairDevice(homeStationModel, pairDeviceResp)
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun setCallback(callback: PairingCallback?) {
        delegate.setCallback(callback)
    }
}
