/*
 * Binds publication rows, each a string map, into list item views, and keeps every open list of
 * this kind in step. Each adapter joins a static registry when built. A praise or collect result
 * changes the tapped row's map in place, then copies it by publishId into the other live adapters.
 * A delete removes the row from all of them. getView resets and rebinds each reused row, choosing
 * the media view by publishKind, and wires taps to HttpUtil calls or detail screens. Adapters
 * whose activity is finishing are pruned before each broadcast.
 */
package com.dorvofen.app.hapu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.dynamic.view.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.Image3Container;
import com.dorvofen.app.hapu.view.JCView;
import com.dorvofen.app.hapu.view.ping.PingMoreView;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDynamicAdapter extends SimpleAdapter {


    /**
     * Count of row fade-ins started but not yet ended: getView raises it and the animation
     * listener lowers it.
     */
    int mCurrentAnimationCount = 0;
    /**
     * When true, getView shows a checkbox on each row and hides the creation time, for
     * multi-select.
     */
    public boolean isSelected = false;
    /**
     * Positions of checked rows, kept as Integer objects so that add and remove act on values.
     */
    public List<Integer> selectedIndex = new ArrayList<Integer>();

    /**
     * Every adapter built is added here and dropped once its activity is finishing, so praise,
     * collect and delete changes fan out to all open lists.
     */
    public static List<DefaultDynamicAdapter> adapters = new ArrayList<DefaultDynamicAdapter>();
    /**
     * Set by toDetail to the adapter whose row last opened a detail screen; being static, it is
     * shared by all adapters.
     */
    public static DefaultDynamicAdapter currentAdapter = null;

    BaseActivity baseActivity;
    List<Map<String, String>> dataList;
    /**
     * 10, 90 and 50 dp converted to pixels once, in the constructor.
     */
    int dp10, dp90, dp50;
    /**
     * Usable media width, which is the screen width less dp90; for example, a 1080 px screen with
     * dp90 = 270 gives 810.
     */
    int screenWidth;


    /**
     * Per-adapter busy flags: while a praise or collect request is pending, taps on any row of
     * this adapter are ignored until the HTTP callback clears the flag.
     */
    boolean isPraiseing = false;
    boolean isCollecting = false;

    /**
     * Separate loaders, each with its own placeholder drawable, for post images, video thumbnails
     * and avatars.
     */
    AsyncLoader loader;
    AsyncLoader loaderVideo;
    AsyncLoader loaderHead;

    /**
     * Per-position flag checked before animating a row; a missing entry counts as true.
     */
    private Map<Integer, Boolean> isFrist;
    /**
     * One fade-in animation shared by every row view.
     */
    AnimationSet animationSet;


    /**
     * The context must be a BaseActivity, because it is cast and then used for resources,
     * navigation, toasts and bottom views; from and to drive SimpleAdapter's default binding into
     * the fixed row layout.
     */
    public DefaultDynamicAdapter(Context context, List<Map<String, String>> dataList, int alpha, String[] from, int[] to) {
        super(context, dataList, R.layout.app_default_list_render, from, to);
        baseActivity = (BaseActivity) context;
        baseActivity.adapter = this;
        // Pruning before adding keeps the registry to adapters of live activities plus this one.
        removeFinishedAdapters();
        adapters.add(this);
        this.dataList = dataList;

        dp10 = ToolUtil.dip2px(getContext(), 10);
        dp90 = ToolUtil.dip2px(getContext(), 90);
        dp50 = ToolUtil.dip2px(getContext(), 50);
        screenWidth = ToolUtil.getScreentWidth(baseActivity) - dp90;

        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        isFrist = new HashMap<Integer, Boolean>();
        animationSet = new AnimationSet(false);
        // Fades each row from half to full opacity over 700 ms; setFillBefore applies the 0.5
        // alpha before the animation starts.
        animationSet.setDuration(700);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCurrentAnimationCount--;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.setFillBefore(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        animationSet.addAnimation(alphaAnimation);
    }

    private OnSelectedChangeListener onSelectedChangeListener;

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    public interface OnSelectedChangeListener {
        /**
         * Receives the live selectedIndex list, the toggled row position and its new state.
         */
        void onChange(List<Integer> selectedIndex, int index, boolean checked);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // SimpleAdapter inflates or reuses the row and binds the from/to columns; the code below
        // overrides or adds to that binding.
        View view = super.getView(index, convertView, parent);
        // Animates unless isFrist holds false for this position; each start raises
        // mCurrentAnimationCount.
        if (isFrist.get(index) == null || isFrist.get(index)) {
            view.startAnimation(animationSet);
            mCurrentAnimationCount++;
        }
        // This is the same map object held in dataList, so edits made by the praise and collect
        // callbacks appear on the next bind.
        final Map<String, String> data = dataList.get(index);
        // Hidden first because row views are reused; it is shown again only in selection mode.
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);
        if (this.isSelected) {
            view.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtCreateTime).setVisibility(View.GONE);
            final CustCheckBox cb = (CustCheckBox) view.findViewById(R.id.checkbox);
            cb.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
                @Override
                public void onChecked(boolean checked) {
                    if (checked) {
                        // Boxing to Integer selects remove(Object), which removes the value;
                        // remove(int) would instead drop whatever sits at that position.
                        selectedIndex.add(new Integer(index));
                    } else {
                        selectedIndex.remove(new Integer(index));
                    }
                    if (onSelectedChangeListener != null) {
                        onSelectedChangeListener.onChange(selectedIndex, index, checked);
                    }
                }
            });
            // Restores the check state from selectedIndex, since a reused view may still show
            // another row's state.
            cb.setChecked(selectedIndex.contains(new Integer(index)));
        }

        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
        // A query suffix asks for the avatar resized to 100 px wide.
        loaderHead.displayImage(ToolUtil.getDealUrl(data.get("userImg")) + "?x-oss-process=image/resize,w_100", imgHead);
        ImageView imgSocial = (ImageView) view.findViewById(R.id.imgSocial);

        setTextView(R.id.txtNickName, data.get("userName"), view);
        setTextView(R.id.txtSocialName, data.get("socialName"), view);
        setTextView(R.id.txtContent, data.get("publishTitle"), view);
        setTextView(R.id.txtCommentNum, data.get("commentNum"), view);
        setTextView(R.id.txtCollectNum, data.get("collectNum"), view);
        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("crtime")), view);

        ImageView imgPraise = (ImageView) view.findViewById(R.id.imgPraise);
        // Only the exact string "1" counts as praised; null or any other value shows the gray
        // icon.
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_red));
        } else {
            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
        }
        final ImageView imgCollect = (ImageView) view.findViewById(R.id.imgCollect);
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
        } else {
            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
        }

        // Handlers are set on every bind, so a reused view acts on its current row's map.
        view.findViewById(R.id.contentPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraise(data, v);
            }
        });
        view.findViewById(R.id.contentCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollect(data, v);
            }
        });


        // publishKind must be non-null, or the equals calls below throw.
        String publishKind = data.get("publishKind");
        JCView contentVideo = (JCView) view.findViewById(R.id.contentVideo);
        Image3Container imageContainer = (Image3Container) view.findViewById(R.id.imageContainer);
        imageContainer.setMaxWidth(screenWidth);
        // Both media views are hidden first, then the one matching publishKind is shown: "2" shows
        // the image grid from the split publishImg URLs and "3" shows the video player, while "1",
        // "4" and other values show neither.
        contentVideo.setVisibility(View.GONE);
        contentVideo.setData(data);
        imageContainer.setVisibility(View.GONE);
        if (publishKind.equals("1") || publishKind.equals("4")) {

        } else if (publishKind.equals("2")) {
            imageContainer.setVisibility(View.VISIBLE);
            imageContainer.refresh(loader, ToolUtil.splitUrl(data.get("publishImg")));
        } else if (publishKind.equals("3")) {
            contentVideo.setVisibility(View.VISIBLE);
            // The video box is half the usable width at a 9:16 portrait ratio, truncated at each
            // integer division; for example, screenWidth 1000 gives a width of 500 and a height of
            // 500/9*16 = 55*16 = 880.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 4 * 2, screenWidth / 4 * 2 / 9 * 16);
            lp.leftMargin = dp50;
            contentVideo.setLayoutParams(lp);
            contentVideo.setUp(ToolUtil.getDealUrl(data.get("videoUrl")), "");

            // The thumbnail URL gets a 200 px resize suffix, and the listener receives the video
            // box width.
            loaderVideo.displayImage(data.get("publishImg") + "?x-oss-process=image/resize,w_200", contentVideo.thumbImageView, new ImageLoaderListener(screenWidth / 4 * 2, contentVideo));
        }


        view.findViewById(R.id.contentHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPageActivity.start(getContext(), data.get("userNo"));
            }
        });
        // Tapping the row body or the video opens the detail screen for the row's kind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(data);
            }
        });
        contentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(data);
            }
        });
        view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View pingView = new PingMoreView(baseActivity, data).create();
                baseActivity.showBottomView(pingView);
            }
        });
        view.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MoreMenuBottomView(baseActivity, data).showShareMenu();
            }
        });
        view.findViewById(R.id.btnMoreMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreMenuBottomView view = new MoreMenuBottomView(baseActivity, data);
                // A delete from the menu is sent to every adapter, this one included, so each open
                // list drops the row.
                view.setOnMenuListener(new MoreMenuBottomView.OnMenuListener() {
                    @Override
                    public void onDelete(Map<String, String> item) {
                        notifyOtherRemoveItem(item);
                    }
                });
                view.show();
            }
        });

        view.findViewById(R.id.contentSocial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQInfoActivity.start(baseActivity, data);
            }
        });

        return view;
    }

    /**
     * Kinds "1" and "2" open ContentInfoActivity, "4" opens NewsInfoActivity and "3" opens
     * ShortVideoActivity2, each with the row map added to the intent by BaseActivity; any other
     * kind opens nothing but still sets currentAdapter.
     */
    private void toDetail(Map<String, String> data) {
        String publishKind = data.get("publishKind");
        if (publishKind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            startActivity(baseActivity.putIntent(intent, data));
        }

        currentAdapter = this;
    }

    /**
     * Merges the updated map into the matching row of every other live adapter; this adapter is
     * skipped because the tapped view was already redrawn directly.
     */
    private void notifyOtherList(Map<String, String> data) {
        if (data != null) {
            removeFinishedAdapters();
            for (int i = 0; i < adapters.size(); i++) {
                if (!adapters.get(i).equals(this))
                    adapters.get(i).notifyItem(data);
            }
        }
    }

    /**
     * Unlike notifyOtherList, this also sends the removal to this adapter, so the list where the
     * delete began drops the row too.
     */
    private void notifyOtherRemoveItem(Map<String, String> item) {
        if (item != null) {
            removeFinishedAdapters();
            for (int i = 0; i < adapters.size(); i++) {
                adapters.get(i).notifyRemoveItem(item);
            }
        }
    }


    /**
     * Chooses cancel or praise from hasPraise at tap time. Only on success is the map updated, the
     * icon and count redrawn and the change broadcast. On failure the server message is shown and
     * the map is left as it was.
     */
    private void doPraise(final Map<String, String> data, final View view) {
        if (isPraiseing) return;
        isPraiseing = true;

        // The icon is looked up inside the tapped control, not the whole row.
        final ImageView imgPraise = (ImageView) view.findViewById(R.id.imgPraise);
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {//取消点赞

            Map<String, String> map = new HashMap<String, String>();
            map.put("publishId", data.get("publishId"));

            HttpUtil.doPost("userPraise/cancelPraisePublish.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasPraise", "0");
                        int newNum = 0;
                        try {
                            // A missing or non-numeric count parses as 0, because parseInt throws
                            // and the empty catch keeps the default.
                            newNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        // Clamped at zero: "5" becomes 4, while "0" or an unparseable count stays
                        // 0.
                        if (newNum - 1 < 0) newNum = 0;
                        else newNum = newNum - 1;
                        data.put("praiseNum", newNum + "");
                        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_red));
                        } else {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                        }
                        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    // Cleared after both outcomes so that the next tap is accepted.
                    isPraiseing = false;
                }
            });

        } else {//点赞


            Map<String, String> map = new HashMap<String, String>();
            map.put("publishId", data.get("publishId"));

            HttpUtil.doPost("userPraise/praisePublish.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasPraise", "1");
                        int newNum = 0;
                        try {
                            newNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        // Adds one with no upper check: "7" becomes 8, and an unparseable count
                        // becomes 1.
                        newNum++;
                        data.put("praiseNum", newNum + "");
                        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_red));
                        } else {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                        }
                        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isPraiseing = false;
                }
            });

        }
    }

    /**
     * Follows the same flow as doPraise, using hasCollect, collectNum, the collect endpoints and
     * isCollecting.
     */
    private void doCollect(final Map<String, String> data, final View view) {
        if (isCollecting) return;
        isCollecting = true;

        final ImageView imgCollect = (ImageView) view.findViewById(R.id.imgCollect);
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {//取消收藏

            Map<String, String> map = new HashMap<String, String>();
            map.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userCollect/cancelCollectPublish.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasCollect", "0");
                        int newNum = 0;
                        try {
                            newNum = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {
                        }
                        if (newNum - 1 < 0) newNum = 0;
                        else newNum = newNum - 1;
                        data.put("collectNum", newNum + "");
                        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                        } else {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                        }
                        setTextView(R.id.txtCollectNum, data.get("collectNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isCollecting = false;
                }
            });
        } else {//收藏

            Map<String, String> map = new HashMap<String, String>();
            map.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userCollect/collectPublish.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasCollect", "1");
                        int newNum = 0;
                        try {
                            newNum = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {
                        }
                        newNum++;
                        data.put("collectNum", newNum + "");
                        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                        } else {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                        }
                        setTextView(R.id.txtCollectNum, data.get("collectNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isCollecting = false;
                }
            });

        }
    }


    /**
     * Delegates to the activity, which resolves the id against the given view.
     */
    private void setTextView(int rid, String text, View view) {
        baseActivity.setTextView(rid, text, view);
    }

    private void startActivity(Intent intent) {
        baseActivity.startActivity(intent);
    }

    private void showToast(String s) {
        baseActivity.showToast(s);
    }

    private Context getContext() {
        return baseActivity;
    }

    /**
     * Walks backward so that removing index i does not shift entries not yet visited; an adapter
     * is dropped once its activity reports isFinishing.
     */
    private static void removeFinishedAdapters() {
        for (int i = adapters.size() - 1; i >= 0; i--) {
            if (adapters.get(i).baseActivity.isFinishing()) adapters.remove(i);
        }
    }


    /**
     * Merges every key of data into the first row with the same publishId and redraws; later
     * matches are left alone. Every row must carry a publishId, or equals throws.
     */
    public void notifyItem(Map<String, String> data) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> old = dataList.get(i);
            if (old.get("publishId").equals(data.get("publishId"))) {
                // putAll overwrites shared keys and keeps the row's other keys; for example, a row
                // with praiseNum "3" receiving praiseNum "4" and hasPraise "1" ends with both new
                // values.
                old.putAll(data);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes only the first row whose publishId matches and then redraws; if nothing matches, the
     * list is left unchanged.
     */
    public void notifyRemoveItem(Map<String, String> data) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> old = dataList.get(i);
            if (old.get("publishId").equals(data.get("publishId"))) {
                // dataList is the list passed to the constructor, so the caller's list object
                // loses the row as well.
                dataList.remove(old);
                notifyDataSetChanged();
                break;
            }
        }
    }


}
