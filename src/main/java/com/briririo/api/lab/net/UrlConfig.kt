package com.briririo.api.lab.net

import android.app.Application
import android.content.Intent
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/** The application the vendor HTTP layer runs in, and its named base URLs. */
object UrlConfig {
    lateinit var mApplication: Application

    @JvmStatic
    fun addDomainUrl(name: String, url: String) {
        RetrofitUrlManager.getInstance().putDomain(name, url)
    }

    @JvmStatic
    fun senBroadCast(intent: Intent) {
        mApplication.sendBroadcast(intent)
    }
}
