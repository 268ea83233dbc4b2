/*
 * Holds the four credential fields read from an oss/getOssAuth response map, exposed through
 * getters only.
 */
package com.dorvofen.app.hapu.model;

import java.util.Map;

/**
 * oss/getOssAuth 返回的 STS 临时凭证
 */
public class OSSConfigBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    /**
     * Keys missing from the map leave the matching field null, and a null map throws
     * NullPointerException.
     */
    public OSSConfigBean(Map<String, String> map) {
        accessKeyId = map.get("accessKeyId");
        accessKeySecret = map.get("accessKeySecret");
        securityToken = map.get("securityToken");
        expiration = map.get("expiration");
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
