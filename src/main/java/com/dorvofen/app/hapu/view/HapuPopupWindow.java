/*
 * A PopupWindow whose dismissal can be vetoed or observed through its own two listener interfaces;
 * all constructors pass straight through to PopupWindow.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class HapuPopupWindow extends PopupWindow {
    public HapuPopupWindow(Context context) {
        super(context);
    }

    public HapuPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HapuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HapuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HapuPopupWindow() {
    }

    public HapuPopupWindow(View contentView) {
        super(contentView);
    }

    public HapuPopupWindow(int width, int height) {
        super(width, height);
    }

    public HapuPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public HapuPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * A separate interface from PopupWindow.OnDismissListener; the setOnDismissListener below is
     * an overload that takes this type.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnInterceptorListener {
        void onInterceptor();
    }

    private OnDismissListener onDismissListener;
    private OnInterceptorListener onInterceptorListener;

    @Override
    public void dismiss() {
        // While an interceptor is set, every dismiss call goes to it and the window stays open;
        // setting null lets dismissal proceed again.
        if (onInterceptorListener != null) {
            onInterceptorListener.onInterceptor();
            return;
        }
        // The callback runs before super.dismiss, so the window is still showing during it.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        super.dismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }


    public void setOnInterceptorListener(OnInterceptorListener onInterceptorListener) {
        this.onInterceptorListener = onInterceptorListener;
    }
}
