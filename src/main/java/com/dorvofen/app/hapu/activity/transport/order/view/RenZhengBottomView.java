/*
 * Shows a bottom sheet on the owning BaseActivity with three buttons: two open a follow-up screen
 * and one only closes the sheet. Each button calls hidePop first, so the sheet is dismissed before
 * any navigation starts. Every call to show inflates a fresh view and hands it to showBottomView.
 */
package com.dorvofen.app.hapu.activity.transport.order.view;

import android.content.Intent;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.transport.peixun.PeiXunActivity;
import com.dorvofen.app.hapu.activity.transport.renzheng.RenZheng1Activity;

public class RenZhengBottomView {

    BaseActivity baseActivity;

    public RenZhengBottomView(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    View view;

    public void show() {
        // Inflated without a parent and then passed to showBottomView; each show call replaces the
        // field.
        view = baseActivity.getLayoutInflater().inflate(R.layout.transport_order_ren_zheng, null);
        view.findViewById(R.id.btnRenZheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                Intent intent = new Intent(baseActivity, RenZheng1Activity.class);
                baseActivity.startActivity(intent);
            }
        });
        view.findViewById(R.id.btnPeiXun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();

                Intent intent = new Intent(baseActivity, PeiXunActivity.class);
                baseActivity.startActivity(intent);
            }
        });
        // The close button only dismisses the sheet and opens nothing.
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });
        baseActivity.showBottomView(view);
    }
}
