package com.briririo.bridgemodule.bean

/**
 * 账户信息: the signed-in user the app hands to the H5 page (sent as JSON).
 */
data class AccountModel(val token: String?, val uid: String?, val nickName: String?)
