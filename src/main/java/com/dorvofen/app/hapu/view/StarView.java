/*
 * Shows a rating of up to five icons in contentStarViewList, drawn red for each whole point of
 * value and gray for the rest, and sized by a small or big theme. Each setValue overload funnels
 * into setValue(float, int), which stores value and theme and calls refresh; setItemClickable lets
 * touches set the value instead. The star_view layout must give contentStarViewList at least five
 * ImageView children, since each pass casts children 0 to 4.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.ToolUtil;

public class StarView extends LinearLayout {

    LinearLayout contentStarViewList;

    public StarView(Context context) {
        super(context);
        initView();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    int dp12 = 0;
    int dp18 = 0;
    int dp5 = 0;

    /**
     * dp12 holds the pixel size of 15 dp. The small theme uses dp12 and the big theme uses dp18,
     * and both add dp5 to the width.
     */
    private void initView() {
        dp5 = ToolUtil.dip2px(getContext(), 5);
        dp12 = ToolUtil.dip2px(getContext(), 15);
        dp18 = ToolUtil.dip2px(getContext(), 18);

        LayoutInflater.from(getContext()).inflate(R.layout.star_view, this);
        contentStarViewList = findViewById(R.id.contentStarViewList);
    }

    public static final int THEME_SMALL = 0;
    public static final int THEME_BIG_1 = 1;

    /**
     * Null counts as 0, and the current theme is kept.
     */
    public void setValue(Double value) {
        if (value == null) {
            value = 0d;
        }
        setValue(value.floatValue(), theme);
    }

    public void setValue(Double value, int theme) {
        if (value == null) {
            value = 0d;
        }
        setValue(value.floatValue(), theme);
    }

    public void setValue(float value) {
        setValue(value, theme);
    }

    int theme = 0;
    /**
     * Defaults to 5, but the icons are not redrawn until setValue or a touch calls refresh.
     */
    float value = 5;

    public void setValue(float value, int theme) {
        this.value = value;
        this.theme = theme;
        refresh();
    }

    public float getValue() {
        return value;
    }

    /**
     * Resets all icons to gray. When enabled, touching icon i sets value to i + 1 and redraws; the
     * listener returns false, so the touch is not consumed.
     */
    public void setItemClickable(boolean isClick) {
        if (isClick) {
            for (int i = 0; i < 5; i++) {
                ImageView star = (ImageView) contentStarViewList.getChildAt(i);
                star.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
                star.setClickable(true);
                int index = i;
                star.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        value = index + 1;
                        refresh();
                        return false;
                    }
                });
            }

        } else {
            for (int i = 0; i < 5; i++) {
                ImageView star = (ImageView) contentStarViewList.getChildAt(i);
                star.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
                star.setClickable(false);
            }
        }
    }

    private void refresh() {
        // Values above 5 are clamped and stored, so getValue never returns more than 5 after a
        // refresh.
        if (value > 5) {
            value = 5;
        }
        // The cast truncates, so 3.7 gives 3 red icons and the fourth stays gray.
        int star = (int) value;
        for (int i = 0; i < 5; i++) {
            ImageView icon = (ImageView) contentStarViewList.getChildAt(i);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
            // Any theme other than these two constants keeps the icons' current size.
            if (theme == THEME_BIG_1) {
                icon.getLayoutParams().height = dp18;
                icon.getLayoutParams().width = dp18 + dp5;
            } else if (theme == THEME_SMALL) {
                icon.getLayoutParams().height = dp12;
                icon.getLayoutParams().width = dp12 + dp5;
            }
        }
        for (int i = 0; i < star; i++) {
            ImageView icon = (ImageView) contentStarViewList.getChildAt(i);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_red));
        }
        if (value > star) {
            ImageView icon = (ImageView) contentStarViewList.getChildAt(star);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
        }
        // Fires on every refresh, from setValue calls as well as touches, with the whole count,
        // for example 3 for 3.7.
        if(onSelectListener!=null){
            onSelectListener.onSelect(star);
        }

    }

    public interface OnSelectListener {
        void onSelect(int value);
    }

    private OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
