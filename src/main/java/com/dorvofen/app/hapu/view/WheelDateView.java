/*
 * Wraps a wheel-style date picker from the pickerview library. Each show() builds a new picker
 * through initView and displays it. The picker is limited to a fixed range set in initView and
 * opens on the current time. On confirmation the chosen date becomes a zero-padded year-month-day
 * string, which is passed with its parts to the listener given in the constructor.
 */
package com.dorvofen.app.hapu.view;

import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class WheelDateView {

    BaseActivity baseActivity;

    /**
     * These flags control both which wheels the picker shows and which parts appear in the result
     * string.
     */
    private boolean isShowMonth = true;

    private boolean isShowDay = true;

    TimePickerView pvTime;

    BaseActivity.OnDateSelectListener onDateSelectListener;

    public WheelDateView(BaseActivity baseActivity, BaseActivity.OnDateSelectListener onDateSelectListener){
        this.baseActivity = baseActivity;
        this.onDateSelectListener = onDateSelectListener;
    }

    private void initView() {

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar defaltDate = Calendar.getInstance();
        startDate.set(2013, 0, 1);
        endDate.set(2020, 11, 31);
        pvTime = new TimePickerBuilder(baseActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int month = calendar.get(calendar.MONTH);
                int day = calendar.get(calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, so 1 is added for display and the listener gets
                // month - 1, the zero-based value back. Example: month index 2 with day 5 gives
                // "03" and "05", and onSelect receives 2 and 5.
                month = month + 1;
                String tMonth = (month < 10) ? ("0" + month) : (month + "");
                String tDay = (day < 10) ? ("0" + day) : ("" + day);
                int year = calendar.get(calendar.YEAR);
                StringBuffer sb = new StringBuffer();
                String tYear = "" + year;
                sb.append(tYear);
                if (isShowMonth) {
                    sb.append("-");
                    sb.append(tMonth);
                }
                if (isShowDay) {
                    sb.append("-");
                    sb.append(tDay);
                }
                onDateSelectListener.onSelect(year, month - 1, day, sb.toString());
            }
        })
        .setType(new boolean[]{true, isShowMonth, isShowDay, false, false, false})
        .setCancelText("取消")//取消按钮文字
        .setSubmitText("确定")//确认按钮文字
        .setTitleSize(20)//标题文字大小
        .setTitleText("")//标题文字
        .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
        .isCyclic(false)//是否循环滚动
        .setTitleColor(Color.BLACK)//标题文字颜色
        .setSubmitColor(baseActivity.getResources().getColor(R.color.blue_text2))//确定按钮文字颜色
        .setCancelColor(Color.GRAY)//取消按钮文字颜色
        .setTitleBgColor(Color.WHITE)//标题背景颜色
        .setBgColor(Color.WHITE)//滚轮背景颜色
        .setDate(defaltDate)// 如果不设置的话，默认是系统时间
        .setLabel("年", "月", "日", "时", "分", "秒")
        .isCenterLabel(false)
        .isDialog(false)
        .setOutSideCancelable(true)
        .build();
    }

    /**
     * The picker is rebuilt on every call, so it always reflects the current flag values.
     */
    public void show(){
        this.initView();
        pvTime.show();
    }

}
