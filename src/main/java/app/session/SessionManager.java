/*
 * Process-wide session holder: one instance, created on first access, keeps the app's identity
 * settings and the current token. init2 must run first: it stores the Application, reads package
 * name, version, app id, secret and company from the manifest meta-data, takes the default locale,
 * then sets up storage, logging and HTTP. initTicket exchanges the callback's ticket and the
 * secret for a TokenVo through TicketClient, reports the result, and keeps the callback so
 * refreshTicket can repeat the exchange. updateUserInfo overwrites token fields, and clearSession
 * drops token and callback.
 */
package app.session;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.briririo.api.lab.BriririoHttp;
import com.briririo.common.ModelCodeUtil;
import com.briririo.smarthome.data.TokenVo;
import com.briririo.smarthome.data.UserInfoResult;
import com.briririo.storage.module.ModuleMMKv;
import com.briririo.utils.FileUtil;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;

import java.util.Locale;


/**
 * 会话管理器
 *
 * 【游客模式】应用默认启动为游客身份， 无 Session {<br/>
 * 【会员模式】调用 initTicket() 成功后为会员身份, 已拥有 Session {<br/>
 * 【会话更新】调用 updateUserInfo() 用以更新 Session {<br/>
 *
 * 初始化调用顺序｛<br/>
 * 1. 必须调用 init2(application) 初始化｛<br/>
 * 2. 调用 initTicket(TicketCallback) 会员身份｛<br/>
 */
public class SessionManager {

    /**
     * Set by init2; initLogging checks it to tell whether init2 has run.
     */
    public Application application;
    public TicketCallback ticketCallback;
    /**
     * Holds the last fetchToken result, so a failed exchange also resets it to null; null means
     * guest mode.
     */
    public TokenVo tokenInfo;

    public String packageName;
    public String appId;
    public String appSecret;
    public String company;
    public String versionName;
    public String locale;
    /** The vendor cloud's environment digit the lock is told with its country code (0 = production). */
    public int serverEnv;

    /**
     * Initialization-on-demand holder: the JVM builds the instance once, when this class is first
     * used, and class loading makes that thread-safe.
     */
    public static class SingletonHolder {
        public static final SessionManager instance = new SessionManager();

        public static SessionManager getInstance() {
            return instance;
        }
    }

    public static SessionManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Before init2 it returns without configuring anything; otherwise it removes every planted log
     * tree and plants one Logcat tree, with debuggable deciding whether output is allowed.
     */
    public void initLogging(boolean debuggable) {
        if (application == null) {
            ViseLog.e("You must call init method");
            return;
        }
        ViseLog.getLogConfig().configAllowLog(debuggable).configShowBorders(false);
        ViseLog.uprootAll();
        ViseLog.plant(new LogcatTree());
    }

    /**
     * Defaults to Log.DEBUG, which isDebug reports as false; any other level makes isDebug true.
     */
    public int debugLevel = Log.DEBUG;

    public Boolean isDebug() {
        return debugLevel != Log.DEBUG;
    }

    /**
     * 获取 Session 会话
     */
    public TokenVo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * 初始化通用信息
     * <p>
     * 游客身份.
     */
    public void init2(final Application application) {
        // Stored first because initLogging, called below, returns early while application is null.
        this.application = application;
        //包名
        packageName = FileUtil.getPackageName(application);
        //版本名称
        versionName = FileUtil.getVersionName(this.application);
        //AppId
        appId = readAppId(this.application);
        //AppSecret
        appSecret = readAppSecret(this.application);
        //Company
        company = readCompany(this.application);
        //默认语言
        locale = Locale.getDefault().toString();
        ModuleMMKv.getInstance().init(application);
        // Passing false turns log output off until initLogging is called again with true.
        initLogging(false);
        BriririoHttp.getInstance().init(application);

    }

    /**
     * 初始化会员信息
     * <p>
     * 更新 Session 会话, 传递票据接口回调对象
     */
    public void initTicket(TicketCallback ticketCallback) {
        // With no callback there is nothing to report to, so it only logs; a previously saved
        // callback stays in place.
        if (ticketCallback == null) {
            ViseLog.e("ticket interface is empty");
            return;
        }
        // appSecret comes from init2 or loadAppInfo; without it the callback fails before
        // getTicket is even asked.
        if (appSecret==null){
            ViseLog.e("AppSecret is empty");
            ticketCallback.onFailure();
            return;
        }
        String ticket = ticketCallback.getTicket();
        // Null and zero-length tickets both fail the callback without saving it.
        if (TextUtils.isEmpty(ticket)) {
            ViseLog.e("Ticket is empty");
            ticketCallback.onFailure();
            return;
        }
        // Saved only after both checks pass, so refreshTicket later reuses this callback.
        this.ticketCallback = ticketCallback;
        // Created on first use and then shared by later initTicket and refreshTicket calls.
        if (ticketService == null) {
            ticketService = new TicketClient();
        }
        // The result replaces tokenInfo outright; null counts as failure and leaves the manager in
        // guest mode.
        tokenInfo = ticketService.fetchToken(ticket, appSecret);
        if (tokenInfo != null) {
            ViseLog.i("Ticket initialize success");
            ticketCallback.onSuccess();
        } else {
            ViseLog.i("Ticket initialize failed");
            ticketCallback.onFailure();
        }

    }

