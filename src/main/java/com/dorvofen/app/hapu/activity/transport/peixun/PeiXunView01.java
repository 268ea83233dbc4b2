/*
 * One fixed page for the pager in PeiXunActivity: onCreate inflates its layout into this view and
 * adds no data or behaviour.
 */
package com.dorvofen.app.hapu.activity.transport.peixun;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.view.BaseView;

public class PeiXunView01 extends BaseView {

    public PeiXunView01(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.transport_peixun_view_01, this);
    }
}
