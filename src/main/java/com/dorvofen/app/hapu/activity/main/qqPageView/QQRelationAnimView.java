/*
 * Shows a full-screen popup of related entries, two per row, that grows in with a scale animation
 * and shrinks away before closing. show inflates the layout, hides every slot, fills slots
 * pairwise through setItemView, then opens the window through showPopView and plays the grow
 * animation on contentList. showPopView dims the activity while the window is open and restores it
 * on dismiss. It also routes the window's interceptor callback to hide, which plays the shrink
 * animation and dismisses when that ends. Tapping an entry opens its info screen with that entry's
 * map.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.HapuPopupWindow;

import java.util.List;
import java.util.Map;

public class QQRelationAnimView {
    BaseActivity baseActivity;
    List<Map<String, String>> dataList;
    AsyncLoader loader;
    /**
     * Created in showPopView and set to null when hide's animation ends, so both dismiss paths
     * need show to have run since the last hide.
     */
    protected HapuPopupWindow popupWindow;
    LinearLayout contentList;
    int maxWidth, minWidth, itemHeight, dpLimit;

    public QQRelationAnimView(BaseActivity baseActivity, List<Map<String, String>> dataList) {
        this.baseActivity = baseActivity;
        this.dataList = dataList;
        this.loader = new AsyncLoader(baseActivity, R.drawable.qq_head_normal, true);
        maxWidth = ToolUtil.getScreentWidth(baseActivity) / 8;
        minWidth = ToolUtil.dip2px(baseActivity, 10);
        itemHeight = ToolUtil.dip2px(baseActivity, 50);
        dpLimit = ToolUtil.dip2px(baseActivity, 3);
    }

    private void hide() {
        // Shrinks from full size to zero around a pivot at the right edge and 40% down, so the
        // list collapses toward that point.
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.4f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The interceptor is cleared before dismissing, which detaches hide from the
                // window that is closing.
                popupWindow.setOnInterceptorListener(null);
                popupWindow.dismiss();
                popupWindow = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(500);
        animation.setRepeatCount(0);

        // fillAfter keeps the list at zero scale once the animation ends, until the window is
        // gone.
        animation.setFillAfter(true);
        contentList.startAnimation(animation);
    }

    public void show() {

        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.qq_page_relation_anim_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the backdrop dismisses at once, skipping the shrink animation that the
                // interceptor path plays.
                popupWindow.dismiss();
            }
        });

        contentList = (LinearLayout) view.findViewById(R.id.contentList);
        // Every slot starts hidden so slots without data stay invisible; setItemView makes the
        // filled ones visible again.
        for (int i = 0; i < contentList.getChildCount(); i++) {
            LinearLayout childLayout = (LinearLayout) contentList.getChildAt(i);
            childLayout.getChildAt(0).setVisibility(View.GONE);
            childLayout.getChildAt(1).setVisibility(View.GONE);
        }
        // Entries are taken in pairs, with entry i going into row i/2. With five entries, rows 0
        // and 1 each get two slots. Row 2 gets only entry 4; get(5) throws, data1 becomes null,
        // and that row's second slot stays hidden.
        for (int i = 0; i < dataList.size(); i += 2) {
            Map<String, String> data = dataList.get(i);
            Map<String, String> data1;
            try {
                data1 = dataList.get(i + 1);
            } catch (Exception e) {
                data1 = null;
            }
            LinearLayout childLayout = (LinearLayout) contentList.getChildAt(i / 2);
            setItemView(childLayout.getChildAt(0), data);
            if (data1 != null) {
                setItemView(childLayout.getChildAt(1), data1);
            }
        }

        showPopView(view);
        // Grows from zero around a pivot at the right edge and 30% down, once the window is shown.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.3f);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        contentList.startAnimation(animation);


    }

    private void setItemView(View view, final Map<String, String> map) {
        view.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Each slot's width share is the byte length of its title. In a row with titles of 4 and 8
        // bytes, the second slot gets two thirds of the weighted space. The map must hold
        // socialTitle.
        params.weight = map.get("socialTitle").getBytes().length;
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes id into socialId in the entry map itself, so the list's entry is changed
                // too, then opens the info screen with it.
                map.put("socialId", map.get("id"));
                QQInfoActivity.start(QQRelationAnimView.this.baseActivity, map);
            }
        });
        ImageView imgHead = (ImageView) view.findViewById(R.id.imgQQHead);
        loader.displayImage(map.get("socialIco"), imgHead);
        baseActivity.setTextView(R.id.txtDesc, map.get("socialTitle"), view);
    }

    public HapuPopupWindow showPopView(View contentView) {
        // The window fills the screen, so taps outside the row slots land on the inflated root
        // view.
        popupWindow = new HapuPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOnDismissListener(new HapuPopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha2(1f);
            }
        });
        popupWindow.setOnInterceptorListener(new HapuPopupWindow.OnInterceptorListener() {
            @Override
            public void onInterceptor() {
                QQRelationAnimView.this.hide();
            }
        });
        // 如果不设置PopupWindow的背景 无论是点击外部和Back键均无效
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置非PopupWindow区域可触
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity to 0.3 alpha while the window is open; the dismiss listener sets it
        // back to 1.
        baseActivity.setBackgroundAlpha2(0.3f);
        return popupWindow;
    }
}
