/*
 * Image view that pulses by growing its own layout size one pixel per draw and snapping back to
 * its first-seen width once it reaches its parent's layout width.
 */
package com.dorvofen.app.hapu.activity.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class QQRippleImageView extends AppCompatImageView {
    public QQRippleImageView(Context context) {
        super(context);
    }

    public QQRippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QQRippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    int startSize=0;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // The first drawn width is kept as the size to return to.
        if(startSize==0){
            startSize=params.width;
        }
        params.width ++ ;
        params.height ++ ;
        // Example: a width of 100 inside a parent of 150 grows 1 px per draw and resets after 50
        // draws, about 15 s at the 300 ms redraw interval.
        if(params.width>=((View)getParent()).getLayoutParams().width){
            params.width=startSize;
            params.height=startSize;
        }
        setLayoutParams(params);
        // Scheduling the next draw keeps the loop running for as long as the view keeps being
        // drawn.
        postInvalidateDelayed(300);
    }

    @Override
    public boolean post(Runnable action) {
        return super.post(action);
    }


}
