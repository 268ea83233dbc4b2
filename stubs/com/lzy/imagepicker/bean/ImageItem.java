package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Stand-in for the ImagePicker library (not served): one picked image.
 */
public class ImageItem implements Serializable {
    public String path;
}
