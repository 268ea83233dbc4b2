/*
 * onCreate only calls the base implementation and sets no content view of its own.
 */
package com.dorvofen.app.hapu.activity.transport.msg;

import android.os.Bundle;

import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class TransportMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);



    }

}
