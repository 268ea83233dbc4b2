/*
 * A ViewPager that wraps a list of BaseView pages in a CustViewPagerAdapter and drives each page's
 * lifecycle. When a page is selected it gets onResume, plus onCreate if pages are not pre-created
 * and it has not been created yet; every other page gets onPause. onPageScrolled works out the
 * swipe direction from offsetPixels and, together with canLeft and canRight, sets isScroll. Both
 * touch overrides read isScroll to block a swipe and show a throttled toast. init or refresh must
 * run before addItemView, notifyDataSetChanged or any scroll, because all of them use adapter.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.main.QQActivity;
import com.dorvofen.app.hapu.activity.main.QQActivity2;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.adapter.CustViewPagerAdapter;

import java.util.List;

/**
 * 自定义ViewPager
 */
public class CustViewPager extends ViewPager {
    /**
     * Page that init and refresh select once the adapter is set, so setDefaultPageIndex must be
     * called before them.
     */
    private int defaultPageIndex = 0;
    /**
     * Last selected position, written on every onPageSelected.
     */
    public  int indexFront       = 0;
    /**
     * Stays null until init or refresh runs; the addItemView methods, notifyDataSetChanged and
     * onPageScrolled all dereference it.
     */
    CustViewPagerAdapter adapter = null;

    public CustViewPager(Context context) {
        super(context);
    }

    /**
     * Only while this is non-null does onPageScrollStateChanged track scroll states.
     */
    private OnPageEndListener onPageEndListener;

