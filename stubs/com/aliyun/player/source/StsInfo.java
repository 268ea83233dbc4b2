package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK: STS credentials for playing private sources.
 */
public class StsInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
