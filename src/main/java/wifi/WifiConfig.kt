/*
 * The fields stay null, and r stays 0, until the JSON sets them.
 */
package wifi

/** The Wi-Fi QR code's JSON, read by the camera: s SSID, p password, t bind session, c country, r region mode. */
class WifiConfig {
    var s: String? = null
    var p: String? = null
    var t: String? = null
    var c: String? = null
    var r: Int = 0
}
