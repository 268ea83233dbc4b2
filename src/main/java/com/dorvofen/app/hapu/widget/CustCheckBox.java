/*
 * Acts as a two-state check box built from an inflated layout holding two images, only one of
 * which is shown, to reflect the checked flag. A tap on the whole layout flips the flag, updates
 * the images and notifies the registered listener, while setChecked changes the state without a
 * callback.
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

public class CustCheckBox extends LinearLayout{
    ImageView imgCheckYes;
    ImageView imgCheckNo;

    public CustCheckBox(Context context) {
        super(context);
        init();
    }
    public CustCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Java field initializers run after super() and before the constructor body, so this is false
     * when init reads it.
     */
    boolean checked=false;

    /**
     * Updates the images but does not call the listener, so only user taps produce callbacks.
     */
    public void setChecked(boolean state) {
        checked = state;
        refreshView();
    }
    public boolean isChecked() {
        return checked;
    }

    private void init() {
        // Attaches the layout as children of this view; both image ids must exist in it, or
        // refreshView fails on a null view.
        LayoutInflater.from(this.getContext()).inflate(R.layout.public_check_box,this);
        imgCheckNo=findViewById(R.id.imgCheckNo);
        imgCheckYes=findViewById(R.id.imgCheckYes);
        this.setClickable(true);
        this.setGravity(Gravity.CENTER);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked=!checked;
                refreshView();
                if(onCheckChangeListener!=null){
                    onCheckChangeListener.onChecked(checked);
                }
            }
        });

        // Matches the images to the initial unchecked state.
        refreshView();
    }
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

    private OnCheckChangeListener onCheckChangeListener;
    public interface OnCheckChangeListener{
        void onChecked(boolean isChecked);
    }

}
