/*
 * Binds a list of product string maps to recycled card views, with an optional header view at
 * adapter position 0 that shifts every data index down by one. Each bind rebuilds a card's text,
 * icons, image and listeners from its map. Praise and collect taps post to the server and, on
 * success, change the same map and that card's views in place. A long press opens an inline menu
 * inside the card, and the contentMenu field tracks it so only one is open; the close button, any
 * scroll (API 23+) or the next long press hides it. Delete and refresh actions from either menu
 * remove the map from the shared list or ask the hosting activity to reload.
 */
package com.dorvofen.app.hapu.activity.adapter;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.main.defaultPageView.cityView.ProductMenuView;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.product.view.MoreMenuProductBottomView;
import com.dorvofen.app.hapu.activity.product.view.UpdatePriceView;
import com.dorvofen.app.hapu.model.ProductInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the raw RecyclerView.Adapter type, so holders arrive as RecyclerView.ViewHolder and views
 * are read through holder.itemView.
 */
public class DefaultHaoWuRecycleAdapter2 extends RecyclerView.Adapter {
    /**
     * Loads the product picture on each card, with default_image_01 as its placeholder drawable.
     */
    AsyncLoader loaderImage = null;

    /**
     * Built with user_head_normal as its placeholder drawable.
     */
    AsyncLoader loader = null;
    private BaseActivity baseActivity;
    /**
     * The constructor replaces this empty list with the caller's list reference, so removals made
     * on delete change the caller's list too.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    /**
     * Width of one card in a two-column grid, set in the constructor and passed with maxHeight to
     * each image load listener.
     */
    int itemWidth = 0;
    /**
     * Two thirds of the screen width, with integer division done first: a 1000 px screen gives
     * 1000/3 = 333, then 333*2 = 666.
     */
    int maxHeight = 0;

    /**
     * One flag for the whole adapter, not one per card: while any praise request is pending,
     * praise taps on every card are ignored until its callback clears the flag.
     */
    boolean isPraiseing = false;
    /**
     * Works like isPraiseing, but for collect requests.
     */
    boolean isCollecting = false;
    /**
     * Returned by getItemViewType only for position 0, and only when headView is set.
     */
    int TYPE_HEADER = 0;
    int TYPE_ITEM = 1;

