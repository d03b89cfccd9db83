/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this app from its
 * callers: the form POST builder of OkHttpUtils.post(); the params go in a form-encoded body.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostFormBuilder {

    private final OkHttpClient mClient;
    private final FormBody.Builder mForm = new FormBody.Builder();
    private String mUrl;

    public PostFormBuilder(OkHttpClient client) {
        mClient = client;
    }

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        mForm.add(key, value);
        return this;
    }

    public RequestCall build() {
        Request request = new Request.Builder().url(mUrl).post(mForm.build()).build();
        return new RequestCall(mClient, request);
    }
}
