/*
 * Stand-in for OkGo's callback base (com.lzy.okgo.callback). Every call arrives on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

public abstract class AbsCallback<T> {

    /** Turns the server's reply into the body; runs on the request's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws IOException;

    /** Success. */
    public abstract void a(Response<T> response);

    /** The request failed and a kept reply stands in for it. */
    public void b(Response<T> response) {
    }

    /** The request failed and there is no kept reply. */
    public void c(Response<T> response) {
    }

    /** Download progress. */
    public void a(Progress progress) {
    }
}
