/*
 * Checks for an app update in the background by posting the installed version code to the version
 * endpoint. It then hands a result string, version name, description and download link to the
 * listener on the main thread. The result is "true" when the server's versionCode differs from the
 * installed version name, NO_DATA when they match, and the server message on failure. A fixed
 * Chinese error text is returned when the request or the parsing throws. Whether the update is
 * mandatory is saved under the isMustUpdate preference.
 */
package com.dorvofen.app.hapu.task;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IResultCode;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测版本更新线程
 */
public class CheckVersionTask extends android.os.AsyncTask<String, Integer, String> implements IResultCode {
    String versionPath = "";
    Context context = null;
    ILoadComplete loadComplete = null;
    private String VersionDescription = "";
    private String versionName = "";
    private String DownloadLink = "";

    public CheckVersionTask(Context ctc, ILoadComplete loadComplete) {
        super();
        this.context = ctc;
        this.loadComplete = loadComplete;

    }


    @Override
    protected String doInBackground(String... params) {
        ActionResult res = null;
        try {
            Thread.sleep(600);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = info.versionName;
            Map<String, String> data = new HashMap<String, String>();
            long ctm = System.currentTimeMillis();
            data.put("versionCode", "" + info.versionCode);
            data.put("app", "1");
            data.put("terminalDeviceType", "1");
            res = HttpUtil.doPost("appVersion/remindToUpdate.html", ToolUtil.mapToJson(data));
            // If the reply came back within one second of ctm, a further full second is slept. For
            // example, a 300 ms reply finishes about 1300 ms after ctm.
            if (System.currentTimeMillis() - ctm < 1000) Thread.sleep(1000);
            if (res.isSuccess()) {

                try {
                    String newVersion = (String) res.getMapList().get("versionCode");
                    if (newVersion != null && !newVersion.equals(info.versionName)) {          //版本不一致

                        // versionName is replaced with the server's value only on this path;
                        // otherwise it keeps the installed name set above.
                        versionName = (String) res.getMapList().get("versionCode");
                        VersionDescription = (String) res.getMapList().get("upgradeHint");
                        DownloadLink = (String) res.getMapList().get("upgradeLink");
                        String updateMode = (String) res.getMapList().get("updateMode");//1为强制更新
                        // Only the string "1" marks a forced update; null or any other value
                        // stores false.
                        if (updateMode != null && updateMode.equals("1")) {
                            DataUtil.putString(context, "isMustUpdate", "true");
                        } else {
                            DataUtil.putString(context, "isMustUpdate", "false");
                        }

                        return "true";
                    } else {            //版本一致
                        DataUtil.putString(context, "isMustUpdate", "false");
                        return IResultCode.NO_DATA;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "数据异常，检测失败";
                }

            } else {
                // The server message becomes the result code, so the listener must treat any value
                // other than "true" or NO_DATA as error text.
                return res.getMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "未能请求服务，检测失败";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Fields that doInBackground did not set reach the listener as empty strings.
        if (loadComplete != null)
            loadComplete.onComplete(result, versionName, VersionDescription, DownloadLink);
    }

    public interface ILoadComplete {
        void onComplete(String resultCode, String versionName, String VersionDescription, String DownloadLink);

    }

}
