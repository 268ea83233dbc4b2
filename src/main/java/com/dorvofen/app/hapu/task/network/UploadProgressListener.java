/*
 * Upload progress callback; subclasses must implement onProgress, while onSuccess and onFail do
 * nothing.
 */
package com.dorvofen.app.hapu.task.network;

public abstract class UploadProgressListener {
    public abstract void onProgress(long total,long current);

    public void onSuccess(String msg){}

    public void onFail(String msg){}
}
