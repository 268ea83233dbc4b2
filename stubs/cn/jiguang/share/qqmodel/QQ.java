package cn.jiguang.share.qqmodel;

/**
 * Stand-in for the JShare SDK: the platform's name.
 */
public class QQ {
    public static final String Name = "QQ";
}
