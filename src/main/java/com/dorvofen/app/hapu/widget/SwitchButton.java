/*
 * A plain Switch subclass that only passes the context and attributes up, adding no behavior.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 设置页的开关
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
