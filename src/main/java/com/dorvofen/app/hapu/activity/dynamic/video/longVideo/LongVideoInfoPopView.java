/*
 * Custom view that, in onCreate, inflates the long-video info pop layout into itself.
 * LongVideoInfoView builds four of these as the pages of its episode-range sheet.
 */
package com.dorvofen.app.hapu.activity.dynamic.video.longVideo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.view.BaseView;

public class LongVideoInfoPopView extends BaseView {
    public LongVideoInfoPopView(Context context) {
        super(context);
        // The cast requires the context to be a BaseActivity; any other context throws
        // ClassCastException here.
        baseActivity = (BaseActivity) context;
    }

    BaseActivity baseActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_video_long_video_info_pop_view, this);


    }
}
