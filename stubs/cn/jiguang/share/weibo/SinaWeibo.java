package cn.jiguang.share.weibo;

/**
 * Stand-in for the JShare SDK: the platform's name.
 */
public class SinaWeibo {
    public static final String Name = "SinaWeibo";
}
