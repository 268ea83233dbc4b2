package cn.jiguang.share.android.model;

/**
 * Stand-in for the JShare SDK: a platform's reply, with its raw data.
 */
public class BaseResponseInfo {
    private final String originData;

    BaseResponseInfo(String originData) {
        this.originData = originData;
    }

    public String getOriginData() {
        return originData;
    }

    @Override
    public String toString() {
        return originData;
    }
}
