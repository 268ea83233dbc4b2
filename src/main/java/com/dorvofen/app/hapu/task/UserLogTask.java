/*
 * Posts a content log record for a published item, with kind fixed at "2", and writes the server's
 * reply message to the Android log: info level on success, error level otherwise.
 */
package com.dorvofen.app.hapu.task;

import android.util.Log;

import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UserLogTask {

    static String TAG = "UserLogTask";

    /**
     * 记录一条内容日志
     *
     * @param publishId
     */
    public static void insertContentLog(String publishId) {
        Map<String, String> data = new HashMap<>();
        data.put("publishId", publishId);
        data.put("kind", "2");

        // The outcome only reaches the log through the listener; the caller gets no result or
        // error back.
        HttpUtil.doPost("UserLog/createUserLog.html", ToolUtil.mapToJson(data), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult res) {
                if (res.isSuccess()) {
                    Log.i(TAG, res.getMessage());
                } else {
                    Log.e(TAG, res.getMessage());
                }
            }
        });
    }

}
