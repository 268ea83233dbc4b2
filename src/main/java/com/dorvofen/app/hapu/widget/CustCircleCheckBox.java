/*
 * Gives the same two-image check box behaviour as CustCheckBox, but inflates the
 * public_circle_check_box layout. A tap on the layout toggles the flag, swaps which image is
 * visible and reports the new state to the listener. Calling setChecked updates the images without
 * any callback.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;

/**
 * 这个类使用并无第三方依赖
 */

public class CustCircleCheckBox extends LinearLayout{
    ImageView imgCheckYes;
    ImageView imgCheckNo;

    public CustCircleCheckBox(Context context) {
        super(context);
        init();
    }
    public CustCircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustCircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This is set before init runs, since field initializers execute after the superclass
     * constructor and before this constructor's body.
     */
    boolean checked=false;

    public void setChecked(boolean state) {
        checked = state;
        refreshView();
    }
    public boolean isChecked() {
        return checked;
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.public_circle_check_box,this);
        imgCheckNo=findViewById(R.id.imgCheckNo);
        imgCheckYes=findViewById(R.id.imgCheckYes);
        this.setClickable(true);
        this.setGravity(Gravity.CENTER);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the state flips and the images update before the listener sees
                // the new value.
                checked=!checked;
                refreshView();
                if(onCheckChangeListener!=null){
                    onCheckChangeListener.onChecked(checked);
                }
            }
        });

        refreshView();
    }
    /**
     * Exactly one of the two images is VISIBLE; the other is GONE, so it takes no layout space.
     */
    private void refreshView(){
        if(checked){
            imgCheckYes.setVisibility(VISIBLE);
            imgCheckNo.setVisibility(GONE);
        }else {
            imgCheckYes.setVisibility(GONE);
            imgCheckNo.setVisibility(VISIBLE);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    /**
     * Stays null until set; clicks then only toggle the view.
     */
    private OnCheckChangeListener onCheckChangeListener;
    public interface OnCheckChangeListener{
        void onChecked(boolean isChecked);
    }

}
