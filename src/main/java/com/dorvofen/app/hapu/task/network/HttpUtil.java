/*
 * Gives callers one entry point for POST requests and file uploads that return ActionResult.
 * Without a listener, a request runs on the calling thread and ToolUtil.parseResult parses its
 * text. With a listener, an optional wait dialog is shown and an AsyncTask waits the listener's
 * waitMills and runs the request. It then hides the dialog and hands the result to onResult, while
 * the method itself returns null. Uploads pick a file from the parameters and pass it to
 * OSSUploadUtil instead of the HTTP methods.
 */
package com.dorvofen.app.hapu.task.network;

import android.content.Context;

import com.dorvofen.app.hapu.HaPuApplication;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IResultCode;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.util.DLog;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil extends HttpBase implements IResultCode {
    public static Context mContext;
    private static final String TAG = HttpUtil.class.getSimpleName();

    public static ActionResult doPost(String url, Map<String, String> params, final OnHttpResultListener onHttpResultListener) {
        if (onHttpResultListener == null) {
            // The null listener is passed on to HttpBase, which then reports no progress.
            return ToolUtil.parseResult(doPost(mContext, url, params, onHttpResultListener));
        }
        if (ToolUtil.stringNotNull(onHttpResultListener.waitTip)) {
            // The dialog is built on the application context and shown only when
            // ToolUtil.stringNotNull accepts waitTip.
            showWaitTranslate(HaPuApplication.getInstance().getApplicationContext(), onHttpResultListener.waitTip);
        }
        new AsyncTask() {
            ActionResult actionResult = null;

            @Override
            public String doInBackground(String[] parames) {
                // An optional delay before the request; an interrupt just cuts it short.
                if (onHttpResultListener != null && onHttpResultListener.waitMills > 0)
                    try {
                        Thread.sleep(onHttpResultListener.waitMills);
                    } catch (Exception e) {

                    }
                String json = doPost(mContext, url, params, onHttpResultListener);
                DLog.e(TAG, "响应字符串： " + json);
                // The parsed result is kept in a field of the task so onPostExecute can hand it
                // over. "error" text from HttpBase goes through the same parse.
                actionResult = ToolUtil.parseResult(json);
                return null;
            }

            protected void onPostExecute(String json) {
                // hideWait runs whether or not this call showed a dialog, so it closes whatever
                // shared dialog is showing.
                hideWait();
                onHttpResultListener.onResult(actionResult);
            }
        }.execute();
        // Null here means the result is still on its way to onResult.
        return null;
    }

    public static ActionResult doPost(String url, Map<String, String> params) {
        return doPost(url, params, null);
    }

    public static ActionResult doPost(String url) {
        return doPost(url, new HashMap<String, String>(), null);
    }


    public static ActionResult doPost(String url, OnHttpResultListener onHttpResultListener) {
        return doPost(url, new HashMap<String, String>(), onHttpResultListener);
    }

    public static ActionResult doPost(String url, String json, OnHttpResultListener onHttpResultListener) {
        if (onHttpResultListener == null) {
            // Same flow as the map form, but the body is the given JSON string and HttpBase
            // applies no concurrency gate to it.
            return ToolUtil.parseResult(doPost(mContext, url, json));
        }
        if (ToolUtil.stringNotNull(onHttpResultListener.waitTip)) {
            showWaitTranslate(HaPuApplication.getInstance().getApplicationContext(), onHttpResultListener.waitTip);
        }
        new AsyncTask() {
            ActionResult actionResult = null;

            @Override
            public String doInBackground(String[] parames) {
                if (onHttpResultListener != null && onHttpResultListener.waitMills > 0)
                    try {
                        Thread.sleep(onHttpResultListener.waitMills);
                    } catch (Exception e) {

                    }
                String resultJson = doPost(mContext, url, json);
                actionResult = ToolUtil.parseResult(resultJson);
                return null;
            }

            protected void onPostExecute(String json) {
                hideWait();
                onHttpResultListener.onResult(actionResult);
            }
        }.execute();
        return null;
    }

    public static ActionResult doPost(String url, String json) {
        return doPost(url, json, null);
    }

    public static ActionResult doPost(String url, BaseModel model) {
        // The model's toMap result becomes the form fields.
        return doPost(url, model.toMap(), null);
    }

    public static ActionResult doPost(String url, BaseModel model, OnHttpResultListener onHttpResultListener) {
        return doPost(url, model.toMap(), onHttpResultListener);
    }

    /*
     * 上传文件方法
     * dir -- 所上传的文件目录
     * params -- 参数
     * onHttpResultListener -- 接口回调
     */
    public static ActionResult doPostFile(String dir, final Map<String, Object> params, final OnHttpResultListener onHttpResultListener) {
        // With no listener the upload runs at once on the calling thread through the two-argument
        // overload.
        if (onHttpResultListener == null) {
            return doPostFile(dir, params);
        }
        if (ToolUtil.stringNotNull(onHttpResultListener.waitTip)) {
            showWaitTranslate(HaPuApplication.getInstance().getApplicationContext(), onHttpResultListener.waitTip);
        }
        new AsyncTask() {
            ActionResult actionResult = null;

            @Override
            public String doInBackground(String[] parames) {
                if (onHttpResultListener != null && onHttpResultListener.waitMills > 0)
                    try {
                        Thread.sleep(onHttpResultListener.waitMills);
                    } catch (Exception e) {

                    }
                actionResult = doPostFile(dir, params);
                return null;
            }

            protected void onPostExecute(String json) {
                hideWait();
                onHttpResultListener.onResult(actionResult);
            }
        }.execute();
        return null;
    }

    /*
     * 上传文件方法
     * dir -- 所上传的文件目录
     * params -- 参数
     * uploadProgressListener -- 上传进度回调
     */
    public static ActionResult doPostFile(String dir, final Map<String, Object> params, final UploadProgressListener uploadProgressListener) {
        // Only one file is uploaded: the first File value, in the map's iteration order, that
        // exists on disk. Missing files are passed over and other values are ignored.
        ActionResult actionResult = new ActionResult();
        Map<String, String> data = new HashMap<>();//创建返回结果对象
        File file = null;
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {//循环参数对象
            String key = iter.next();
            Object obj = params.get(key);
            if (obj instanceof File) {//当循环出是File对象的时候
                file = (File) obj;
                if (file.exists()) {//当该文件存在的时候，并跳出循环
                    break;
                }
                file = null;
            }
        }
        // If no file exists, the result is marked failed with a message and no upload is made.
        if (file == null) {//当文件不存在的时候，设置失败信息及返回
            actionResult.setSuccess(false);
            actionResult.setMessage("未找到需要上传的文件");
        } else {
            //调用阿里oss上传代码通道
            try {
                // The URL the upload returns is handed back under the key "url" in the result's
                // map. Any exception instead yields a failed result with its own message.
                String url = OSSUploadUtil.upload(dir, file, uploadProgressListener);//执行上传代码
                data.put("url", url);//将url 放入返回数组
                actionResult.setSuccess(true);
                actionResult.setMapList(data);
            } catch (Exception e) {
                e.printStackTrace();
                actionResult.setSuccess(false);
                actionResult.setMessage("APP上传文件失败");
            }
        }
        return actionResult;
    }

    public static ActionResult doPostFile(String dir, final Map<String, Object> params) {
        // Supplies a listener that ignores progress, so the upload never gets a null one.
        return doPostFile(dir, params, new UploadProgressListener() {
            @Override
            public void onProgress(long totalBytes, long remainingBytes) {

            }
        });
    }

    public interface OnResultListener {
        void onResult(Object result);
    }
}
