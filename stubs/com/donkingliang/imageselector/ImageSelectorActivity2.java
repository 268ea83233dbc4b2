package com.donkingliang.imageselector;

import java.util.ArrayList;

/**
 * Stand-in for the ImageSelector library's picker screen: the app only clears and trims the
 * paths it keeps picked across openings.
 */
public class ImageSelectorActivity2 {
    public static ArrayList<String> mSelectImageStatic = new ArrayList<String>();
}
