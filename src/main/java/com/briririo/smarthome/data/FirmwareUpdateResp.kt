/*
 * Carries the firmware check answer: code, message, and the image's download url and checksum.
 */
package com.briririo.smarthome.data

/** Answer of the firmware check: code 0 = success; data.productmodel names the image to fetch. */
class FirmwareUpdateResp {
    /**
     * -1 until parsed, so a reply without a code reads as failure.
     */
    var code: Int = -1
    var msg: String? = null
    var data: Data? = null

    val success: Boolean
        get() = code == 0

    class Data {
        var productmodel: ProductModel? = null
    }

    class ProductModel {
        var url: String? = null
        var checksum: String? = null
    }
}
