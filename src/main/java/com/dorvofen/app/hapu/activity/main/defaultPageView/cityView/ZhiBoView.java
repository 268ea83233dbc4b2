/*
 * A BaseView with no content of its own; onCreate only runs the BaseView setup.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.cityView;

import android.content.Context;

import com.dorvofen.app.hapu.view.BaseView;

public class ZhiBoView extends BaseView {
    public ZhiBoView(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
