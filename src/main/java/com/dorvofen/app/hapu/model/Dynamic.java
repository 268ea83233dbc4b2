/*
 * Publish-type codes for a dynamic, kept as the strings "1" to "4" rather than as ints.
 */
package com.dorvofen.app.hapu.model;

import com.wm.lib.common.BaseModel;

public class Dynamic extends BaseModel {
    public static final String PUBLISH_TYPE_TEXT = "1";
    public static final String PUBLISH_TYPE_IMAGE_TEXT = "2";
    public static final String PUBLISH_TYPE_VIDEO = "3";
    public static final String PUBLISH_TYPE_TEXT_H5 = "4";
}
