/*
 * First step of a two-screen flow: it shows a layout, and its submit handler opens the second
 * step.
 */
package com.dorvofen.app.hapu.activity.transport.renzheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class RenZheng1Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.transport_renzheng_1);
    }

    public void submit(View v) {
        Intent intent = new Intent(this, RenZheng2Activity.class);
        startActivity(intent) ;
        // Finishing here takes this step off the back stack, so pressing Back on the second step
        // does not return to it.
        finish();
    }
}
