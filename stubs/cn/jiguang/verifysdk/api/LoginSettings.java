package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK: how loginAuth behaves.
 */
public class LoginSettings {
    /**
     * loginAuth in these stubs never reads these settings, so timeout and autoFinish have no
     * effect.
     */
    boolean autoFinish;
    int timeout;
    AuthPageEventListener authPageEventListener;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAuthPageEventListener(AuthPageEventListener authPageEventListener) {
        this.authPageEventListener = authPageEventListener;
    }
}
