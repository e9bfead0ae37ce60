/*
 * Stand-in for OkGo's requests (com.lzy.okgo.request): a form POST or a GET sent through the
 * OkHttpClient that OkGo holds, retried on failure, with OkGo's reply cache.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;

public class Request<T> {
    /** Kept replies by cache key: the time they were kept and the body. */
    private static final Map<String, Object[]> cache = new ConcurrentHashMap<>();

    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String cacheKey;
    private CacheMode cacheMode = OkGo.getInstance().getCacheMode();
    private long cacheTime = OkGo.getInstance().getCacheTime();
    private int retryCount = OkGo.getInstance().getRetryCount();

    public Request(String url, boolean post) {
        this.url = url;
        this.post = post;
        this.cacheKey = url;
    }

    /** Retry count. */
    public Request<T> a(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Form parameters. */
    public Request<T> a(Map<String, String> params, boolean... isReplace) {
        // isReplace is ignored here: a repeated key always takes the new value, while OkGo appends
        // it when the flag is false.
        this.params.putAll(params);
        return this;
    }

    /** Cache key. */
    public Request<T> a(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public Request<T> a(CacheMode cacheMode) {
        return cacheMode(cacheMode);
    }

    public Request<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** How long a kept reply stays usable, in milliseconds; negative: for ever. */
    public Request<T> a(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public void a(AbsCallback<T> callback) {
        execute(callback);
    }

    public void execute(final AbsCallback<T> callback) {
        // Kept replies live only in this in-memory map for the life of the process; OkGo keeps its
        // cache in a database on the device.
        final Object[] kept = cache.get(cacheKey);
        final boolean keptUsable = kept != null && (cacheTime < 0 || System.currentTimeMillis() - (Long) kept[0] <= cacheTime);
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST && keptUsable) {
            deliver(callback, 2, kept[1], null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(build()).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        T body = callback.convertResponse(response);
                        cache.put(cacheKey, new Object[]{System.currentTimeMillis(), body});
                        deliver(callback, 1, body, null);
                        return;
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && keptUsable) {
                    deliver(callback, 2, kept[1], null);
                } else {
                    deliver(callback, 3, null, failure);
                }
            }
        }).start();
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        // Parameters go only into a POST form: a GET is sent to the bare URL, where OkGo would
        // append them as a query string.
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    /** kind 1: success, 2: kept reply, 3: error; always on the main thread. */
    @SuppressWarnings("unchecked")
    private void deliver(final AbsCallback<T> callback, final int kind, final Object body, final Throwable failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response<T> response = new Response<>((T) body, failure);
                if (kind == 1) {
                    callback.a(response);
                } else if (kind == 2) {
                    callback.b(response);
                } else {
                    callback.c(response);
                }
            }
        });
    }
}
