/*
 * Shows a vertically paged feed of recommended short videos, where each page is a QQPagerView that
 * shares one AliListPlayer. onCreate wires the pager, a SmartRefreshLayout for load-more and the
 * like-burst view, then requests the first page. loadData appends one page view per server item,
 * and page selection asks for more data as the user nears the end. A chain of onActivityResult
 * steps leads through picker and editor screens, adds the current page's socialId and socialTitle,
 * and ends in a publish task. Back navigation first moves a page's inner pager from item 1 to item
 * 0, and lifecycle callbacks stop or release the shared player.
 */
package com.dorvofen.app.hapu.activity.main;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.player.AliListPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.IVideoInterface;
import com.dorvofen.app.hapu.activity.main.qqPageView.QQPagerView;
import com.dorvofen.app.hapu.activity.product.add.ProductAddActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.qq.QQDetailActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoShareActivity;
import com.dorvofen.app.hapu.activity.qq.QQUserListActivity;
import com.dorvofen.app.hapu.activity.qq.add.QQAddPreActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.publish.PublishDynamicImageTask;
import com.dorvofen.app.hapu.task.publish.PublishDynamicTextTask;
import com.dorvofen.app.hapu.task.publish.PublishDynamicVideoTask;
import com.dorvofen.app.hapu.task.publish.PublishProductImageTask;
import com.dorvofen.app.hapu.task.publish.PublishProductVideoTask;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.VerticalPagerAdapter;
import com.dorvofen.app.hapu.view.VerticalViewPager;
import com.dorvofen.app.hapu.view.likeAnim.DivergeViewSecond;
import com.dorvofen.app.hapu.widget.CustCheckBox;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IVideoInterface only through getPlayer, which exposes the single shared list player.
 */
public class QQActivity2 extends BaseActivity implements IVideoInterface {

    public VerticalViewPager viewPager;
    public VerticalPagerAdapter adapter;

    /**
     * Created once in initListPlayer and passed to every QQPagerView built in loadData, so all
     * pages play through this one instance.
     */
    public AliListPlayer player;

    SmartRefreshLayout refreshLayout;

    /**
     * Backing list given to the adapter; onPageSelected and onResume use its size and index, while
     * loadData appends through adapter.views.
     */
    List<BaseView> viewList = new ArrayList<>();

