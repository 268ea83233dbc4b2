package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK: the environment the payment would run in.
 */
public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    /**
     * Only stored here; Alipay's SDK switches to its sandbox.
     */
    public static void setEnv(EnvEnum envEnum) {
        env = envEnum;
    }
}
