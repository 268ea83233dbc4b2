package com.donkingliang.imageselector.entry;

import java.util.ArrayList;

/**
 * Stand-in for the ImageSelector library: a folder of the device's images.
 */
public class Folder {
    private final String name;
    private final ArrayList<Image> images;
    private boolean useCamera;

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }
}
