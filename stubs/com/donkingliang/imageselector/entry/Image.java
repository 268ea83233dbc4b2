package com.donkingliang.imageselector.entry;

/**
 * Stand-in for the ImageSelector library (not served): one image or video of the device.
 */
public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
