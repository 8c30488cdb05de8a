/*
 * Supplies the settings an HTTP client reads through HttpConfig: base URL, interceptors, a Gson
 * converter, an RxJava2 call adapter, a logout flag and a timeout. Values are collected on the
 * nested Builder. build() passes the builder to the constructor, and the init block copies its
 * URL, interceptors, debuggable and logOut values into the instance. The remaining URL and path
 * fields keep their defaults and can only be changed by assigning to them directly.
 */
package com.briririo.api.lab

import com.briririo.net.config.HttpConfig
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ConfigRequest(builder: Builder) : HttpConfig {
    /**
     * Only a default in name: init replaces it with the builder's URL, which stays null unless
     * setServerUrl or serverUrl2 was called, so serverUrl() can return null.
     */
    var mServerUrl: String? = "https://www.iot-cloud.example/smart-global"
    var mServerAuthUrl = "https://api.vendor-us.example/"
    var mServerPath = "smart-global"
    var mOfficeUrl = "https://www.vendor-home.example"
    var mStoreUrl = "https://www.vendor-home.example/shop/" // The mall address
    var mBriririoLabUrl = "https://eu.vendor-cdn.example/smart-res/shop/index.html?timestamp="
    var mFaqUrl = "https://www.vendor-cdn.example/uc/faq.html" // FAQ
    var mDefaultServerUrl = "https://www.iot-cloud.example/smart-global" // default server address
    /**
     * Not copied from the builder, so only direct assignment changes what timeOut() returns.
     */
    var mHttpTimeout: Long = 20 // request timeout
    var mAppUpdateBaseUrl = "http://api.vendor-us.example:4080/admin/ota/version/Cam-PT/010320/2/newest" //App update interface address
    var mGlobalPath = "smart-global"
    /**
     * interceptors() returns this same list object, so callers who add to it change this config.
     */
    val sessionInterceptors: MutableList<Interceptor> = ArrayList<Interceptor>()
    var debuggable: Boolean = false
    var isLogOut = false

    override fun serverUrl(): String? {
        return mServerUrl
    }

    override fun interceptors(): MutableList<Interceptor> {
        return sessionInterceptors
    }

    override fun jsonConverter(): Converter.Factory {
        // A new Gson-backed factory is created on every call.
        return GsonConverterFactory.create()
    }

    override fun callAdapter(): CallAdapter.Factory? {
        return RxJava2CallAdapterFactory.create()
    }

    override fun logOut(): Boolean {
        return isLogOut
    }

    override fun timeOut(): Long {
        return mHttpTimeout
    }




    /**
     * Offers Unit-returning setters alongside chainable variants (serverUrl2, logOut2,
     * addInterceptor, debuggable); both styles write the same fields.
     */
    class Builder {
        private var serverUrl: String? = null
        private val interceptors: MutableList<Interceptor> = ArrayList<Interceptor>()
        private var debuggable = false
        private var logOut = false

        fun addInterceptor(interceptor: Interceptor): Builder {
            interceptors.add(interceptor)
            return this
        }

        fun debuggable(debuggable: Boolean): Builder {
            this.debuggable = debuggable
            return this
        }

        fun build(): ConfigRequest {
            return ConfigRequest(this)
        }

        fun setServerUrl(url: String?) {
            serverUrl = url
        }

        fun serverUrl2(url: String): Builder {
            serverUrl = url
            return this
        }

        fun setDebuggable(debuggable: Boolean) {
            this.debuggable = debuggable
        }

        fun getDebuggable(): Boolean {
            return debuggable
        }

        fun setLogOut(logOut: Boolean) {
            this.logOut = logOut
        }

        fun isLogOut(): Boolean {
            return logOut
        }

        fun logOut2(logOut: Boolean): Builder {
            this.logOut = logOut
            return this
        }

        fun getServerUrl(): String? {
            return serverUrl
        }

        fun getInterceptors(): List<Interceptor> {
            return interceptors
        }
    }


    /**
     * Runs after the property initializers above, so the builder's values replace the defaults.
     * Interceptors are copied element by element, so later builder additions don't reach this
     * config.
     */
    init {
        sessionInterceptors.addAll(builder.getInterceptors())
        mServerUrl = builder.getServerUrl()
        debuggable = builder.getDebuggable()
        isLogOut = builder.isLogOut()
    }
}
