/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this app from its
 * callers: the GET request builder of OkHttpUtils.get().
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetBuilder {

    private final OkHttpClient mClient;
    private String mUrl;

    public GetBuilder(OkHttpClient client) {
        mClient = client;
    }

    public GetBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public RequestCall build() {
        Request request = new Request.Builder().url(mUrl).get().build();
        return new RequestCall(mClient, request);
    }
}
