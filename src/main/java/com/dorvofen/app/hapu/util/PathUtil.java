/*
 * Returns folders under the app's external files directory, falling back to internal storage when
 * external storage is unavailable, and creates each folder on demand.
 */
package com.dorvofen.app.hapu.util;

import com.dorvofen.app.hapu.HaPuApplication;

import java.io.File;

/**
 * 应用文件目录，返回的路径以 "/" 结尾
 */
public class PathUtil {

    private static String getPath(String name) {
        HaPuApplication app = HaPuApplication.getInstance();
        File root = app.getExternalFilesDir(null);
        if (root == null) {
            root = app.getFilesDir();
        }
        File dir = new File(root, name);
        // Runs on every call; when the folder already exists this does nothing, and the returned
        // path is built either way.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getLogPath() {
        return getPath("log");
    }

    public static String getErrorLogPath() {
        return getPath("error");
    }

    public static String getTempPath() {
        return getPath("temp");
    }

    public static String getSharePath() {
        return getPath("share");
    }

    public static String getImagePath() {
        return getPath("image");
    }

    public static String getApkPath() {
        return getPath("apk");
    }
}
