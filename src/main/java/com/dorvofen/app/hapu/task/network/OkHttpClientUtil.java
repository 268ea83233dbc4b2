/*
 * Keeps one shared OkHttpClient: getInstance creates the holder on its first call, the private
 * constructor builds the client with fixed timeouts, and getOkHttpClient returns that same client
 * on every later call.
 */
package com.dorvofen.app.hapu.task.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientUtil {
    private OkHttpClient okHttpClient;


    private static OkHttpClientUtil mydoctorclient;


    public static OkHttpClientUtil getInstance() {
        if (mydoctorclient == null) {
            mydoctorclient = new OkHttpClientUtil();
        }
        return mydoctorclient;
    }


    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }


    private OkHttpClientUtil() {
        // Units are milliseconds, so each timeout is 120 s.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120000, TimeUnit.MILLISECONDS)
                .readTimeout(120000, TimeUnit.MILLISECONDS)
                .writeTimeout(120000, TimeUnit.MILLISECONDS)
                .build();
    }
}
