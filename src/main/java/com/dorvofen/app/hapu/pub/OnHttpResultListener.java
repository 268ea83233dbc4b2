/*
 * Base callback for HTTP API calls: subclasses must implement onResult, may override onProgress,
 * and can carry a waiting tip and wait duration.
 */
package com.dorvofen.app.hapu.pub;

import com.dorvofen.app.hapu.model.sys.ActionResult;

/**
 * Http请求API结果回调
 *
 */
public abstract class OnHttpResultListener {
    /**
     * These default to an empty tip and zero milliseconds; each constructor sets only the fields
     * it takes.
     */
    public String waitTip = "";
    public long waitMills = 0;


    public OnHttpResultListener(long waitMills) {
        this.waitMills = waitMills;
    }

    public OnHttpResultListener(String waitTip) {
        this.waitTip = waitTip;
    }

    public OnHttpResultListener(String waitTip, long waitMills) {
        this.waitMills = waitMills;
        this.waitTip = waitTip;
    }

    public OnHttpResultListener() {
    }

    //处理进度
    public void onProgress(long currentSize, long totalSize) {

    }

    //请求结果
    abstract public void onResult(ActionResult res);
}
