/*
 * A single callback that receives a request's result code, message and payload.
 */
package com.renlelia.investigate.http;

/**
 * 回调函数
 */
public interface Callback_HttpRequest {
    void onResult(int code, String msg, Object obj);
}
