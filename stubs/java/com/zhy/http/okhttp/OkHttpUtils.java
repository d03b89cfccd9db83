/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this app from its
 * callers. Only the members the app calls are here; the requests themselves are made by okhttp3.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient sClient;

    /**
     * Keeps the client every later request is made with.
     */
    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static GetBuilder get() {
        return new GetBuilder(sClient);
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder(sClient);
    }
}
