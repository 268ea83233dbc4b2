/*
 * Runs once when the process starts and sets up app-wide state before any screen exists. It stores
 * itself as the singleton that getInstance returns, gives HttpUtil the application context, starts
 * Fresco, and registers the default pull-to-refresh header and footer factories for
 * SmartRefreshLayout.
 */
package com.dorvofen.app.hapu;

import android.app.Application;
import android.content.Context;

import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.BezierRadarHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

/**
 * 应用入口
 */
public class HaPuApplication extends Application {
    /**
     * Stays null until onCreate runs, so getInstance returns null to anything that asks earlier.
     */
    private static HaPuApplication instance;

    public static HaPuApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This static field holds the application context, not an activity, so it keeps no screen
        // alive after that screen closes.
        HttpUtil.mContext = getApplicationContext();
        Fresco.initialize(this);
        // SmartRefreshLayout 2.x has no built-in header and footer: the ones 1.x showed by default
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Each layout gets a new header built from its own context, because one view can
                // only be attached to one parent.
                return new BezierRadarHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new BallPulseFooter(context);
            }
        });
    }
}
