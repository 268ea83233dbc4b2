/*
 * Custom view that only inflates the long-video comment list layout into itself during onCreate;
 * it holds no data or listeners of its own.
 */
package com.dorvofen.app.hapu.activity.dynamic.video.longVideo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.view.BaseView;

public class LongVideoPingListView extends BaseView {


    public LongVideoPingListView(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_video_long_video_ping_list_view, this);
    }
}
