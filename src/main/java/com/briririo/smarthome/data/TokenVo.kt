/*
 * Holds the logged-in account and its server details as parsed from the session response; every
 * field starts null, 0 or empty.
 */
package com.briririo.smarthome.data

/** The vendor-cloud session: token, the user's server (svr) and OTA domains, and the account. */
class TokenVo {
    var nickName: String? = null
    var uid: String? = null
    var token: String? = null
    /**
     * An Int here, while UserInfoResult carries expire as a String.
     */
    var expire: Int = 0
    var svr: String? = null
    var otaUrl: String? = null
    var identity: String? = null
    var countryNameZh: String? = null
    var countryNameEn: String? = null
    var phonecode: String? = null
    var staticUrl: String? = null
    var tinyuid: String? = null
    var site: String? = null
    var macKey: String? = null
    /** Each lock's offline key (Base64) as the ticket hands it out; binding a lock adds its key. */
    var oflKeys: MutableList<OfKeyResult> = ArrayList()
    var bindAccount: String? = null
    var email: String? = null
    /**
     * Named avata, unlike avatar in UserInfoResult, so each is read from its own JSON key.
     */
    var avata: String? = null
    var oauthUrl: String? = null
    var storeUrl: String? = null
    var storeAuth: String? = null
}
