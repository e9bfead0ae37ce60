/*
 * An empty onResult; callers subclass this class and override onResult.
 */
package com.renlelia.investigate.http;

/**
 * 回调函数
 */
public class HttpResponse implements Callback_HttpRequest {
    @Override
    public void onResult(int code, String msg, Object obj) {
    }
}
