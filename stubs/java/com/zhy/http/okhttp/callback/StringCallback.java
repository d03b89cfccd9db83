/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this app from its
 * callers: hands over the response body as a String.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