    public CustViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<BaseView> views) {
        init(views, null);
    }

    /**
     * The pre-create flag is handed to the adapter before setAdapter, so setPreCreate must be
     * called before init to take effect. The listener reads the adapter field on each event rather
     * than a captured copy, so it keeps working after refresh swaps in a new adapter.
     */
    public void init(List<BaseView> views, final OnPageListener onPageListener) {
        adapter = new CustViewPagerAdapter(views);
        adapter.setIsPreCreate(isPreCreate);
        setAdapter(adapter);
        setOnPageChangeListener(new OnPageChangeListener() {
            // Cleared when a drag starts and set again when settling begins or idle is reached, so
            // at idle it is false only if no settling came between the drag and the idle state.
            boolean misScrolled = false;

            @Override
            public void onPageSelected(int position) {

                // 选中页执行onResume（未预创建时补执行onCreate），其余页执行onPause
                for (int i = 0; i < adapter.views.size(); i++) {
                    if (i == position) {
                        adapter.views.get(i).onResume();
                        // onCreate runs after onResume, and only when pages were not pre-created
                        // and this page has not been created yet.
                        if (!isPreCreate && !adapter.views.get(i).isCreate) {
                            adapter.views.get(i).onCreate();
                        }
                    } else {
                        adapter.views.get(i).onPause();
                    }
                }
                if (onPageListener != null) {
                    onPageListener.onPageSelected(position);
                }

                indexFront = position;
                // Only page 0 under a QQActivity or QQActivity2 host with the flag set resets the
                // tab; the cast requires the host's parent activity to be a MainActivity.
                if (position == 0 && isQQActivity && (getContext() instanceof QQActivity || getContext() instanceof QQActivity2)) {
                    MainActivity parent = (MainActivity) ((Activity) getContext()).getParent();
                    parent.resetMoveTab();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageEndListener != null) {
                    switch (state) {
                        case 0:// 空闲
                            // States 0, 1 and 2 are ViewPager's idle, dragging and settling. onEnd
                            // fires when a drag on the last page reaches idle without settling.
                            // For example, dragging past the end of 5 pages goes 1 then 0 with
                            // current item 4, so onEnd fires.
                            if (getCurrentItem() == getAdapter().getCount() - 1 && !misScrolled) { // 收到了最后一页 就结束
                                onPageEndListener.onEnd();
                            }
                            misScrolled = true;
                            break;
                        case 1:// 拖动中
                            misScrolled = false;
                            break;
                        case 2:// 滑动中..
                            misScrolled = true;
                            break;
                    }
                }
            }
        });
        setCurrentItem(defaultPageIndex);
    }


    /**
     * Replaces only the adapter; the page-change listener installed by init stays in place and
     * sees the new adapter.
     */
    public void refresh(List<BaseView> views) {
        adapter = new CustViewPagerAdapter(views);
        adapter.setIsPreCreate(isPreCreate);

        setAdapter(adapter);
        setCurrentItem(defaultPageIndex);
    }

    /**
     * The addItemView and removeItemView methods change the adapter's list directly without
     * notifying it, so notifyDataSetChanged must follow.
     */
    public void addItemView(BaseView view) {
        adapter.views.add(view);
    }

    public void addItemView(List<BaseView> views) {
        adapter.views.addAll(views);
    }

    public void addItemView(int index, List<BaseView> views) {
        adapter.views.addAll(index, views);
    }


    public void addItemView(int index, BaseView views) {
        adapter.views.add(index, views);
    }


    public void removeItemView() {
        adapter.views.clear();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setDefaultPageIndex(int defaultPageIndex) {
        this.defaultPageIndex = defaultPageIndex;
    }

    public int getDefaultPageIndex() {
        return defaultPageIndex;
    }

    /**
     * 兼容地图
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true tells ViewPager the child can scroll horizontally, so drags that start on
        // these views go to the child instead of turning the page. Names are compared as strings:
        // exact matches for the map and ViewFlipper, and a substring match for CustMapView.
        if (v.getClass().getName().equals("com.amap.api.maps.MapView")
                || v.getClass().getName().contains("CustMapView")
                || v.getClass().getName().equals("android.widget.ViewFlipper")
        ) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    private boolean isQQActivity = false;


    public void setIsQQActivity(boolean isQQActivity) {
        this.isQQActivity = isQQActivity;

    }

    public void setOnPageEndListener(OnPageEndListener onPageEndListener) {
        this.onPageEndListener = onPageEndListener;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // On every scroll frame this passes the window x of page 0 to the parent's moveTab, so the
        // tab follows the swipe; the same MainActivity parent cast applies.
        if (isQQActivity && (getContext() instanceof QQActivity || getContext() instanceof QQActivity2)) {
            MainActivity parent = (MainActivity) ((Activity) getContext()).getParent();
            if (parent.getCurrentActivity() instanceof QQActivity || parent.getCurrentActivity() instanceof QQActivity2) {
                int[] location = new int[2];
                adapter.views.get(0).getLocationInWindow(location);
                parent.moveTab(location[0]);
            }
        }
        // An offset of 0 means the page is settled, so the direction stays as it was, but
        // lastValue is still updated below.
        if (offset == 0) {
        } else {
            // Direction comes from comparing with the previous frame's offsetPixels. For example,
            // lastValue 120 and offsetPixels 80 reports "right" and takes isScroll from canRight;
            // 80 then 120 reports "left" and takes it from canLeft.
            if (lastValue >= offsetPixels) { // 向右滑动
                if (onScroll != null) {
                    onScroll.onScroll("right");
                }
                if (canRight) {
                    isScroll = true;
                } else {
                    isScroll = false;
                }
            } else if (lastValue < offsetPixels) {// 向左滑动
                if (onScroll != null) {
                    onScroll.onScroll("left");
                }
                if (canLeft) {
                    isScroll = true;
                } else {
                    isScroll = false;
                }
            }
        }
        lastValue = offsetPixels;
    }

    int                lastValue     = 0;
    private OnScroll   onScroll;
    public  boolean    canRight      = true;
    public  boolean    canLeft       = true;
    /**
     * Toast text for blocked swipes; it is shown only when ToolUtil.stringNotNull accepts it.
     */
    String             enabledMoveText = null;
    /**
     * Time of the last toast request; it throttles toasts to one per 2 seconds.
     */
    long               currMills     = 0;
    /**
     * Ignores the message contents, so any message shows the toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ToolUtil.stringNotNull(enabledMoveText)) {
                Toast.makeText(getContext(), enabledMoveText, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public interface OnScroll {
        void onScroll(String status);
    }


    public void setOnScroll(OnScroll onScroll) {
        this.onScroll = onScroll;
    }

    public void setCanRight(boolean canRight) {
        this.canRight = canRight;
    }

    public void setCanLeft(boolean canLeft) {
        this.canLeft = canLeft;
    }

    boolean isScroll = true;

    /**
     * If an exception is caught, false is returned, which leaves the event to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Each new gesture starts unblocked; the direction flags decide again while it scrolls.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isScroll = true;
            }
            if (isScroll) {
                return super.onInterceptTouchEvent(event);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (isScroll) {
                return super.onTouchEvent(event);
            } else {
                // Blocked touches are consumed and post a toast at most once per 2000 ms. For
                // example, a toast at t=0 means touches at 1500 ms post nothing and a touch at
                // 2100 ms posts again.
                if (System.currentTimeMillis() - currMills > 2000) {
                    currMills = System.currentTimeMillis();
                    handler.sendEmptyMessage(0);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public void setEnabledMoveText(String enabledMoveText) {
        this.enabledMoveText = enabledMoveText;
    }

    /**
     * The value set here lasts only until the next ACTION_DOWN, which resets isScroll to true.
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    /**
     * Read by init, refresh and onPageSelected; it decides whether onPageSelected has to call
     * onCreate itself.
     */
    private boolean isPreCreate = true;

    public void setPreCreate(boolean preCreate) {
        isPreCreate = preCreate;
    }

    public interface OnPageListener {
        void onPageSelected(int index);
    }

    // 到底部监听
    public interface OnPageEndListener {
        void onEnd();
    }

}