    /**
     * Null input leaves the token untouched; a missing token is created first, so user info can
     * arrive before any ticket exchange.
     */
    public void updateUserInfo(UserInfoResult userInfoResult) {
        if (userInfoResult == null) {
            return;
        }
        if (tokenInfo == null) {
            tokenInfo = new TokenVo();
        }
        // Expire arrives as text; null or unparsable values leave 0, e.g. "3600" becomes 3600
        // while "1h" logs the parse error and stores 0.
        int expire = 0;
        try {
            if (userInfoResult.getExpire() != null) {
                expire = Integer.parseInt(userInfoResult.getExpire());
            }
        } catch (Exception e) {
            ViseLog.e(e.toString());
        }
        // Each listed field is copied from the result as returned, with no null checks here.
        tokenInfo.setNickName(userInfoResult.getNickName());
        tokenInfo.setUid(userInfoResult.getUid());
        tokenInfo.setToken(userInfoResult.getToken());
        tokenInfo.setExpire(expire);
        tokenInfo.setSvr(userInfoResult.getSvr());
        tokenInfo.setOtaUrl(userInfoResult.getOtaUrl());
        tokenInfo.setIdentity(userInfoResult.getIdentity());
        tokenInfo.setCountryNameZh(userInfoResult.getCountryNameZh());
        tokenInfo.setCountryNameEn(userInfoResult.getCountryNameEn());
        tokenInfo.setPhonecode(userInfoResult.getPhonecode());
        tokenInfo.setStaticUrl(userInfoResult.getStaticUrl());
        tokenInfo.setTinyuid(userInfoResult.getTinyuid());
        tokenInfo.setSite(userInfoResult.getSite());
        tokenInfo.setMacKey(userInfoResult.getMacKey());
        tokenInfo.setBindAccount(userInfoResult.getBindAccount());
        tokenInfo.setEmail(userInfoResult.getEmail());
        tokenInfo.setAvata(userInfoResult.getAvatar());
        tokenInfo.setOauthUrl(userInfoResult.getOauthUrl());
        tokenInfo.setStoreUrl(userInfoResult.getStoreUrl());
        tokenInfo.setStoreAuth(userInfoResult.getStoreAuth());
    }

    public TicketClient ticketService;

    /**
     * 使用已保存的票据回调重新获取 Session
     */
    public void refreshTicket() {
        // Needs a callback saved by initTicket; after clearSession or clearCallback it only logs.
        if (ticketCallback == null) {
            ViseLog.e("ticket interface is empty");
            return;
        }
        if (ticketService == null) {
            ticketService = new TicketClient();
        }
        String ticket = ticketCallback.getTicket();
        // As in initTicket, a null result clears tokenInfo and fails the callback.
        tokenInfo = ticketService.fetchToken(ticket, appSecret);
        if (tokenInfo != null) {
            ticketCallback.onSuccess();
        } else {
            ticketCallback.onFailure();
        }
    }

    /**
     * 清除 Session 与票据回调
     */
    public void clearSession() {
        // Returns to guest mode; ticketService and the identity values from init2 are kept, so
        // initTicket can run again without init2.
        tokenInfo = null;
        ticketCallback = null;
    }

    /**
     * Drops only the callback: the current token stays, but refreshTicket does nothing until
     * initTicket saves a new one.
     */
    public void clearCallback() {
        ticketCallback = null;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(int debugLevel) {
        // Uses the same rule as isDebug: any level other than Log.DEBUG counts as debug.
        ModelCodeUtil.INSTANCE.setDebug(debugLevel != Log.DEBUG);
        this.debugLevel = debugLevel;
    }

    /**
     * Reads meta-data from this app's own package; a failed package lookup is logged and yields
     * null, as does a missing key.
     */
    private String readAppId(Context context) {
        String appId = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            appId = bundle.getString("com.briririo.appid");
        } catch (PackageManager.NameNotFoundException e) {
            ViseLog.i(e.toString());
        }
        return appId;
    }

    /**
     * Same lookup as readAppId, for the secret entry.
     */
    private String readAppSecret(Context context) {
        String appSecret = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            appSecret = bundle.getString("com.briririo.appsecret");
        } catch (PackageManager.NameNotFoundException e) {
            ViseLog.i(e.toString());
        }
        return appSecret;
    }

    /**
     * Same lookup as readAppId, for the company entry.
     */
    private String readCompany(Context context) {
        String company = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            company = bundle.getString("com.briririo.company");
        } catch (PackageManager.NameNotFoundException e) {
            ViseLog.i(e.toString());
        }
        return company;
    }

    /**
     * Overrides the values init2 read, nulls included, and leaves packageName and versionName
     * alone; call it after init2, which would otherwise overwrite them.
     */
    public void loadAppInfo(SessionInfo info) {
        appId = info.getAppId();
        appSecret = info.getAppSecret();
        company = info.getCompany();
        locale = info.getLocale();
    }
}
