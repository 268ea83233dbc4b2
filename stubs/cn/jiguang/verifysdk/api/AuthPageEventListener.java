package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK: events of the auth page (this stand-in shows none).
 */
public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
