package cn.jiguang.share.android.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;

import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.UserInfo;

/**
 * Stand-in for the JShare SDK (a sign-in and sharing service). It answers as a device signed in to
 * each platform would: the account is "<platform>-<hapu.share.account>", the system property
 * hapu.share.account (default "hapu-user"), with the nickname hapu.share.nickname (default
 * "分享用户"). share writes what is shared (its type and image) into the folder hapu.share.dir
 * (default: the system temp folder's "jshare") and reports success. Answers come on the main thread.
 */
public class JShareInterface {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static String openId(String platform) {
        return platform + "-" + System.getProperty("hapu.share.account", "hapu-user");
    }

    /**
     * This stub always completes. The SDK also calls onError or onCancel when a sign-in fails or
     * is cancelled.
     */
    public static void authorize(final String platform, final AuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String openId = openId(platform);
                listener.onComplete(new Platform(platform), 1,
                        new AccessTokenInfo(openId, 7200, "{\"openid\":\"" + openId + "\",\"expires_in\":7200}"));
            }
        });
    }

    public static void getUserInfo(final String platform, final AuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String openId = openId(platform);
                String name = System.getProperty("hapu.share.nickname", "分享用户");
                listener.onComplete(new Platform(platform), 8,
                        new UserInfo(openId, name, "", 1, "{\"openid\":\"" + openId + "\",\"nickname\":\"" + name + "\"}"));
            }
        });
    }

    public static void share(final String platform, final ShareParams params, final PlatActionListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(System.getProperty("hapu.share.dir", new File(System.getProperty("java.io.tmpdir"), "jshare").getPath()));
                    dir.mkdirs();
                    String name = platform + "-" + System.currentTimeMillis();
                    FileWriter writer = new FileWriter(new File(dir, name + ".txt"));
                    writer.write("type=" + params.shareType + "\nimagePath=" + params.imagePath + "\n");
                    writer.close();
                    if (params.imageData != null) {
                        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
                        params.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                    listener.onComplete(new Platform(platform), 9, new HashMap<String, Object>());
                } catch (Exception e) {
                    listener.onError(new Platform(platform), 9, 1, e);
                }
            }
        });
    }
}
