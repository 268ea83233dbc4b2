/*
 * Calls hideBottom on the hosting ChatActivity on every touch, then falls through to normal
 * LinearLayout touch handling; each constructor casts the context to ChatActivity, so inflating it
 * under any other context throws ClassCastException.
 */
package com.dorvofen.app.hapu.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChatTempView extends LinearLayout {
    ChatActivity chatActivity;

    public ChatTempView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chatActivity = (ChatActivity)context;
    }

    public ChatTempView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chatActivity = (ChatActivity)context;
    }

    public ChatTempView(Context context) {
        super(context);
        chatActivity = (ChatActivity)context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        chatActivity.hideBottom();

        return super.onTouchEvent(event);
    }
}
