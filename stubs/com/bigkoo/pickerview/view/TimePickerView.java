package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Stand-in for the PickerView library (not served): a bottom dialog with a title bar (cancel,
 * title, submit) and one wheel for each of year, month and day that the type shows. Submit hands
 * the picked date to the listener.
 */
public class TimePickerView {
    private final TimePickerBuilder builder;
    private final Dialog dialog;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    public TimePickerView(final TimePickerBuilder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);

        LinearLayout bar = new LinearLayout(builder.context);
        bar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = text(builder.cancelText, builder.cancelColor, 16);
        TextView title = text(builder.titleText, builder.titleColor, builder.titleSize);
        TextView submit = text(builder.submitText, builder.submitColor, 16);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(builder.context);
        wheels.setGravity(Gravity.CENTER);
        Calendar date = builder.date;
        // Only year, month and day wheels are built here, so type entries 3 to 5 (hours, minutes,
        // seconds) show nothing, unlike PickerView. The day wheel always runs 1 to 31 instead of
        // following the month, and getTime clamps it instead.
        year = wheel(wheels, 0, 1900, 2100, date.get(Calendar.YEAR));
        month = wheel(wheels, 1, 1, 12, date.get(Calendar.MONTH) + 1);
        day = wheel(wheels, 2, 1, 31, date.get(Calendar.DAY_OF_MONTH));
        root.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.listener.onTimeSelect(getTime().getTime(), v);
                dismiss();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(builder.bgColor));
        // Only the alpha byte of outSideColor is used, as a dim amount (0x60000000 gives 0x60 =
        // 96, and 96/255 ≈ 0.38), whereas PickerView paints the whole colour outside the picker.
        window.setDimAmount(((builder.outSideColor >>> 24) & 0xff) / 255f);
    }

    private TextView text(String s, int color, int size) {
        TextView view = new TextView(builder.context);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * builder.context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private NumberPicker wheel(LinearLayout wheels, int index, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(builder.context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(builder.cyclic);
        if (builder.type[index]) {
            wheels.addView(picker);
            wheels.addView(text(builder.labels[index], builder.titleColor, 14));
        }
        return picker;
    }

    /**
     * The picked date; a day past the month's end becomes its last day.
     */
    private Calendar getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year.getValue());
        calendar.set(Calendar.MONTH, builder.type[1] ? month.getValue() - 1 : 0);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, builder.type[2] ? Math.min(day.getValue(), lastDay) : 1);
        return calendar;
    }

    public void show() {
        dialog.show();
    }

    private void dismiss() {
        dialog.dismiss();
    }
}