    private DivergeViewSecond mDivergeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_qq);
        viewPager = findViewById(R.id.viewPager);
        refreshLayout = findViewById(R.id.refreshLayout);
        adapter = new VerticalPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        // Runs on every page change, and it decides both whether pull-to-load-more is allowed and
        // whether a prefetch starts.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Lets the page that just became visible react to being shown.
                QQActivity2.this.adapter.views.get(position).onResume();
                // Load-more is allowed only on the last page; on any other page it is turned off,
                // so the gesture cannot fire mid-feed.
                if (position == QQActivity2.this.viewList.size() - 1) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
                // Prefetches when within the last three pages. For example, with 10 views,
                // selecting index 7, 8 or 9 calls loadData, and the isloading guard drops repeat
                // calls while a request is still pending.
                if (position >= QQActivity2.this.viewList.size() - 3) {
                    QQActivity2.this.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts disabled; only onPageSelected turns it back on when the last page is reached.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // Requests the first page. The loading indicator is hidden and the empty view is toggled
        // in the request callback.
        loadData();
        initListPlayer();

        // Six bitmaps of the same drawable, indexed by Provider; playPraiseAnim only ever asks for
        // indexes 0 through 4.
        mList = new ArrayList<>();
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.icon_dian_zan, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.icon_dian_zan, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.icon_dian_zan, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.icon_dian_zan, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.icon_dian_zan, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.icon_dian_zan, null)).getBitmap());

        mDivergeView = (DivergeViewSecond) findViewById(R.id.divergeView);
        // Posted so the view has been measured first; before layout getMeasuredWidth would be 0.
        // With a width of 1080 the end point becomes (540, 0), the top center, and the division is
        // integer division.
        mDivergeView.post(new Runnable() {

            @Override
            public void run() {
                mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
                mDivergeView.setDivergeViewProvider(new Provider());
            }
        });
    }

    @Override
    public AliListPlayer getPlayer() {
        return player;
    }

    /**
     * Supplies DivergeViewSecond with the bitmap for a given index. The index must be an Integer
     * within mList's size, and the method returns null while mList has not been built yet.
     */
    class Provider implements DivergeViewSecond.DivergeViewProvider {

        @Override
        public Bitmap getBitmap(Object index) {
            return mList == null ? null : mList.get((Integer) index);
        }

    }


    private ArrayList<Bitmap> mList;
    private ImageView mImageView;
    /**
     * Rotating index into mList used by playPraiseAnim, always kept in the range 0..4 before use.
     */
    private int mIndex = 0;

    /**
     * Starts five diverge animations in a row, each preceded by a 50 ms sleep. This blocks the
     * calling thread for about 250 ms in all, and an interrupt only skips that one wait.
     */
    public void playPraiseAnim() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {


            }

            // Wraps before use, so after indexes 0,1,2,3,4 the next call starts again at 0.
            if (mIndex == 5) {
                mIndex = 0;
            }
            mDivergeView.startDiverges(mIndex);
            mIndex++;
        }
    }

    /**
     * Plays a 2 second pulse on the given view: scale stays at 1, grows to 1.5, holds, then
     * returns, while it wobbles by 3 degrees.
     */
    public void showAnim(View view) {
        startShakeByPropertyAnim(view, 1f, 1.5f, 3f, 2000L);
    }

    /**
     * A null view is ignored. Scale keyframes are fractions of the duration; with 2000 ms the view
     * is at scaleSmall at 500 ms, at scaleLarge from 1000 ms to 1500 ms, and back at 1 at 2000 ms.
     */
    private void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {
        if (view == null) {
            return;
        }

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall),
                Keyframe.ofFloat(.5f, scaleLarge),
                Keyframe.ofFloat(.75f, scaleLarge),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall),
                Keyframe.ofFloat(.5f, scaleLarge),
                Keyframe.ofFloat(.75f, scaleLarge),
                Keyframe.ofFloat(1f, 1f)
        );
        // Rotation flips sign every tenth of the duration, which is every 200 ms at 2000 ms, and
        // both ends are 0, so the view finishes upright.
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -shakeDegrees),
                Keyframe.ofFloat(.2f, shakeDegrees),
                Keyframe.ofFloat(.3f, -shakeDegrees),
                Keyframe.ofFloat(.4f, shakeDegrees),
                Keyframe.ofFloat(.5f, -shakeDegrees),
                Keyframe.ofFloat(.6f, shakeDegrees),
                Keyframe.ofFloat(.7f, -shakeDegrees),
                Keyframe.ofFloat(.8f, shakeDegrees),
                Keyframe.ofFloat(.9f, -shakeDegrees),
                Keyframe.ofFloat(1f, 0f)
        );

        // All three holders run on one animator, so the scale and the rotation share the same
        // timing.
        ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate)
                .setDuration(duration).start();
    }

    /**
     * Sets up the shared player. Looping and autoplay make each page's video repeat and start on
     * its own, and a preload count of 3 fetches neighbouring items ahead of time.
     */
    private void initListPlayer() {
        player = AliPlayerFactory.createAliListPlayer(this);
        player.setLoop(true);

        //开启硬件解码
        player.enableHardwareDecoder(true);
        // The config is read, changed and written back with setConfig; changing the local object
        // alone would not be applied.
        PlayerConfig config = player.getConfig();
        //切换时开启缓冲画面是否清除，不设置会保留切换前的画面，等播放起来然后进行切换。
        config.mClearFrameWhenStop = true;
        player.setConfig(config);
        player.setLoop(true);
        player.setAutoPlay(true);
        player.setPreloadCount(3);
        player.setConfig(config);
    }

    public void showQQInfo(View view) {
        startActivity(new Intent(this, QQInfoActivity.class));
    }

    public void showQQDetail(View view) {
        startActivity(new Intent(this, QQDetailActivity.class));
    }


    public void toAddQQ(View view) {
        startActivity(new Intent(this, QQAddPreActivity.class));
    }


    public void toUserPage(View view) {
        // Opens the user page with an empty string as its argument.
        UserPageActivity.start(this, "");
    }


    /**
     * Number of the last page requested. It goes up before each request and back down on failure,
     * so a retry asks for the same page.
     */
    int pageIndex = 0;
    /**
     * Guard that lets only one feed request be in flight at a time; it is cleared at the end of
     * every callback, whether the request succeeded or failed.
     */
    boolean isloading = false;

    private void loadData() {
        if (isloading) {
            return;
        }
        isloading = true;
        pageIndex++;
        // The page number and page size are sent under two pairs of names, each pair with the same
        // values.
        Map<String, String> reqParam = new HashMap<String, String>();
        reqParam.put("pageNum", pageIndex + "");
        reqParam.put("pageSize", SysConstant.PAGE_LIMIT);


        reqParam.put("page", pageIndex + "");
        reqParam.put("row", SysConstant.PAGE_LIMIT);

        HttpUtil.doPost("index/RecommendedShortVideoList.html", reqParam, new OnHttpResultListener() {

            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    List<Map<String, String>> list = actionResult.getResultList();
                    // An empty or missing list marks the footer as having no more data; pageIndex
                    // is not rolled back, so any later call asks for the next number.
                    if (list == null || list.size() <= 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        List<BaseView> searchItemList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            // Each page gets the outer pager, its own item map and the shared
                            // player.
                            QQPagerView view = new QQPagerView(QQActivity2.this).setVerticalViewPager(viewPager).setModel(list.get(i)).setPlayer(player);
                            // flag is never reset, so only the very first page created in the
                            // activity's lifetime is set to autoplay.
                            if (!flag) {
                                flag = true;
                                view.setAutoPlay(true);
                            }

                            searchItemList.add(view);
                        }
                        // Pages are appended to the adapter's list and the pager is told to
                        // refresh, so existing pages keep their positions.
                        adapter.views.addAll(searchItemList);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                        // Load-more is switched off again after a successful load; onPageSelected
                        // turns it back on once the user reaches the new last page.
                        refreshLayout.setEnableLoadMore(false);

                    }
                } else {
                    // Rolls back the increment so the next call asks for the same page again, then
                    // shows the server message.
                    pageIndex--;
                    showToast(actionResult.getMessage());
                    refreshLayout.finishLoadMore();
                }
                isloading = false;
                // Runs on every result, so the loading view disappears after the first response
                // whatever it contained.
                QQActivity2.this.findViewById(R.id.contentLoading).setVisibility(View.GONE);
                // The no-result view shows only while no page has ever been added.
                if (adapter.views.size() <= 0) {
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                }
            }
        });
    }

    boolean flag = false;

    public void toQQDetail(View view) {
        startActivity(new Intent(this, QQDetailActivity.class));
    }

    public void toShare(View view) {
        // Opens sharing with an empty JSON array as its data list.
        startActivity(new Intent(this, QQInfoShareActivity.class).putExtra("dataList", "[]"));
    }

    public void showSysNotice(View view) {
        View v = getLayoutInflater().inflate(R.layout.qq_info_sys_notice, null);
        showBottomView(v);
    }

    public void toUserList(View view) {
        startActivity(new Intent(this, QQUserListActivity.class));
    }

    /**
     * The join tip dialog that is showing now, or null once it has been dismissed through the OK
     * button.
     */
    Dialog dialog;

    public void showJoinQQTip(View view) {
        View v = getLayoutInflater().inflate(R.layout.qq_info_join_qq_tip_view, null);
        CustCheckBox checkbox = (CustCheckBox) v.findViewById(R.id.checkbox);
        View btn = v.findViewById(R.id.btnOk);
        // Dismisses only a dialog that is still showing and clears the field, so a second tap does
        // nothing.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        dialog = showDialog(v);

        try {
            // Makes the grandparent of the inflated content transparent; if that parent chain is
            // missing or the cast fails, the exception is ignored and the default background
            // stays.
            View myview = (View) (v.getParent().getParent());
            myview.setBackgroundColor(QQActivity2.this.getResources().getColor(R.color.transparent));
        } catch (Exception e) {
        }
    }

    /**
     * Bottom popup with two choices. Each hides the popup, reads socialId and socialTitle from the
     * page that is visible now and opens the matching image picker with request code 100, which
     * relies on at least one page being loaded.
     */
    public void showAddPop(View view) {
        final View v = getLayoutInflater().inflate(R.layout.qq_info_add_pop, null);
        v.findViewById(R.id.contentYouSe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();

                Intent intent = new Intent(QQActivity2.this, DynamicAddSelectImageActivity.class);

                QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
                Map<String, String> map = qqPagerView.getData();
                intent.putExtra("socialId", map.get("socialId"));
                intent.putExtra("socialTitle", map.get("socialTitle"));
                startActivityForResult(intent, 100);

            }
        });

        v.findViewById(R.id.contentYouHuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                Intent intent = new Intent(QQActivity2.this, ProductAddSelectImageActivity.class);

                QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
                Map<String, String> map = qqPagerView.getData();
                intent.putExtra("socialId", map.get("socialId"));
                intent.putExtra("socialTitle", map.get("socialTitle"));
                startActivityForResult(intent, 100);

            }
        });
        baseActivity.showBottomView(v);
    }


    /**
     * Dispatches only on resultCode, and requestCode is never checked. Picker results open an
     * editor that carries the current page's socialId and socialTitle, and editor results start a
     * publish task.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two results reopen a picker without any social fields attached.
        if (resultCode == PublishPreActivity.RESULT_CODE_PUBLISH_DYNAMIC) {
            startActivityForResult(new Intent(this, DynamicAddSelectImageActivity.class), 100);
        } else if (resultCode == PublishPreActivity.RESULT_CODE_PUBLISH_PRODUCT) {
            startActivityForResult(new Intent(this, ProductAddSelectImageActivity.class), 100);
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_TEXT) {
            // The text-only result is published straight away, with no editor screen in between.
            Map<String, String> map = getIntentData(data);
            (new PublishDynamicTextTask(this, map)).execute();
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_IMAGE) {
            // The selected image paths go to the editor unchanged under the same "images" key.
            ArrayList<String> list = data.getStringArrayListExtra("images");
            Intent intent = new Intent(this, DynamicAddActivity.class);
            intent.putExtra("images", list);

            QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
            Map<String, String> map = qqPagerView.getData();
            intent.putExtra("socialId", map.get("socialId"));
            intent.putExtra("socialTitle", map.get("socialTitle"));
            startActivityForResult(intent, 100);
        } else if (resultCode == ProductAddSelectImageActivity.RESULT_CODE_ADD_IMAGE) {

            ArrayList<String> list = data.getStringArrayListExtra("images");
            Intent intent = new Intent(this, ProductAddActivity.class);
            intent.putExtra("images", list);

            QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
            Map<String, String> map = qqPagerView.getData();
            intent.putExtra("socialId", map.get("socialId"));
            intent.putExtra("socialTitle", map.get("socialTitle"));


            startActivityForResult(intent, 100);
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_VIDEO) {
            // Video results copy the five video extras as strings from the returned intent before
            // the social fields are added.
            Intent intent = new Intent(QQActivity2.this, DynamicAddActivity.class);
            intent.putExtra("videoPath", data.getStringExtra("videoPath"));
            intent.putExtra("cover", data.getStringExtra("cover"));
            intent.putExtra("width", data.getStringExtra("width"));
            intent.putExtra("height", data.getStringExtra("height"));
            intent.putExtra("duration", data.getStringExtra("duration"));

            QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
            Map<String, String> map = qqPagerView.getData();
            intent.putExtra("socialId", map.get("socialId"));
            intent.putExtra("socialTitle", map.get("socialTitle"));
            startActivityForResult(intent, 100);
        } else if (resultCode == ProductAddSelectImageActivity.RESULT_CODE_ADD_VIDEO) {
            Intent intent = new Intent(QQActivity2.this, ProductAddActivity.class);
            intent.putExtra("videoPath", data.getStringExtra("videoPath"));
            intent.putExtra("cover", data.getStringExtra("cover"));
            intent.putExtra("width", data.getStringExtra("width"));
            intent.putExtra("height", data.getStringExtra("height"));
            intent.putExtra("duration", data.getStringExtra("duration"));

            QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
            Map<String, String> map = qqPagerView.getData();
            intent.putExtra("socialId", map.get("socialId"));
            intent.putExtra("socialTitle", map.get("socialTitle"));
            startActivityForResult(intent, 100);
        } else if (resultCode == DynamicAddActivity.RESULT_CODE_ADD_IMAGE) {
            ArrayList<String> list = data.getStringArrayListExtra("images");
            Map<String, String> map = getIntentData(data);
            (new PublishDynamicImageTask(this, map, list)).execute();
        } else if (resultCode == DynamicAddActivity.RESULT_CODE_ADD_VIDEO) {
            // picture and video are read first and then removed from the map, so they reach the
            // task only as its separate path arguments.
            String imgPath = data.getStringExtra("picture");
            String videoPath = data.getStringExtra("video");
            Map<String, String> map = getIntentData(data);
            map.remove("picture");
            map.remove("video");
            (new PublishDynamicVideoTask(this, map, videoPath, imgPath)).execute();
        } else if (resultCode == ProductAddActivity.RESULT_CODE_ADD_IMAGE) {
            ArrayList<String> localpathlist = data.getStringArrayListExtra("images");
            Map<String, String> map = getIntentData(data);
            (new PublishProductImageTask(this, map, localpathlist)).execute();
        } else if (resultCode == ProductAddActivity.RESULT_CODE_ADD_VIDEO) {
            Map<String, String> map = getIntentData(data);
            (new PublishProductVideoTask(this, map)).execute();
        }
    }

    /**
     * With no pages loaded the screen just finishes. Otherwise, if the visible page's inner pager
     * is on item 1, it is moved back to item 0 and the screen stays open.
     */
    @Override
    public void finish(View view) {
        if (adapter.views.size() <= 0) {
            super.finish(view);
            return;
        }
        QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
        if (qqPagerView.viewPager.getCurrentItem() == 1) {
            qqPagerView.viewPager.setCurrentItem(0);
            return;
        } else {
            super.finish(view);
        }
    }

    /**
     * The player is stopped when the screen leaves the foreground, so no audio keeps playing
     * behind other screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        player.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }

    /**
     * Lets the visible page react to being shown again; any exception, such as an index on an
     * empty list, is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            viewList.get(viewPager.getCurrentItem()).onResume();
        } catch (Exception e) {
        }
    }

    /**
     * The player is stopped and then released; after this it cannot be used again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stop();
        player.release();
    }

    /**
     * Handles the hardware back key the same way as finish(View). Returning true uses up the key
     * while the inner pager steps back from item 1 to item 0.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && adapter.views.size() > 0) {
            QQPagerView qqPagerView = (QQPagerView) adapter.views.get(viewPager.getCurrentItem());
            if (qqPagerView.viewPager.getCurrentItem() == 1) {
                qqPagerView.viewPager.setCurrentItem(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands back handling to the parent activity returned by getParent(), instead of the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }
}
