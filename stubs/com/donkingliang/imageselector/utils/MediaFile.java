package com.donkingliang.imageselector.utils;

/**
 * Stand-in for the ImageSelector library: tells a video file by its extension.
 */
public class MediaFile {
    private static final String[] VIDEO_TYPES = {".mp4", ".m4v", ".3gp", ".3gpp", ".mov", ".avi", ".mkv", ".flv", ".wmv", ".webm", ".ts"};

    public static boolean isVideoFileType(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        for (String type : VIDEO_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
