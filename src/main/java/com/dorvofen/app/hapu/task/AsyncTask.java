/*
 * Runs one background job on its own thread and hands the string result back through a Handler. A
 * null result is replaced with an error message that depends on network state. Callers subclass,
 * call execute once, and may cancel to stop delivery.
 */
package com.dorvofen.app.hapu.task;

import android.os.Handler;
import android.os.Message;

import com.dorvofen.app.hapu.pub.IResultCode;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

public abstract class AsyncTask extends Thread implements IResultCode {

    public abstract String doInBackground(String[] params);

    protected void onPostExecute(String result) {
    }

    String params[], result;

    /**
     * Built without a Looper, so it binds to the constructing thread, and onPostExecute runs
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onPostExecute(result);
        }
    };

    volatile boolean isRunning = true;

    @Override
    public void run() {
        isRunning = true;

        result = doInBackground(params);

        if (result == null) {
            if (ToolUtil.isNetworkConnected(HttpUtil.mContext)) {
                result = "未知错误";
            } else {
                result = "网络连接失败，请检查网络";
            }
        }
        // A cancel before this point suppresses delivery.
        if (isRunning) {
            handler.sendEmptyMessage(0);
        }
        isRunning = false;
    }

    public void execute(String... params) {
        this.params = params;
        // A Thread starts only once, so a second execute throws IllegalThreadStateException.
        start();
    }

    public boolean isCancelled() {
        return !isRunning;
    }

    public void cancel() {
        try {
            // Interrupt only sets a flag, so doInBackground keeps running unless it checks for it.
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRunning = false;
    }

}
