/* Stand-in for okhttputils (com.zhy:okhttputils 2.0.x) Callback: turns the okhttp3 response into T; onResponse,
   onError and inProgress run on the main thread. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Progress 0..1 of an upload (or download); does nothing unless overridden. */
    public void inProgress(float progress) {
    }

    /** Runs on the okhttp3 worker thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
