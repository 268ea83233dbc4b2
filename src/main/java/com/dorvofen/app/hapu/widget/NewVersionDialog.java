/*
 * Shows an update prompt and, when the user confirms, downloads an APK on a background thread and
 * hands it to the system installer. The constructor only stores values; show inflates the layout,
 * opens it through the activity's showDialog and wires the buttons. startLoading empties the APK
 * folder, creates a Handler and starts a thread running downloadApk. The worker writes the shared
 * progress field and sends message 0 for progress, 1 for completion and 2 for failure, which the
 * Handler turns into UI changes. A mandatory update hides Cancel and keeps the dialog from being
 * dismissed.
 */
package com.dorvofen.app.hapu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NewVersionDialog {
    BaseActivity baseActivity;
    String VersionDescription;
    boolean isMustUpdate = false;
    /**
     * Percentage from 0 to 100, written on the download thread and read on the UI thread when
     * message 0 arrives.
     */
    int progress = 0;
    String DownloadLink;
    String versionName;

    View view;
    View viewProgress;
    Dialog dialog;

    public void show() {
        view = baseActivity.getLayoutInflater().inflate(R.layout.system_check_version_dialog, null);
        viewProgress = view.findViewById(R.id.viewProgress);
        // initView runs only after the dialog exists, because it reads the dialog to make
        // mandatory updates non-cancelable.
        dialog = baseActivity.showDialog(view);
        initView();
        // Makes the dialog's outer container transparent so only the inflated layout's own
        // background shows; if the hierarchy differs, the exception is ignored.
        try {
            ((View) (view.getParent().getParent())).setBackgroundColor(baseActivity.getResources().getColor(R.color.transparent));
        } catch (Exception e) {
        }
    }

    public NewVersionDialog(BaseActivity baseActivity, boolean isMustUpdate, String versionName, String VersionDescription, String DownloadLink) {
        this.baseActivity = baseActivity;
        this.isMustUpdate = isMustUpdate;
        this.versionName = versionName;
        this.VersionDescription = VersionDescription;
        this.DownloadLink = DownloadLink;
    }

    private void initView() {
        view.findViewById(R.id.txtVersionDesc).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);

        view.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        view.findViewById(R.id.contentProgress).setVisibility(View.GONE);

        baseActivity.setTextView(R.id.txtVersionDesc, VersionDescription, view);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field to null means a second click does not dismiss the dialog
                // again.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

            }
        });

        view.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.txtVersionDesc).setVisibility(View.GONE);
                view.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                view.findViewById(R.id.btnUpdate).setVisibility(View.GONE);
                view.findViewById(R.id.contentProgress).setVisibility(View.VISIBLE);

                // Starts the progress bar at zero width before the first progress message widens
                // it.
                viewProgress.getLayoutParams().width = 0;

                // The dialog cannot be closed while a download is running; the failure branch
                // restores cancelability only for optional updates.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                startLoading();

            }
        });

        if (isMustUpdate) {
            view.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }


    }

    private void startLoading() {

        final String downLoadPath = PathUtil.getApkPath();
        // A timestamp gives each download its own file name, and emptying the folder first leaves
        // only the newest package.
        final String fileName = System.currentTimeMillis() + ".apk";

        // remove previously downloaded packages
        try {
            // listFiles returns null when the folder does not exist; the resulting exception is
            // caught and cleanup is skipped.
            File[] files = new File(downLoadPath).listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception e) {

        }


        // A Handler created without a Looper attaches to the calling thread's looper, here the UI
        // thread from the Update click, so view changes below run on the UI thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The bar's full width is 230 dp scaled by progress; at density 2 and 45
                    // percent that is 460 * 45 / 100 = 207 px. Multiplying before dividing keeps
                    // integer precision.
                    int height = ToolUtil.dip2px(baseActivity, 230) * progress / 100;
                    baseActivity.setTextView(R.id.txtPercent, progress + "%", view);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewProgress.getLayoutParams();
                    params.width = height;
                    viewProgress.setLayoutParams(params);
                } else if (msg.what == 2) {
                    baseActivity.showToast("下载失败，请重试");
                    view.findViewById(R.id.txtVersionDesc).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.contentProgress).setVisibility(View.GONE);

                    if (!isMustUpdate) {
                        view.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                    }

                } else if (msg.what == 1) {
                    // The dialog is dismissed before the installer starts, using the same path and
                    // file name the worker wrote to.
                    dialog.dismiss();
                    installApk(baseActivity, new File(downLoadPath, fileName));
                }
            }
        };

        new Thread() {
            public void run() {
                downloadApk(DownloadLink, downLoadPath, fileName, handler);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. It streams the response into the file in 1 KB chunks and reports
     * through the handler instead of touching views.
     */
    private void downloadApk(String url, String downloadPath, String fileName, Handler handler) {
        try {
            long time = System.currentTimeMillis();
            Log.i("DOWNLOAD", "startTime=" + time);
            URL location = new URL(url);
            URLConnection connection = location.openConnection();
            connection.connect();
            InputStream input = connection.getInputStream();
            int fileSize = connection.getContentLength();
            Log.i("DOWNLOAD", "总大小=" + fileSize);
            // A known, positive length is required because it is the divisor of the percentage; a
            // missing length goes to the failure message.
            if (fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");
            if (input == null) throw new RuntimeException("stream is null");
            File dir = new File(downloadPath);
            if (!dir.exists()) dir.mkdirs();
            FileOutputStream fos = new FileOutputStream(downloadPath + "/" + fileName);

            byte[] buf = new byte[1024];
            int downLoadFileSize = 0;

            while (true) {
                int numread = input.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                Log.i("DOWNLOAD", "downLoadFileSize=" + downLoadFileSize);
                Log.i("DOWNLOAD", "fileSize=" + fileSize);

                // Float arithmetic avoids int overflow of size times 100, which would occur past
                // about 21 MB. For example, 51200 of 204800 bytes gives 25.
                int downPro = (int) (((float) downLoadFileSize * (float) 100)
                        / (float) fileSize);
                Log.i("DOWNLOAD", "download downLoadFileSize=" + downPro);
                progress = downPro;

                // One progress message is sent per chunk read, so a large file produces many UI
                // updates.
                handler.sendEmptyMessage(0);

            }

            progress = 100;
            handler.sendEmptyMessage(1);

            Log.i("DOWNLOAD", "download success");
            time = System.currentTimeMillis() - time;
            Log.i("DOWNLOAD", "totalTime=" + time);

            input.close();
        } catch (Exception e) {
            // Any exception, from connecting through writing, resets progress and sends the
            // failure message 2.
            Log.e("DOWNLOAD", "error: " + e.getMessage(), e);
            progress = 0;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * From Android 7.0, file URIs cannot be passed to other apps, so a FileProvider content URI
     * with a read grant is used. The authority string must match a provider declared for the app.
     */
    private void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //兼容7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.dorvofen.app.hapu.fileprovider", file);
            // NEW_TASK lets the installer activity start from any context passed in, not only from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(
                    uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }


}
