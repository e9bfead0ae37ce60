/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: only the members
 * this app calls, under the names it calls them. The HTTP work is handed on to OkHttp.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.Request;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * Global settings, which every new request takes as its defaults, and the request factories.
 */
public class OkGo {
    private static final OkGo instance = new OkGo();

    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.IF_NONE_CACHE_REQUEST;
    private long cacheTime = -1L;
    private int retryCount = 3;

    public static OkGo getInstance() {
        return instance;
    }

    /** A POST request. */
    public static <T> Request<T> b(String url) {
        return new Request<>(url, true);
    }

    /** A GET request; its body goes to a FileCallback. */
    public static Request<File> get(String url) {
        return new Request<>(url, false);
    }

    public OkGo init(Application application) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
