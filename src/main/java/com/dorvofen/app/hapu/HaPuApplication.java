package com.dorvofen.app.hapu;

import android.app.Application;

import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口
 */
public class HaPuApplication extends Application {
    private static HaPuApplication instance;

    public static HaPuApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpUtil.mContext = getApplicationContext();
        Fresco.initialize(this);
    }
}
