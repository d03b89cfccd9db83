/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this app from its
 * callers: the result handler of RequestCall.execute. parseNetworkResponse runs on the worker
 * thread; onResponse, onError and inProgress run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Download progress, from 0 to 1, of a body of total bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