    /**
     * Null means there is no header, and adapter positions map straight onto dataList indexes.
     */
    View headView;
    /**
     * recyclerView may be null; then no scroll listener is added, and applyView gives the cards no
     * long-press menu.
     */
    public DefaultHaoWuRecycleAdapter2(RecyclerView recyclerView, BaseActivity baseActivity,View headView, List<Map<String, String>> dataList) {

        this.baseActivity = baseActivity;
        this.dataList = dataList;
        this.headView= headView;
        this.maxHeight = ToolUtil.getScreentWidth(baseActivity) / 3 * 2;
        this.loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 3);
        this.loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);

        // Screen width minus 40dp of spacing, split over two columns: on a 1080 px screen, if
        // dip2px gives 120, the width is (1080-120)/2 = 480.
        this.itemWidth= (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity,40))/2;

        // Glide options for full-size images that skip the disk cache.
        options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.NONE);

        this.recyclerView = recyclerView;

        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // leaves an open card menu showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(recyclerView!=null) {
                recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Any scroll change, even one pixel, closes the open card menu.
                            hideMenu();
                    }
                });
            }
        }
    }
    /**
     * Convenience constructor for a list with no header.
     */
    public DefaultHaoWuRecycleAdapter2(RecyclerView recyclerView, BaseActivity baseActivity,List<Map<String, String>> dataList) {
        this(recyclerView,baseActivity, null,dataList);
    }

    /**
     * Hides the open card menu and clears the reference, so the next long press has no old menu to
     * hide.
     */
    public void hideMenu() {
        if(contentMenu!=null) {
            contentMenu.setVisibility(View.GONE);
            contentMenu=null;
        }
    }

    /**
     * Keeps the row's root view; applyView looks up every child from it on each bind, with no
     * cached child views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

        }
    }

    RequestOptions options;

    RecyclerView recyclerView;

    /**
     * The one inline menu that is open now, or null; the long-press handler sets it after hiding
     * any earlier one.
     */
    ProductMenuView contentMenu;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each header holder wraps the same headView instance, so the header is one shared view
        // and is never inflated again.
        if(headView!=null&&viewType==TYPE_HEADER){
            return new ViewHolder(headView);
        }
        View rootView = LayoutInflater.from(baseActivity).inflate(R.layout.app_default_city_haowu_list_view_render2, viewGroup, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The header needs no binding; its content is whatever the caller put into headView.
        if(getItemViewType(position)==TYPE_HEADER){
            //头部
            return;
        }
        // Moves from adapter position to list index: with a header, adapter position 3 shows
        // dataList.get(2).
        if(headView!=null){
            position-=1;
        }
        final View view = holder.itemView;
        final Map<String, String> map = dataList.get(position);

        applyView(view,map);

    }


    /**
     * Cards are recycled, so every view whose state depends on the map is reset here first (video
     * icon, state badge, inline menu), or a card would keep state left by the product it showed
     * before.
     */
    public void applyView(final View view, final Map<String, String> map) {

        TextView txtState = (TextView) view.findViewById(R.id.txtStateName);
        setTextView(R.id.txtProductTitle, map.get("productDes"), view);
        setTextView(R.id.txtPrice, "￥" + map.get("productPrice"), view);

        setTextView(R.id.txtCommentNum, map.get("commentNum"), view);
        setTextView(R.id.txtCollectNum, map.get("collectNum"), view);
        setTextView(R.id.txtPraiseNum, map.get("praiseNum"), view);

        ImageView imgPraise = (ImageView) view.findViewById(R.id.imgPraise);

        view.findViewById(R.id.imgVideo).setVisibility(View.GONE);
        if (map.get("isVideo") != null && map.get("isVideo").equals("1")) {
            view.findViewById(R.id.imgVideo).setVisibility(View.VISIBLE);
        }
        txtState.setVisibility(View.GONE);
        // A missing productState gives parseInt(null), and text that is not a number fails too;
        // either way state stays 0 and the badge stays hidden.
        int state = 0;
        try {
            state = Integer.parseInt(map.get("productState"));
        } catch (Exception e) {
        }
        // The state badge appears only on products the current user created and only for a nonzero
        // state; ProductInfo.getStateModel supplies its label and color resource.
        if (state != 0 && map.get("createUserNo") != null && map.get("createUserNo").equals(baseActivity.getCurrentUserId())) {
            txtState.setVisibility(View.VISIBLE);
            ProductInfo.StateModel stateModel = ProductInfo.getStateModel(state);
            txtState.setText(stateModel.getName());
            txtState.setBackgroundColor(baseActivity.getResources().getColor(stateModel.getColor()));

        }

        // hasPraise "1" shows the purple icon; null, "0" or any other value shows the gray one.
        if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));
        } else {
            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
        }

        ImageView imgCollect = (ImageView) view.findViewById(R.id.imgCollect);
        if (map.get("hasCollect") != null && map.get("hasCollect").equals("1")) {
            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
        } else {
            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
        }


        // The listener is set again on every bind, so it always holds the map of the product the
        // card shows now; doPraise gets the clicked container and finds its icon and count inside
        // it.
        view.findViewById(R.id.contentPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraise(map, v);
            }
        });


        view.findViewById(R.id.contentCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollect(map, v);
            }
        });


        view.findViewById(R.id.btnMoreMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreMenuProductBottomView menuProductBottomView = new MoreMenuProductBottomView(baseActivity, map);
                menuProductBottomView.setOnMenuListener(new MoreMenuProductBottomView.OnMenuListener() {
                    @Override
                    public void onDelete(Map<String, String> map) {
                        // List.remove(Object) compares with equals, so it removes the first map
                        // whose entries match; notifyDataSetChanged then rebinds every card,
                        // header included.
                        dataList.remove(map);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onRefresh(Map<String, String> map) {
                        // This refresh reaches the activity only when it is a MineActivity5; in
                        // any other activity the action does nothing.
                        DefaultHaoWuRecycleAdapter2.this.onRefresh();
                    }

                    @Override
                    public void onUpdatePrice() {
                        // The new map from the price dialog is ignored; showing the new price
                        // relies on the activity reload started by onRefresh.
                        new UpdatePriceView(baseActivity, map, new UpdatePriceView.OnUpdateListener() {
                            @Override
                            public void onUpdate(boolean isUpdate, Map<String, String> newMap) {
                                DefaultHaoWuRecycleAdapter2.this.onRefresh();
                            }
                        }).show();
                    }
                });

                menuProductBottomView.show();

            }
        });

        ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        // imgUrl must not be null, since new File(null) throws; an existing local file path is
        // loaded from disk, and any other value is handed to displayImage.
        if (new File(map.get("imgUrl")).exists()) {
            loaderImage.displayImageWithFile(map.get("imgUrl"), imgLogo,
                    new ImageLoaderListener(itemWidth, maxHeight));
        } else {
            loaderImage.displayImage(map.get("imgUrl"), imgLogo,
                    new ImageLoaderListener(itemWidth, maxHeight));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(baseActivity, ProductInfoActivity.class);

                // Every map entry goes into the intent as a String extra under the same key, so
                // the detail screen reads the same fields the card used.
                for (String key : map.keySet()) {
                    intent.putExtra(key, map.get(key));
                }

                // Request code 100 sends the result back to baseActivity's onActivityResult, not
                // to this adapter.
                baseActivity.startActivityForResult(intent, 100);
            }
        });

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        // Hides the inline menu on every bind, so a recycled card never shows a menu opened for
        // another product.
        view.findViewById(R.id.contentMenu).setVisibility(View.GONE);


        // The long-press menu is wired only when a RecyclerView was given, which is also the case
        // where scrolling can close it.
        if(recyclerView!=null) {
            view.findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Closes the menu on any other card first, so only one inline menu is open at
                    // a time.
                    if (contentMenu != null) {
                        contentMenu.setVisibility(View.GONE);
                        contentMenu = null;
                    }

                    // Sizes the menu to the card content's current measured height, so the overlay
                    // covers the whole card; this changes the existing layout params in place,
                    // with no new params object set.
                    view.findViewById(R.id.contentMenu).getLayoutParams().height = view.findViewById(R.id.content).getHeight();

                    contentMenu = (ProductMenuView) view.findViewById(R.id.contentMenu);
                    contentMenu.setOnMenuListener(new ProductMenuView.OnMenuListener() {
                        @Override
                        public void onDelete(Map<String, String> map) {
                            dataList.remove(map);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onRefresh(Map<String, String> map) {
                            DefaultHaoWuRecycleAdapter2.this.onRefresh();
                        }


                        @Override
                        public void onUpdatePrice() {
                            new UpdatePriceView(baseActivity, map, new UpdatePriceView.OnUpdateListener() {
                                @Override
                                public void onUpdate(boolean isUpdate, Map<String, String> newMap) {
                                    DefaultHaoWuRecycleAdapter2.this.onRefresh();
                                }
                            }).show();
                        }
                    });

                    // The menu gets this card's map before the pop_enter_anim animation starts.
                    contentMenu.init(map);
                    Animation popAnim = AnimationUtils.loadAnimation(baseActivity,R.anim.pop_enter_anim);

                    contentMenu.startAnimation(popAnim);

                    // Returning true consumes the long press.
                    return true;
                }
            });
        }

    }

    public void onRefresh() {
        if (baseActivity instanceof MineActivity5) {
            ((MineActivity5)baseActivity).onRefresh();
        }
    }

    /**
     * Toggles praise from the hasPraise value at tap time: "1" posts a cancel, anything else posts
     * a praise; each call sends only the productId.
     */
    private void doPraise(final Map<String, String> map, final View view) {

        if (isPraiseing) {
            return;
        }

        isPraiseing = true;
        final ImageView imgPraise = (ImageView) view.findViewById(R.id.imgPraise);

        // If hasPraise is "1", the cancel request is sent.
        if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
            //取消

            Map<String, String> params = new HashMap<String, String>();
            params.put("productId", map.get("productId"));
            HttpUtil.doPost("userPraise/cancelPraiseProduct.html", params,
                    new OnHttpResultListener() {

                        @Override
                        public void onResult(ActionResult actionResult) {

                            // On failure the map and icons stay as they were and the server
                            // message is shown as a toast.
                            if (actionResult.isSuccess()) {
                                map.put("hasPraise", "0");
                                int praiseNum = 0;
                                try {
                                    // An unreadable count counts as 0, so a cancel stores 0, and a
                                    // praise stores 1.
                                    praiseNum = Integer.parseInt(map.get("praiseNum"));
                                } catch (Exception e) {
                                }

                                praiseNum--;

                                // Keeps the count from going negative: a stored "0" would become
                                // -1 and is clamped back to "0".
                                if (praiseNum < 0) {
                                    praiseNum = 0;
                                }
                                map.put("praiseNum", "" + praiseNum);

                                // Checks the value set just above, so after a cancel the gray icon
                                // is always shown.
                                if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
                                    imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));
                                } else {
                                    imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                                }

                                // Updates the count inside the clicked container; if that card has
                                // been rebound to another product before the reply, the change
                                // shows on that card, though the map written is still this
                                // product's.
                                setTextView(R.id.txtPraiseNum, map.get("praiseNum"), view);

                            } else {
                                baseActivity.showToast(actionResult.getMessage());
                            }
                            // Cleared after success and failure alike; without this, every praise
                            // tap in the list would be ignored from then on.
                            isPraiseing = false;
                        }

                    });
        } else {
            //点赞

            Map<String, String> params = new HashMap<String, String>();
            params.put("productId", map.get("productId"));
            HttpUtil.doPost("userPraise/praiseProduct.html", params,
                    new OnHttpResultListener() {

                        @Override
                        public void onResult(ActionResult actionResult) {

                            if (actionResult.isSuccess()) {
                                map.put("hasPraise", "1");
                                int praiseNum = 0;
                                try {
                                    praiseNum = Integer.parseInt(map.get("praiseNum"));
                                } catch (Exception e) {
                                }
                                // Example: praiseNum "5" becomes "6", and hasPraise is now "1", so
                                // the purple icon is shown.
                                praiseNum++;
                                map.put("praiseNum", "" + praiseNum);

                                if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
                                    imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));
                                } else {
                                    imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                                }
                                setTextView(R.id.txtPraiseNum, map.get("praiseNum"), view);

                            } else {
                                baseActivity.showToast(actionResult.getMessage());
                            }
                            isPraiseing = false;

                        }

                    });
        }
    }

    /**
     * Same flow as doPraise for collecting: hasCollect picks the cancel or collect request, and
     * success updates hasCollect, collectNum, the heart icon and the count text.
     */
    private void doCollect(final Map<String, String> map, final View view) {
        if (isCollecting) {
            return;
        }

        isCollecting = true;
        final ImageView imgCollect = (ImageView) view.findViewById(R.id.imgCollect);
        if (map.get("hasCollect") != null && map.get("hasCollect").equals("1")) {
            //取消

            Map<String, String> params = new HashMap<String, String>();
            params.put("productId", map.get("productId"));
            HttpUtil.doPost("userCollect/cancelCollectProduct.html", params,
                    new OnHttpResultListener() {

                        @Override
                        public void onResult(ActionResult actionResult) {

                            if (actionResult.isSuccess()) {
                                map.put("hasCollect", "0");
                                // This local is named praiseNum but holds the collect count read
                                // from collectNum; it is clamped at 0 the same way.
                                int praiseNum = 0;
                                try {
                                    praiseNum = Integer.parseInt(map.get("collectNum"));
                                } catch (Exception e) {
                                }
                                praiseNum--;

                                if (praiseNum < 0) {
                                    praiseNum = 0;
                                }

                                map.put("collectNum", "" + praiseNum);

                                if (map.get("hasCollect") != null && map.get("hasCollect").equals("1")) {
                                    imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                                } else {
                                    imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                                }

                                setTextView(R.id.txtCollectNum, map.get("collectNum"), view);

                            } else {
                                baseActivity.showToast(actionResult.getMessage());
                            }
                            // Cleared after success and failure alike, so one failed request does
                            // not block later collect taps.
                            isCollecting = false;
                        }

                    });
        } else {
            //收藏

            Map<String, String> params = new HashMap<String, String>();
            params.put("productId", map.get("productId"));
            HttpUtil.doPost("userCollect/collectProduct.html", params,
                    new OnHttpResultListener() {

                        @Override
                        public void onResult(ActionResult actionResult) {

                            if (actionResult.isSuccess()) {
                                map.put("hasCollect", "1");
                                int collectNum = 0;
                                try {
                                    collectNum = Integer.parseInt(map.get("collectNum"));
                                } catch (Exception e) {
                                }
                                // Example: collectNum "12" becomes "13"; a missing or non-numeric
                                // value becomes "1".
                                collectNum++;
                                map.put("collectNum", "" + collectNum);

                                if (map.get("hasCollect") != null && map.get("hasCollect").equals("1")) {
                                    imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                                } else {
                                    imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                                }
                                setTextView(R.id.txtCollectNum, map.get("collectNum"), view);
                            } else {
                                baseActivity.showToast(actionResult.getMessage());
                            }

                            isCollecting = false;
                        }

                    });
        }
    }

    /**
     * Hands off to the activity's setTextView with the card root as the search scope, so the ids
     * are looked up inside that card only.
     */
    private void setTextView(int viewId, String str, View rootView) {
        baseActivity.setTextView(viewId, str, rootView);
    }

    /**
     * Counts the header as one extra item, so an empty list with a header still reports 1.
     */
    @Override
    public int getItemCount() {
        if(headView!=null){
          return dataList.size()+1;
        }
        return dataList.size();
    }


    //setfullspan
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                ) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            if(headView!=null) {
                if (holder.getLayoutPosition() == 0) {
                    p.setFullSpan(true);//头部撑满
                    holder.itemView.setLayoutParams(p);
                }
            }
        }
    }

    /**
     * Only position 0 can be the header; without headView every position is an item, which keeps
     * onBindViewHolder's index shift in step with this method.
     */
    @Override
    public int getItemViewType(int position) {
        if(headView!=null) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }else{
            return TYPE_ITEM;
        }
    }
}
