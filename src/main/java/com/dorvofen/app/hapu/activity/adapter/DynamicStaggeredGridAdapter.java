/*
 * Feeds a RecyclerView staggered grid with post cards, each a map of string fields, plus an
 * optional header view at adapter position 0 that shifts every data index down by one.
 * onBindViewHolder hands each card to applyView, which first resets the recycled views and then
 * lays the card out by publishKind (falling back to kind): text ("1"), image ("2", "4") or video
 * ("3"). Taps go to doZan, which toggles the like through ZanUtil and then updates the counts
 * locally, or to toDetail, which checks review status and then opens a screen chosen by kind. A
 * long press opens a single MenuView tracked in contentMenu, which hideMenu closes on scroll or
 * from the close button. notifyItem and notifyRemoveItem merge or drop rows matched by publishId,
 * and the static adapters list lets one adapter reach the others.
 */
package com.dorvofen.app.hapu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.main.view.MenuView;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.ZanUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicStaggeredGridAdapter extends RecyclerView.Adapter<LinearViewHolder> {

    /**
     * Set by toDetail to the adapter whose card passed the status check; being static, it keeps
     * that adapter and its activity referenced until it is overwritten.
     */
    public static DynamicStaggeredGridAdapter currentAdapter;
    /**
     * When non-null, takes position 0: getItemCount adds one and onBindViewHolder subtracts one
     * from every data position.
     */
    View headView;
    RecyclerView recyclerView;
    int TYPE_HEADER = 0; // 定义头view
    int TYPE_ITEM = 1;   // 定义内容view
    /**
     * Loader for post images with a default_image_01 placeholder; loaderHead below is the same
     * loader type for avatars, with user_head_normal as its placeholder.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;
    private BaseActivity baseActivity;
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    RequestOptions options;
    /**
     * Converted to pixels once in the constructor: dp10 is the text card padding and dp70 its
     * minimum height.
     */
    int dp10;
    int dp70;
    /**
     * Read by notifyOtherList and notifyOtherRemoveItem, which forward row updates to each adapter
     * in it.
     */
    public static List<DynamicStaggeredGridAdapter> adapters = new ArrayList<>();
    int itemWidth = 0;
    /**
     * Selection mode: when true, applyView shows a checkbox on every card.
     */
    public boolean isSelected = false;
    /**
     * Holds data indexes, not adapter positions, so the header offset is never included.
     */
    public List<Integer> selectedIndex = new ArrayList<>();

    /**
     * The one long-press menu currently shown, or null; at most one is open across all cards.
     */
    MenuView contentMenu;

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with a header set is TYPE_HEADER; every other position, and every
        // position without a header, is TYPE_ITEM.
        if (headView != null) {
            //判断是否为头view
            if (position == 0) {
                return TYPE_HEADER;
            }
        } else {
            return TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    /**
     * Does nothing when no menu is open, so the scroll listener can call it on every scroll step.
     */
    public void hideMenu() {
        if (contentMenu != null) {
            contentMenu.setVisibility(View.GONE);
            contentMenu = null;
        }
    }

    public DynamicStaggeredGridAdapter(RecyclerView recyclerView, BaseActivity baseActivity, List<Map<String, String>> dataList) {
        this(recyclerView, baseActivity, null, dataList);
    }

    public DynamicStaggeredGridAdapter(RecyclerView recyclerView, BaseActivity baseActivity, View headView, List<Map<String, String>> dataList) {
        this.recyclerView = recyclerView;
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        dp70 = ToolUtil.dip2px(baseActivity, 70);
        this.headView = headView;
        this.baseActivity = baseActivity;
        this.dataList = dataList;
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        // Two columns share the screen width minus 40dp; for example, a 1080px screen where 40dp
        // is 120px gives (1080 - 120) / 2 = 480px per card.
        itemWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 40)) / 2;
        options = new RequestOptions()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // does not close an open menu.
        if (Build.VERSION.SDK_INT >= 23 && recyclerView != null) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    hideMenu();
                }
            });
        }
    }


    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the caller's headView itself instead of inflating a new view.
        if (headView != null && viewType == TYPE_HEADER) {
            //如果设置了headView,并且是headView
            return new HeadHolder(headView);
        } else {
            return new LinearViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.app_default_staggered_list_render, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(final LinearViewHolder holder, final int position) {
        // Header positions bind nothing; the header's content is left to whoever supplied it.
        if (getItemViewType(position) == TYPE_HEADER) {
        } else {
            if (headView != null) {
                // With a header, adapter position 3 binds dataList[2] and passes 2 as the
                // selection index.
                applyView(holder, holder.itemView, dataList.get(position - 1), position - 1);
            } else {
                applyView(holder, holder.itemView, dataList.get(position), position);
            }
        }
    }

    private OnSelectedChangeListener onSelectedChangeListener2;

    /**
     * Holders are recycled, so every visibility, padding, colour and height that one kind changes
     * is reset first and then overridden by the branch for this card's kind.
     */
    public void applyView(final LinearViewHolder holder, View itemView, final Map<String, String> map, final int index) {
        final View v = itemView;

        // Hidden on every bind so a holder reused after selection mode ends does not keep its
        // checkbox.
        v.findViewById(R.id.checkbox).setVisibility(View.GONE);
        if (isSelected) {
            v.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
            ((CustCheckBox) v.findViewById(R.id.checkbox)).setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
                @Override
                public void onChecked(boolean checked) {
                    if (checked) {
                        selectedIndex.add(new Integer(index));
                    } else {
                        // Boxing the value makes List.remove(Object) remove that value rather than
                        // the element at that position; for example, [5, 2] minus index 2 gives
                        // [5].
                        selectedIndex.remove(new Integer(index));
                    }
                    if (onSelectedChangeListener2 != null) {
                        onSelectedChangeListener2.onChange(selectedIndex, index, checked);
                    }
                }
            });
            ((CustCheckBox) v.findViewById(R.id.checkbox)).setChecked(selectedIndex.contains(new Integer(index)));
        }
        holder.txtNickName.setText(map.get("userName"));
        holder.txtDesc.setText(map.get("publishTitle"));
        holder.txtQQName.setText(map.get("socialName"));
        holder.txtZanCount.setText(map.get("praiseNum"));

        final View content = v;
        // The query parameter asks the image service for an avatar resized to 100 wide.
        loaderHead.displayImage(ToolUtil.getDealUrl(map.get("userImg")) + "?x-oss-process=image/resize,w_100", holder.imgHead);

        // Rows from different sources name the kind either publishKind or kind; publishKind wins
        // when both are present.
        String kind = map.get("publishKind");
        if (kind == null) {
            kind = map.get("kind");
        }
        // The fallback is written back into the map itself, so later binds of this row read
        // publishImg directly.
        if (map.get("publishImg") == null) {
            map.put("publishImg", map.get("imgUrl"));
        }
        final String kindStr = kind;
        content.findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
        content.findViewById(R.id.imgVideo).setVisibility(View.GONE);
        // Reset text-card styling so image and video cards reused from a text card look plain.
        holder.txtDesc.setPadding(0, 0, 0, 0);
        holder.txtDesc.setMinHeight(0);
        holder.txtDesc.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.txtDesc.setForeground(null);
        }
        final ImageView imgBackground = (ImageView) holder.itemView.findViewById(R.id.imgBackground);
        imgBackground.setImageDrawable(null);
        imgBackground.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
        // A zero height hides the background until a text card sizes it to the text.
        layoutParams.height = 0;
        imgBackground.setLayoutParams(layoutParams);
        if (kindStr.equals("1")) {
            imgBackground.setBackgroundColor(Color.parseColor("#eff5ff"));
            holder.txtDesc.setMaxLines(10);
            // Posted so it runs after layout, when txtDesc has a measured height that the
            // background can copy.
            holder.txtDesc.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
                    layoutParams.height = holder.txtDesc.getHeight();
                    imgBackground.setLayoutParams(layoutParams);
                }
            });
            // The expected format is "textColour,fill": the first part is a text colour hex; the
            // second is a colour hex if it has at most 8 characters and is otherwise loaded as an
            // image, so "ff0000,00ff00" gives red text on a green fill.
            if (ToolUtil.stringNotNull(map.get("background")) && map.get("background").contains(",")) {
                // If parsing fails partway, for example on a bad hex value or a missing second
                // part, the styling already applied stays and the rest is skipped.
                try {
                    String[] ss = map.get("background").split(",");
                    String img = ss[1];
                    String color = ss[0];
                    holder.txtDesc.setTextColor(Color.parseColor("#" + color));
                    if (img.length() <= 8) {
                        imgBackground.setBackgroundColor(Color.parseColor("#" + img));
                        imgBackground.setImageDrawable(null);
                    } else {
                        loader.displayImage(img, imgBackground);
                        imgBackground.setBackgroundColor(baseActivity.getResources().getColor(R.color.transparent));
                    }
                } catch (Exception e) {

                }
            }
            // Applied after the background so the text sits inset inside it and never falls below
            // 70dp.
            holder.txtDesc.setPadding(dp10, dp10, dp10, dp10);
            holder.txtDesc.setMinHeight(dp70);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Foreground drawables on a plain View need API 23, so older devices show text
                // cards without this overlay.
                holder.txtDesc.setForeground(getContext().getResources().getDrawable(R.drawable.bg_corner_white_10px));
            }

            // Text cards show no picture; contentImage was made visible in the reset above.
            content.findViewById(R.id.contentImage).setVisibility(View.GONE);
        } else if (kindStr.equals("2") || kindStr.equals("4")) {
            // Passes the column width and twice that as the height to ImageLoaderListener, for
            // example 480 and 960, together with the image's parent.
            int w = itemWidth;
            int h = w * 2;
            loader.displayImage(ToolUtil.splitUrl(map.get("publishImg"))[0], holder.imgIcon, new ImageLoaderListener(w, h, (View) holder.imgIcon.getParent()));
        } else if (kindStr.equals("3")) {
            // Video cards load their first image like image cards and also show imgVideo.
            content.findViewById(R.id.imgVideo).setVisibility(View.VISIBLE);
            int w = itemWidth;
            int h = w * 2;
            loader.displayImage(ToolUtil.splitUrl(map.get("publishImg"))[0], holder.imgIcon, new ImageLoaderListener(w, h, (View) holder.imgIcon.getParent()));
        }
        // Click listeners are rebound on every bind so they act on this row's map, not on the row
        // the holder showed before.
        holder.contentZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doZan(map, view);
            }
        });
        content.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDetail(map);
            }
        });
        holder.imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the user page itself, avatar taps do nothing instead of stacking another user
                // page.
                if (baseActivity instanceof UserPageActivity) {
                } else {
                    UserPageActivity.start(baseActivity, map.get("userNo"));
                }
            }
        });

        // A missing or non-"1" hasPraise shows the gray icon.
        if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
            holder.imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_red));
        } else {
            holder.imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
        }
        holder.itemView.findViewById(R.id.imgHeJi).setVisibility(View.GONE);
        if (map.get("choicenessStatus") != null && map.get("choicenessStatus").equals("1")) {
            holder.itemView.findViewById(R.id.imgHeJi).setVisibility(View.VISIBLE);
        }

        final String status = map.get("status");

        // Status codes 2 and 5 mean under review, and 3 and 6 mean rejected; toDetail blocks
        // opening for the same codes.
        holder.itemView.findViewById(R.id.contentStatus).setVisibility(View.GONE);
        if (status != null) {
            if (status.equals("2") || status.equals("5")) {
                holder.itemView.findViewById(R.id.contentStatus).setVisibility(View.VISIBLE);
                setTextView(R.id.txtStateName, "审核中", holder.itemView);
            }
            if (status.equals("3") || status.equals("6")) {
                holder.itemView.findViewById(R.id.contentStatus).setVisibility(View.VISIBLE);
                setTextView(R.id.txtStateName, "审核驳回", holder.itemView);
            }
        }

        // Hidden on every bind because a recycled holder may have had its menu open.
        holder.itemView.findViewById(R.id.contentMenu).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        if (recyclerView != null) {
            holder.itemView.findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Closes the menu open on any other card first, keeping at most one visible.
                    if (contentMenu != null) {
                        contentMenu.setVisibility(View.GONE);
                        contentMenu = null;
                    }
                    ViewGroup.LayoutParams layoutParams = holder.itemView.findViewById(R.id.contentMenu).getLayoutParams();
                    // Sizes the menu to cover the card's content area.
                    layoutParams.height = holder.itemView.findViewById(R.id.content).getHeight();
                    holder.itemView.findViewById(R.id.contentMenu).setVisibility(View.VISIBLE);
                    contentMenu = (MenuView) holder.itemView.findViewById(R.id.contentMenu);
                    contentMenu.init(map);
                    contentMenu.setOnMenuListener(new MenuView.OnMenuListener() {
                        @Override
                        public void onDelete(Map<String, String> map) {
                            // List.remove(Object) uses map equality, so the first row with equal
                            // contents is removed, and the whole list is then rebound.
                            dataList.remove(map);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onPingBi(Map<String, String> map) {
                            dataList.remove(map);
                            notifyDataSetChanged();
                        }
                    });
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_enter_anim);
                    contentMenu.startAnimation(animation);
                    return true;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(LinearViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only a visible header at layout position 0 spans both columns; every card takes one
        // column.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            //可见的头view占满一行
            if (this.headView != null && this.headView.getVisibility() == View.VISIBLE && holder.getLayoutPosition() == 0) {
                p.setFullSpan(true);
                holder.itemView.setLayoutParams(p);
            }
        }
    }

    /**
     * The view is the tapped contentZan, so the icon and count are looked up inside that card;
     * nothing changes locally until ZanUtil reports success.
     */
    private void doZan(final Map<String, String> map, View view) {
        final View content = view;

        final ImageView imgZan = (ImageView) content.findViewById(R.id.imgZan);
        final TextView txtZanCount = (TextView) content.findViewById(R.id.txtZanCount);

        ZanUtil.doPraise(baseActivity, map, new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // A missing hasPraise counts as not liked. A non-numeric praiseNum keeps its
                    // old text while the icon still toggles.
                    if ("1".equals(map.get("hasPraise"))) {
                        map.put("hasPraise", "0");

                        try {
                            // For example, unliking with praiseNum "12" stores "11"; liking it
                            // stores "13".
                            map.put("praiseNum", "" + (Integer.parseInt(map.get("praiseNum")) - 1));
                        } catch (Exception e) {
                        }
                        imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                    } else {
                        map.put("hasPraise", "1");

                        try {
                            map.put("praiseNum", "" + (Integer.parseInt(map.get("praiseNum")) + 1));
                        } catch (Exception e) {
                        }
                        imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_red));
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.zan_scale);
                        imgZan.startAnimation(animation);
                    }
                    txtZanCount.setText(map.get("praiseNum"));
                } else {
                    // Shows "操作失败" (operation failed) and leaves the map and icon unchanged.
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    /**
     * Rows under review or rejected show a toast and open nothing; otherwise kinds 1 and 2 open
     * ContentInfoActivity, 4 opens NewsInfoActivity, 3 opens ShortVideoActivity2, and any other
     * kind starts nothing.
     */
    private void toDetail(Map<String, String> map) {
        final String status = map.get("status");
        if (status != null) {
            if (status.equals("2") || status.equals("5")) {
                showToast("作品审核中，暂时无法查看");
                return;
            }
            if (status.equals("3") || status.equals("6")) {
                showToast("作品不符合平台的规范要求，无法查看，请编辑后重新提交");
                return;
            }
        }
        String kind = map.get("publishKind");
        if (kind == null) {
            kind = map.get("kind");
        }
        if (kind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            intent = baseActivity.putIntent(intent, map);
            // preCls carries the class name of the calling activity to the detail screen.
            intent.putExtra("preCls", baseActivity.getClass().getName());
            startActivity(intent);
        } else if (kind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            intent = baseActivity.putIntent(intent, map);
            intent.putExtra("preCls", baseActivity.getClass().getName());
            startActivity(intent);
        } else if (kind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            intent = baseActivity.putIntent(intent, map);
            intent.putExtra("preCls", baseActivity.getClass().getName());
            startActivity(intent);
        } else if (kind.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            intent = baseActivity.putIntent(intent, map);
            intent.putExtra("preCls", baseActivity.getClass().getName());
            startActivity(intent);
        }
        // Reached for every row that passes the status check, including kinds that start no
        // activity.
        currentAdapter = this;
    }

    /**
     * Forwards to every registered adapter except this one.
     */
    private void notifyOtherList(Map<String, String> map) {
        if (map != null) {
            for (int i = 0; i < adapters.size(); i++) {
                if (!adapters.get(i).equals(this)) {
                    adapters.get(i).notifyItem(map);
                }
            }
        }
    }

    /**
     * Unlike notifyOtherList, this includes this adapter in the removal.
     */
    private void notifyOtherRemoveItem(Map<String, String> map) {
        if (map != null) {
            for (int i = 0; i < adapters.size(); i++) {
                adapters.get(i).notifyRemoveItem(map);
            }
        }
    }

    private void setTextView(int id, String n, View view) {
        baseActivity.setTextView(id, n, view);
    }

    private void startActivity(Intent intent) {
        baseActivity.startActivity(intent);
    }

    private void showToast(String msg) {
        baseActivity.showToast(msg);
    }

    private Context getContext() {
        return baseActivity;
    }

    /**
     * Compares against each row's own publishId, so every row needs one; a null publishId in the
     * passed map matches nothing. Only the first match has the passed fields merged into it.
     */
    public void notifyItem(Map<String, String> map) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> mm = dataList.get(i);
            if (mm.get("publishId").equals(map.get("publishId"))) {
                mm.putAll(map);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Stops after the first match, so removing during the indexed loop never skips an element.
     */
    public void notifyRemoveItem(Map<String, String> map) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> mm = dataList.get(i);
            if (mm.get("publishId").equals(map.get("publishId"))) {
                dataList.remove(mm);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (headView != null) {
            return dataList.size() + 1;
        }
        return dataList.size();
    }

    /**
     * Only stores the view; the list picks up the new count and view type once it is notified.
     */
    public void setHeadView(View View) {
        this.headView = View;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
        this.onSelectedChangeListener2 = l;
    }

    /**
     * Runs LinearViewHolder's id lookups against the header view as well.
     */
    class HeadHolder extends LinearViewHolder {
        public HeadHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the live selectedIndex list itself, together with the data index that changed and
     * its new state.
     */
    public interface OnSelectedChangeListener {
        public void onChange(List<Integer> selectedIndex, int position, boolean checked);
    }
}
