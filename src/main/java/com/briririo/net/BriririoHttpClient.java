/*
 * Holds one process-wide OkHttp client and Retrofit instance. getInstance creates the holder once,
 * init builds both from an HttpConfig, and create turns a service interface into an
 * implementation. init must run before create, because until then create logs an error and returns
 * a service bound to a placeholder base URL. The OkHttp builder passes through RetrofitUrlManager,
 * so requests can switch host by header.
 */
package com.briririo.net;

import com.briririo.net.config.HttpConfig;
import com.briririo.net.interceptor.BriririoHttpLogger;
import com.vise.log.ViseLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class BriririoHttpClient {
    public static volatile BriririoHttpClient mInstance;
    public OkHttpClient mOkHttpClient;
    public Retrofit mRetrofit;
    public final static AtomicInteger casLock = new AtomicInteger(0);

    // casLock: 0 = not created, 1 = being created, 2 = created
    public static BriririoHttpClient getInstance(){
        // Spins until the instance exists. The thread that wins the swap from 0 to 1 builds it,
        // and every other thread keeps looping until the state reads 2.
        while(true) {

            if(casLock.compareAndSet(0, 1)) {
                mInstance = new BriririoHttpClient();
                // Moves the state from 1 to 2 only after mInstance is assigned, so waiting threads
                // never return before the field is set.
                casLock.incrementAndGet();
                break;
            }
            int currentStatus = casLock.get();
            if(currentStatus == 2) {
                break;
            }
        }
        return mInstance;
    }
    public <T> T create(Class<T> serviceClass) {
        if(null==mRetrofit){
            ViseLog.e("Please initialize network");
            return new Retrofit.Builder()
                    .baseUrl("http://null/")
                    .build()
                    .create(serviceClass);
        }
        return mRetrofit.create(serviceClass);
    }

    public void init(HttpConfig config){
        OkHttpClient.Builder builder = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder());
        builder.readTimeout(config.timeOut(), TimeUnit.SECONDS)
                .writeTimeout(config.timeOut(), TimeUnit.SECONDS)
                .connectTimeout(config.timeOut(), TimeUnit.SECONDS);



        // Caller interceptors are added before the logger, so the logger sees each request after
        // they have changed it.
        if (config.interceptors() != null && config.interceptors().size()>0) {
            for (Interceptor interceptor : config.interceptors()) {
                builder.addInterceptor(interceptor);
            }
        }

        if (config.logOut()) {
            BriririoHttpLogger logging = new BriririoHttpLogger();
            logging.level(BriririoHttpLogger.LogLevel.BODY);
            builder.addInterceptor(logging);
        }

        mOkHttpClient = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(config.serverUrl());

        // The converter and the call adapter are both optional. Without a converter, Retrofit
        // handles only its built-in body types.
        if(config.jsonConverter()!=null){
            retrofitBuilder.addConverterFactory(config.jsonConverter());
        }
        if(config.callAdapter()!=null){
            retrofitBuilder.addCallAdapterFactory(config.callAdapter());
        }

        retrofitBuilder.client(mOkHttpClient);

        mRetrofit = retrofitBuilder.build();
    }
}
