package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JVerification SDK (carrier one-tap sign-in). It answers as a device whose SIM
 * carries the number in the system property hapu.device.mobile (default 13800138000): loginAuth
 * reports code 6000 and the one-tap token "jv:" + that number, on the main thread, which the
 * server (user/getUserByJgToken.html) turns back into the number.
 */
public class JVerificationInterface {

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /**
     * The settings are ignored and no page is shown, unlike the SDK, which opens the carrier's
     * page first.
     */
    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(6000, "jv:" + System.getProperty("hapu.device.mobile", "13800138000"), "CM");
            }
        });
    }

    public static void dismissLoginAuthActivity() {
    }
}
