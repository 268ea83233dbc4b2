package cn.jiguang.share.android.api;

/**
 * Stand-in for the JShare SDK (a sign-in and sharing service): a platform by its name.
 */
public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
