package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK (its native libraries can't load here): the outcome of a
 * login, a send or a download.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
