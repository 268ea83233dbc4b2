package com.dorvofen.app.hapu.activity.dynamic.add;

/**
 * “影集”标签：选多张图片做成一组，与相册标签一样交给选择页返回
 */
public class TabImageVideoActivity extends TabImageActivity {
}
