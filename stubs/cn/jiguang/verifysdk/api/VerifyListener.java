package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK (carrier one-tap sign-in): the outcome of loginAuth; code 6000
 * carries the login token.
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
