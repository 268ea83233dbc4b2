/*
 * Sends blocking POST requests through a shared OkHttp client and returns the response text, or
 * "error" after logging any exception. Relative paths are joined to BASE_URL, and full URLs are
 * moved onto it when REDIRECT is set. doPost with a map sends a form and lets at most two such
 * calls run at once through count; the string form sends JSON; doPostFile sends multipart data
 * with file parts. Each records the status in SysConstant.responseCode. A single static progress
 * dialog is shown by showWaitTranslate and hidden through waitHandler.
 */
package com.dorvofen.app.hapu.task.network;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.util.DLog;
import com.dorvofen.app.hapu.util.FileLog;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class HttpBase {
    /**
     * Number of doPost(Map) calls in progress at once; it is read and changed under the class
     * lock.
     */
    static int count = 0;
    /**
     * The one dialog shared by all callers. showWaitTranslate reuses it while it shows, and
     * waitHandler hides it and clears it so the next call builds a fresh one.
     */
    static ProgressDialog waitDialog;
    static String TAG = HttpBase.class.getSimpleName();
    /**
     * Relative paths are appended with no separator, so a base taken from the property needs its
     * own trailing slash, like the default.
     */
    static String BASE_URL = System.getProperty("hapu.server.url", "https://api.example/");
    /**
     * With the server setting given, full URLs that the code names go to that server too.
     */
    static boolean REDIRECT = System.getProperty("hapu.server.url") != null;
    static Handler waitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.hide();
                    waitDialog = null;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };
    public static Dialog showWaitTranslate(Context mContext, String msg) {
        // A visible dialog only gets its message replaced, so nested waits share one dialog and a
        // single hideWait closes it for all of them.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.setMessage(msg);
        } else {
            if (Build.VERSION.SDK_INT >= 11)
                waitDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            else
                waitDialog = new ProgressDialog(mContext);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The back key may cancel it, but a touch outside may not; the cancel listener does
            // nothing.
            waitDialog.setCancelable(true);
            waitDialog.setMessage(msg);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
            // A failure to show is ignored, and the dialog is still kept in waitDialog and
            // returned.
            try {
                waitDialog.show();
            } catch (Exception e) {

            }
        }
        return waitDialog;
    }

    public static void hideWait() {
        // Hiding runs in handleMessage on the thread of the looper the handler was built with, not
        // on the caller's thread, so a background task can ask for it.
        waitHandler.sendEmptyMessage(0);
    }
    /*
     * 该方法适用于有文件上传的情况
     */
    public static String doPostFile(Context mContext, String url, Map<String, Object> params, UploadProgressListener uploadProgressListener) {
        try {
            String requestUrl = BASE_URL + url;
            // The JSON built from params serves only the logs; the request itself is multipart.
            JSONObject jsonObject = new JSONObject(params);
            String json = jsonObject.toString();
            DLog.e(TAG, "请求地址：" + url);
            DLog.e(TAG, "请求数据：" + json);
            if (SysConstant.isDemo) {
                FileLog.e(TAG, url + "     " + json);
            }
            MultipartBody.Builder requestBody = new MultipartBody.Builder();
            requestBody.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                Object obj = params.get(key);
                // Null values are skipped, strings become text parts, and files become parts typed
                // image/png whatever their content. Any other value type is left out.
                if (obj == null) {
                    continue;
                }
                if (obj instanceof String) {
                    requestBody.addFormDataPart(key, obj.toString());
                } else if (obj instanceof File) {
                    File file = (File) obj;
                    requestBody.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                }
            }
            // The wrapper relays progress only when the caller gave a listener.
            ExMultipartBody exMultipartBody = new ExMultipartBody(requestBody.build(), new UploadProgressListener() {
                @Override
                public void onProgress(long totalBytes, long remainingBytes) {
                    if (uploadProgressListener != null)
                        uploadProgressListener.onProgress(totalBytes, remainingBytes);
                }
            });
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(exMultipartBody)
                    .build();
            OkHttpClient client = OkHttpClientUtil.getInstance().getOkHttpClient();
            Call call = client.newCall(request);
            // execute blocks the calling thread until the server answers or the call fails.
            Response response = call.execute();
            // The status goes into shared state, and the body is returned for any status. Callers
            // must check SysConstant.responseCode or the text to tell failures apart.
            SysConstant.responseCode = response.code();
            ResponseBody responseBody = response.body();
            String result;
            if (response.code() == 200 || response.code() == 201) {
                result = responseBody.string();
            } else {
                result = responseBody.string();
            }
            if (SysConstant.isDemo) {
                FileLog.e(TAG, result);
            }
            DLog.e(TAG, "响应字符串：" + result);
            return result;
        } catch (Exception ex) {
            // Any exception, from building the body to reading the response, is logged with its
            // stack trace to the file log and turned into the literal "error".
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String error = sw.toString(); // stack trace as a string
            FileLog.e(TAG, error);
            ex.printStackTrace();
            return "error";
        }
    }

    public static String doPost(Context mContext, String url, Map<String, String> params, OnHttpResultListener onHttpResultListener) {
        boolean busy;
        // Gate on count: a call proceeds and increments it only while fewer than two are running.
        // With count 0 or 1 the call goes on and makes it 1 or 2; with count 2 it waits.
        synchronized (HttpBase.class) {
            busy = count > 1;
            if (!busy) {
                count++;
            }
        }
        if (busy) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After 200 ms the whole call starts over, gate included, and this repeats while two
            // others still run.
            return doPost(mContext, url, params, onHttpResultListener);
        }
        String result = "";
        try {

            String requestUrl;
            if (url.startsWith("http")) {
                requestUrl = REDIRECT ? BASE_URL + url.replaceFirst("^https?://[^/]+/", "") : url;
            } else {
                requestUrl = BASE_URL + url;
            }

            FormBody.Builder formBuilder = new FormBody.Builder();//创建表单请求体
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Values that ToolUtil.stringNotNull rejects are left out of the form, though the
                // logged JSON still shows them.
                if (ToolUtil.stringNotNull(value))
                    formBuilder.add(key, value);//传递键值对参数
            }

            JSONObject jsonObject = new JSONObject(params);
            String json = jsonObject.toString();
            DLog.e(TAG, "请求地址：" + url);
            DLog.e(TAG, "请求数据：" + json);
            DLog.e(TAG, "请求Header：token=***");
            if (SysConstant.isDemo) {
                FileLog.e(TAG, url + "     " + json);
            }
            // Progress from the form body goes to the result listener's onProgress, if there is a
            // listener.
            ExPostBody exPostBody = new ExPostBody(formBuilder.build(), new UploadProgressListener() {
                @Override
                public void onProgress(long totalBytes, long remainingBytes) {
                    if (onHttpResultListener != null)
                        onHttpResultListener.onProgress(totalBytes, remainingBytes);
                }
            });
            // OkHttp's addHeader rejects a null value, so a missing token is sent as an empty one.
            // The empty value is also stored back.
            if (SysConstant.ACCESS_TOKEN == null) {
                SysConstant.ACCESS_TOKEN = "";
            }
            Request request;
            // This one endpoint gets a fixed appId and token pair in place of the stored access
            // token.
            if (url.contains("findDynamicVideoRecommend")) {
                request = new Request.Builder()//创建Request 对象
                        .url(requestUrl)
                        .addHeader("Content-type", "application/x-www-form-urlencoded")
                        .addHeader("appId", "YOUR_APP_ID")
                        .addHeader("token", "YOUR_TOKEN")
                        .post(exPostBody)
                        .build();
            } else {
                request = new Request.Builder()//创建Request 对象
                        .url(requestUrl)
                        .addHeader("Content-type", "application/x-www-form-urlencoded")
                        .addHeader("token", SysConstant.ACCESS_TOKEN)
                        .post(exPostBody)
                        .build();
            }
            OkHttpClient client = OkHttpClientUtil.getInstance().getOkHttpClient();
            Call call = client.newCall(request);
            Response response = call.execute();

            SysConstant.responseCode = response.code();
            ResponseBody responseBody = response.body();

            if (response.code() == 200 || response.code() == 201) {
                result = responseBody.string();
            } else {
                result = responseBody.string();
            }
            if (SysConstant.isDemo) {
                FileLog.e(TAG, result);
            }
            DLog.e(TAG, "响应字符串：" + result);
            return result;
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String error = sw.toString(); // stack trace as a string
            FileLog.e(TAG, error);
            ex.printStackTrace();
            return "error";
        } finally {
            synchronized (HttpBase.class) {
                // Runs on success and on error alike, undoing the increment made at the gate. The
                // busy branch returns before the try, so only calls that incremented will
                // decrement.
                count--;
            }
        }
    }

    public static String doPost(Context mContext, String url, String paramsStr) {
        // Sends paramsStr as a JSON body, with no concurrency gate and no progress reporting. URL
        // and token handling match the map form.
        try {
            String requestUrl;
            if (url.startsWith("http")) {
                requestUrl = REDIRECT ? BASE_URL + url.replaceFirst("^https?://[^/]+/", "") : url;
            } else {
                requestUrl = BASE_URL + url;
            }
            DLog.e(TAG, "请求地址：" + url);
            DLog.e(TAG, "请求数据：" + paramsStr);
            DLog.e(TAG, "请求Header：token=***");
            if (SysConstant.isDemo) {
                FileLog.e(TAG, url + "     " + paramsStr);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr);
            Request request = new Request.Builder()//创建Request 对象
                    .url(requestUrl)
                    .post(body)
                    .addHeader("Content-type", "application/x-www-form-urlencoded")
                    .addHeader("token", SysConstant.ACCESS_TOKEN == null ? "" : SysConstant.ACCESS_TOKEN)
                    .build();
            OkHttpClient client = OkHttpClientUtil.getInstance().getOkHttpClient();
            Call call = client.newCall(request);
            Response response = call.execute();

            SysConstant.responseCode = response.code();
            ResponseBody responseBody = response.body();
            String result;
            if (response.code() == 200 || response.code() == 201) {
                result = responseBody.string();
            } else {
                result = responseBody.string();
            }
            if (SysConstant.isDemo) {
                FileLog.e(TAG, result);
            }
            DLog.e(TAG, "响应字符串：" + result);
            return result;
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String error = sw.toString(); // stack trace as a string
            FileLog.e(TAG, error);
            ex.printStackTrace();
            return "error";
        }
    }
}
