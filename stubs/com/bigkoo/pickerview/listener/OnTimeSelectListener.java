package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the PickerView library (not served): told of the date picked on submit.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
