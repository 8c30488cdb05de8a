/*
 * Mirrors TokenVo's account fields except the offline key list, with every field a nullable
 * String.
 */
package com.briririo.smarthome.data

/** The account as the vendor cloud returns it; SessionManager.updateUserInfo copies it into TokenVo. */
class UserInfoResult {
    var nickName: String? = null
    var uid: String? = null
    var token: String? = null
    /**
     * A String, so copying it into TokenVo's Int expire needs a conversion.
     */
    var expire: String? = null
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
    var bindAccount: String? = null
    var email: String? = null
    /**
     * avatar here, avata in TokenVo.
     */
    var avatar: String? = null
    var oauthUrl: String? = null
    var storeUrl: String? = null
    var storeAuth: String? = null
}
