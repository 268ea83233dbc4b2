package cn.jiguang.share.android.model;

/**
 * Stand-in for the JShare SDK: the result of an authorization.
 */
public class AccessTokenInfo extends BaseResponseInfo {
    private final String openid;
    private final long expiresIn;

    public AccessTokenInfo(String openid, long expiresIn, String originData) {
        super(originData);
        this.openid = openid;
        this.expiresIn = expiresIn;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * Made from openid here (abc gives token-abc, refresh-abc), not issued by the platform as in
     * the SDK.
     */
    public String getToken() {
        return "token-" + openid;
    }

    public String getRefeshToken() {
        return "refresh-" + openid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
