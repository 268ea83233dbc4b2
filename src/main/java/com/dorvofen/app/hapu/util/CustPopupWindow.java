/*
 * Shows a caller's view as a full-screen overlay inside the activity's root RelativeLayout, in the
 * manner of a drop-down PopupWindow. The constructor wraps the view in an inflated layout and
 * attaches it at once. showAsDropDown then sizes a top spacer so the content starts just under an
 * anchor view, and fades the overlay in. A tap on the overlay calls dismiss, which fades it out,
 * detaches it and notifies the listener.
 */
package com.dorvofen.app.hapu.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseTabActivity;

public class CustPopupWindow {
    /**
     * Holds the inflated wrapper overlay, not the caller's view, once the constructor has run.
     */
    View view = null;
    RelativeLayout rootView;
    int topHeight = 0;
    PopupWindow.OnDismissListener onDismissListener;
    Activity baseActivity;

    public CustPopupWindow(Activity baseActivity, View view, int w, int h) {
        // Inside a BaseTabActivity the parent is used, so the overlay covers the tab host's root.
        // That activity's layout must hold a RelativeLayout with id rootView, or the cast or
        // addView fails.
        if (baseActivity.getParent() != null && baseActivity.getParent() instanceof BaseTabActivity)
            this.baseActivity = (BaseTabActivity) baseActivity.getParent();
        else
            this.baseActivity = baseActivity;
        rootView = (RelativeLayout) (this.baseActivity).findViewById(R.id.rootView);
        this.view = LayoutInflater.from(this.baseActivity).inflate(R.layout.public_cust_popupwindow, null);
        ViewGroup contentViewGroup = this.view.findViewById(R.id.content);
        // Here view is the constructor parameter, which shadows the field, so the caller's content
        // goes into the wrapper's content slot.
        contentViewGroup.addView(view);
        this.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(this.view);
    }

    public void showAsDropDown(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int statusHeight = ToolUtil.getStatusBarHeight(baseActivity);
        // The spacer height is the anchor's bottom edge measured below the status bar. An anchor
        // at screen y 300 that is 100 tall, with a 60-pixel status bar, gives 340.
        topHeight = location[1] + v.getHeight() - statusHeight;
        // The cast needs topView's parent in the wrapper layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.topView).getLayoutParams();
        layoutParams.height = topHeight;
        view.findViewById(R.id.topView).setLayoutParams(layoutParams);
        ValueAnimator va = ValueAnimator.ofFloat(0.f, 1.f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                view.setAlpha(progress);
            }
        });
        va.setDuration(300);
        va.start();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        ValueAnimator va = ValueAnimator.ofFloat(1.f, 0.f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                view.setAlpha(progress);
                // The last frame of the 1-to-0 animation reaches 0, so the wrapper is detached
                // only when the fade completes.
                if (progress <= 0) {
                    rootView.removeView(view);
                }
            }
        });
        va.setDuration(300);
        va.start();
        // The listener, if set, fires at once, before the fade ends.
        if (onDismissListener != null)
            onDismissListener.onDismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setFocusable(boolean focusable) {

    }

    public void setTouchInterceptor(View.OnTouchListener onTouchInterceptor) {

    }

    public void setTouchable(boolean touchable) {

    }
}
