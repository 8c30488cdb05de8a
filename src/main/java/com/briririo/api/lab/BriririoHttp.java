/*
 * Builds the app's single network entry point and the domains its requests go to. getInstance
 * spins on casLock so that one BriririoHttp is built around the shared BriririoHttpClient. init
 * must run before requests are made: it picks a host from the session debug level, builds a
 * ConfigRequest with the header, token and timeout interceptors, and registers the base URL with
 * RetrofitUrlManager. After login, initWithToken stores the token and adds the user and OTA
 * domains next to the default one.
 */
package com.briririo.api.lab;

import android.app.Application;

import com.briririo.api.lab.interceptor.DynamicConnectTimeout;
import com.briririo.api.lab.interceptor.HeaderInterceptor;
import com.briririo.api.lab.interceptor.TokenInterceptor;
import com.briririo.api.lab.net.UrlConfig;
import com.briririo.api.lab.storage.MKDataUtil;
import com.briririo.net.BriririoHttpClient;
import com.briririo.smarthome.common.AppUtil;
import com.briririo.smarthome.data.TokenVo;
import com.briririo.utils.FileUtil;
import com.vise.log.ViseLog;

import java.util.concurrent.atomic.AtomicInteger;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import app.session.SessionManager;

/** @Function: 网络接口入口 */
public class BriririoHttp {
    /**
     * Gate for getInstance. 0 means the instance is not created yet, 1 means creation is in
     * progress, and 2 means mInstance is ready. The value is never reset, so only one BriririoHttp is
     * ever built.
     */
    public static final AtomicInteger casLock = new AtomicInteger(0);
    public BriririoHttpClient mHttpClient = BriririoHttpClient.getInstance();
    public static volatile BriririoHttp mInstance;

    public static BriririoHttp getInstance() {
        // The thread that wins the compare-and-set builds the instance, raises the gate to 2, then
        // loops once more and leaves through the break; every other caller spins without sleeping
        // until it reads 2, so mInstance is set before anyone returns it.
        while (true) {
            if (casLock.compareAndSet(0, 1)) {
                mInstance = new BriririoHttp();
                casLock.incrementAndGet();
            } else {
                if (casLock.get() == 2) {
                    break;
                }
            }
        }
        return mInstance;
    }

    public <T> T create(Class<T> service) {
        return mHttpClient.create(service);
    }

    /** 初始化网络环境 */
    public void init(Application mApplication) {
        UrlConfig.mApplication = mApplication;
        boolean isDebug = false;
        String baseUrl;

        String host;
        // Level 1 always enables debug; level 2 enables it only for the three listed packages; any
        // other level uses the production host and needs both a debuggable APK and a listed
        // package.
        if (SessionManager.getInstance().getDebugLevel() == 1) {
            host = "rdus.server.example";
            isDebug = true;
        } else if (SessionManager.getInstance().getDebugLevel() == 2) {
            host = "rd.server.example";
            if ("com.briririo.smarthome".equals(FileUtil.getPackageName(mApplication))
                    || "com.briririo.sdk".equals(FileUtil.getPackageName(mApplication))
                    || "com.briririo.smartplus".equals(FileUtil.getPackageName(mApplication))) {
                isDebug = true;
            }
        } else {
            host = "www.iot-cloud.example";
            if (AppUtil.isApkInDebug(mApplication)) {
                if ("com.briririo.smarthome".equals(FileUtil.getPackageName(mApplication))
                        || "com.briririo.sdk".equals(FileUtil.getPackageName(mApplication))
                        || "com.briririo.smartplus".equals(FileUtil.getPackageName(mApplication))) {
                    isDebug = true;
                    ViseLog.i("Debug 模式，把Log 开启");
                }
            }
        }
        baseUrl = System.getProperty("briririo.baseUrl", "https://" + host + "/smart-global/");
        ConfigRequest configRequest = new ConfigRequest.Builder()
                .debuggable(isDebug)
                .logOut2(isDebug)
                .addInterceptor(new HeaderInterceptor()) //header 拦截
                .addInterceptor(new TokenInterceptor()) // token拦截，
                .addInterceptor(new DynamicConnectTimeout()) //动态调整，连接时间
                .serverUrl2(baseUrl).build();
        // The client is configured first, then the same baseUrl becomes RetrofitUrlManager's
        // default_domain, and its logging follows the config's logOut value.
        mHttpClient.init(configRequest);
        RetrofitUrlManager.getInstance().startAdvancedModel(baseUrl);
        RetrofitUrlManager.getInstance().putDomain("default_domain", baseUrl);
        RetrofitUrlManager.getInstance().setDebug(configRequest.logOut());
    }

    /** 登陆成功，再初始化 token 与域名信息 */
    public void initWithToken(TokenVo vo) {
        // A null vo clears the stored token but leaves any user_domain and ota_domain entries set
        // by an earlier call.
        if (vo == null) {
            MKDataUtil.putToken(null);
            return;
        }
        MKDataUtil.putToken(vo.getToken());
        // 覆盖 默认域名
        RetrofitUrlManager.getInstance().putDomain("user_domain", vo.getSvr());
        // 添加OTA 域名 覆盖默认域名
        RetrofitUrlManager.getInstance().putDomain("ota_domain", vo.getOtaUrl());
    }

    /**
     * Reads the session's token info, not the token MKDataUtil stores in initWithToken.
     */
    public boolean isLogout() {
        return SessionManager.getInstance().getTokenInfo() == null;
    }

    /**
     * Integer division truncates, so 15500 ms reports 15; per-call timeouts set by
     * DynamicConnectTimeout do not change this client value.
     */
    public int timeout() {
        return mHttpClient.mOkHttpClient.connectTimeoutMillis() / 1000;
    }
}
