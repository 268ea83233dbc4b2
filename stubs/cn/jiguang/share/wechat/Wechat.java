package cn.jiguang.share.wechat;

/**
 * Stand-in for the JShare SDK: the platform's name.
 */
public class Wechat {
    public static final String Name = "Wechat";
}
