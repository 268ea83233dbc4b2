/*
 * Recommended variant of the themed feed that adds a recommended-video header above the list.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.content.Context;

import com.dorvofen.app.hapu.activity.main.defaultPageView.headView.DefaultTuiJianHeadView3;

/**
 * 首页“推荐”页：主题列表上方加推荐视频头部
 */
public class DefaultTuiJianView extends DefaultNormalView {

    public DefaultTuiJianView(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        // super.onCreate must run first, because it inflates the layout and assigns listView
        // before the header is added.
        super.onCreate();
        listView.addHeaderView(new DefaultTuiJianHeadView3(baseActivity).create());
    }
}
