/*
 * Builds a shareable poster from group data passed in the intent, then offers it for saving or
 * sharing. onCreate reads the group map and a JSON list of posts, and initView fills in the title,
 * icon, counts, member avatars and up to four post images. 300 ms later a one-shot message calls
 * share(), which attaches a ShareBottomView. On each choice the R.id.content view is captured as a
 * bitmap and written to a JPEG when storage write permission is granted. The path is then either
 * shown in a toast or passed with the bitmap to JShareInterface for the chosen platform.
 */
package com.dorvofen.app.hapu.activity.qq;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.ShareBottomView;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class QQInfoShareActivity extends BaseActivity {


    /**
     * Posts parsed from the "dataList" extra; initView reads only each entry's "publishImg" value
     * and splits it into image URLs.
     */
    List<Map<String, String>> dataList;
    /**
     * Group map from getIntentData(); read here for socialTitle, socialIco, totalUser,
     * totalPublish, socialUser (a JSON list) and socialId (the saved file name).
     */
    Map<String, String> data;

    /**
     * Loader for group and post images, with default_image_01 as its placeholder; loaderHead
     * differs only in its placeholder and its boolean flag.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        setContentView(R.layout.qq_info_share2);
        // Both data and dataList must be set before initView, which reads them without null
        // checks.
        data = getIntentData();
        dataList = ToolUtil.jsonToList(getIntent().getStringExtra("dataList"));

        initView();

        // Handler() with no looper binds to the main thread, so share() runs there 300 ms after
        // onCreate, once the layout and initView have already run.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                share();
            }
        }.sendEmptyMessageDelayed(0, 300);
    }

    private void initView() {
        setTextView(R.id.txtSocialName, data.get("socialTitle"));
        loader.displayImage(data.get("socialIco"), (ImageView) findViewById(R.id.imgSocial));
        setTextView(R.id.txtUserCount, data.get("totalUser") + "人加入");
        setTextView(R.id.txtContentCount, data.get("totalPublish") + "篇内容");

        //显示用户列表
        List<Map<String, String>> socialUser = ToolUtil.jsonToList(data.get("socialUser"));
        // Each child of contentUserImageList is an avatar slot; slot i takes the i-th user, and
        // get(i) past the end throws into the empty catch, leaving item null so the slot is
        // hidden. For example, 3 users and 5 slots hide slots 3 and 4. With no users, the slots
        // keep their layout state.
        if (socialUser != null && socialUser.size() > 0) {
            LinearLayout contentUserImageList = (LinearLayout) findViewById(R.id.contentUserImageList);
            for (int i = 0; i < contentUserImageList.getChildCount(); i++) {
                Map<String, String> item = null;
                try {
                    item = socialUser.get(i);
                } catch (Exception e) {
                }
                if (item != null) {
                    ImageView item_image = (ImageView) contentUserImageList.getChildAt(i);
                    loaderHead.displayImage(item.get("userImg"), item_image);
                } else {
                    contentUserImageList.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
        //显示图片
        List<String> imageList = new ArrayList<String>();
        // Flattens every post's image URLs in order; posts with 2 and 3 images give 5 URLs. When
        // no post has images, the group icon is used so one image still shows.
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> it = dataList.get(i);
            String[] strs = ToolUtil.splitUrl(it.get("publishImg"));
            if (strs != null && strs.length > 0) {
                imageList.addAll(ToolUtil.arrayToList(strs));
            }
        }
        if (imageList.size() <= 0) {
            imageList.add(data.get("socialIco"));
        }
        initImageList(imageList);
    }

    /**
     * contentImage holds row groups of ImageViews; every image and row is hidden first and
     * collected row by row, so index i in imageViews is the i-th slot in reading order.
     */
    private void initImageList(List<String> imageList) {
        List<ImageView> imageViews = new ArrayList<ImageView>();
        LinearLayout contentImage = (LinearLayout) findViewById(R.id.contentImage);
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) contentImage.getChildAt(i);
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                ImageView imageView = (ImageView) viewGroup.getChildAt(j);
                imageView.setVisibility(View.GONE);
                imageViews.add(imageView);
            }
            viewGroup.setVisibility(View.GONE);
        }
        // Shows each URL's slot and its parent row, then loads it; the break after index 3 caps
        // the display at four images, so 5 URLs show only the first 4.
        for (int i = 0; i < imageList.size(); i++) {
            imageViews.get(i).setVisibility(View.VISIBLE);
            ((View) imageViews.get(i).getParent()).setVisibility(View.VISIBLE);
            loader.displayImage(imageList.get(i), imageViews.get(i));
            if (i == 3) {
                break;
            }
        }
    }


    //检查当前App是否已有某个权限
    public boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the absolute path of sharePath + (socialId, or "qqshare" when empty) + ".jpg", or
     * null without write permission. Any earlier file of that name is deleted first, and the
     * returned path is built before saving, whatever saveBitmapJpeg does.
     */
    private String saveImage(Bitmap b) {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String shareId = data.get("socialId");
            if (ToolUtil.stringIsNull(shareId)) {
                shareId = "qqshare";
            }

            File file = new File(PathUtil.getSharePath() + shareId + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            ToolUtil.saveBitmapJpeg(PathUtil.getSharePath(), b, shareId + ".jpg");
            return file.getAbsolutePath();
        }
        return null;
    }

    public void share() {
        ShareBottomView shareBottomView = new ShareBottomView(this);
        shareBottomView.setOnShareListener(new ShareBottomView.OnShareListener() {
            @Override
            public void onShare(String type) {
                // The snapshot is taken at tap time, so it reflects whatever images have finished
                // loading by then.
                Bitmap cacheBitmapFromView = ToolUtil.getCacheBitmapFromView(findViewById(R.id.content));
                ShareParams shareParams = new ShareParams();
                // "save" only writes the file and shows the path, which reads "null" when
                // permission is missing; every other type string is passed to JShareInterface as
                // the platform name.
                if (type.equals("save")) {
                    String path = saveImage(cacheBitmapFromView);
                    showToast("画报已保存：" + path);
                    return;
                }
                // The path may be null without permission; the bitmap is also set as image data.
                String path = saveImage(cacheBitmapFromView);
                shareParams.setImagePath(path);
                shareParams.setShareType(Platform.SHARE_IMAGE);
                shareParams.setImageData(cacheBitmapFromView);
                // All three callbacks only log; the user gets no feedback on the result.
                JShareInterface.share(type, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                        Log.e("JShareInterface", platform.getName() + "分享成功" + action);
                    }

                    @Override
                    public void onError(Platform platform, int action, int errorCode, Throwable error) {
                        Log.e("JShareInterface", platform.getName() + "分享错误" + action+error.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        Log.e("JShareInterface", platform.getName() + "分享取消" + action);
                    }
                });
            }
        });
        View view = shareBottomView.create();
        // Cancel closes the whole activity, not just the share bar.
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((ViewGroup) findViewById(R.id.contentBottom)).addView(view);
    }
}
