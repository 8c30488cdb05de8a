package com.briririo.net.config;

import java.util.List;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * BriririoHttpClient.init reads these values once. timeOut is in seconds, and the last three may
 * return null.
 */
public interface HttpConfig {
    long timeOut();
    boolean logOut();
    String serverUrl();
    Converter.Factory jsonConverter();
    CallAdapter.Factory callAdapter();
    List<Interceptor> interceptors();
}
