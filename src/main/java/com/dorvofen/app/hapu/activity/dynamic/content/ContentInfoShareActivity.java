/*
 * Shows a shareable poster of a post, built from the intent's string map, and lets the user save
 * it or share it as an image. onCreate fills the author header and up to four post images. After a
 * 300 ms delay on the main thread it calls share(), which attaches a bottom share panel. When a
 * target is picked, the content view is captured as a bitmap and written to a JPEG in the share
 * folder. It is then either reported as saved or passed to JShareInterface with both the path and
 * the bitmap.
 */
package com.dorvofen.app.hapu.activity.dynamic.content;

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

public class ContentInfoShareActivity extends BaseActivity {
    /**
     * Intent extras as strings; keys read here are authorUserName, userNo, authorUserImg,
     * publishImg, socialIco, publishContent and socialId.
     */
    Map<String, String> data;
    AsyncLoader loader;
    AsyncLoader loaderHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        setContentView(R.layout.dynamic_content_info_share);

        // data must be set before initView, which reads it, and before any share callback, which
        // reads socialId.
        data = getIntentData();
        initView();

        // This Handler binds to the main thread's looper, so share() runs on the UI thread 300 ms
        // after onCreate, after initView has already filled the views that the snapshot will
        // capture.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                share();
            }
        }.sendEmptyMessageDelayed(0,300);
    }


    private void initView() {
        setTextView(R.id.txtNickName, data.get("authorUserName"));
        setTextView(R.id.txtHapuNo, "HAPU号：" + data.get("userNo"));

        loader.displayImage(data.get("authorUserImg"), (ImageView) findViewById(R.id.imgHead));

        // splitUrl breaks the publishImg string into separate URLs; when it yields none, the
        // community icon socialIco becomes the only image.
        List<String> imageList = ToolUtil.arrayToList(ToolUtil.splitUrl(data.get("publishImg")));

        if(imageList.size()<=0)imageList.add(data.get("socialIco"));

        if (imageList.size() == 0) {
            setTextView(R.id.txtContent, data.get("publishContent"));
            findViewById(R.id.contentText).setVisibility(View.VISIBLE);
            findViewById(R.id.contentImage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contentText).setVisibility(View.GONE);
            findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
            initImageList(imageList);
        }
    }

    /**
     * Collects every ImageView from the rows inside contentImage and hides all slots and rows,
     * then reveals one slot and its row per URL, in order. The loop stops after index 3, so at
     * most four images show: with six URLs, slots 0 to 3 are filled and the rest stay hidden. The
     * layout must hold at least as many slots as images displayed.
     */
    private void initImageList(List<String> imageList) {
        List<ImageView> imageViewList = new ArrayList<>();
        LinearLayout contentImageList = (LinearLayout) findViewById(R.id.contentImage);

        for (int i = 0; i < contentImageList.getChildCount(); i++) {
            ViewGroup parent = (ViewGroup) contentImageList.getChildAt(i);
            for (int j = 0; j < parent.getChildCount(); j++) {
                ImageView item = (ImageView) parent.getChildAt(j);
                item.setVisibility(View.GONE);
                imageViewList.add(item);
            }
            parent.setVisibility(View.GONE);
        }

        for (int i = 0; i < imageList.size(); i++) {
            imageViewList.get(i).setVisibility(View.VISIBLE);
            ((View) imageViewList.get(i).getParent()).setVisibility(View.VISIBLE);
            loader.displayImage(imageList.get(i), imageViewList.get(i));
            if(i==3)break;
        }
    }

    /**
     * Returns true only when the permission is currently granted; it does not ask the user for it.
     */
    public boolean checkPermission(String permission){
        //检查是否有这个权限
        int checkPermission = ActivityCompat.checkSelfPermission(this, permission);
        if(checkPermission == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG named after socialId, or qqshare.jpg when socialId is blank, and
     * returns its absolute path. Without write permission it returns null and does not touch
     * storage. Any existing file with the same name is deleted first, so each share replaces the
     * previous image for that community.
     */
    private String saveImage(Bitmap bmp) {
        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

        }else {
            return null;
        }

        String socialId = data.get("socialId");
        if (ToolUtil.stringIsNull(socialId)) {
            socialId = "qqshare";
        }
        String fileName = socialId + ".jpg";

        String folder = PathUtil.getSharePath();

        // The path is built by plain string concatenation, so the folder string from PathUtil has
        // to end with a separator.
        File file = new File(folder + fileName);
        if (file.exists()) file.delete();
        ToolUtil.saveBitmapJpeg(folder, bmp, fileName);

        return file.getAbsolutePath();
    }

    /**
     * Builds the share panel and appends it to contentBottom. The listener receives the chosen
     * target as a string: "save" stores the poster locally, and any other value is passed to
     * JShareInterface.share as the platform name.
     */
    public void share() {
        ShareBottomView shareBottomView = new ShareBottomView(this);
        shareBottomView.setOnShareListener(new ShareBottomView.OnShareListener() {
            @Override
            public void onShare(String type) {
                View content = findViewById(R.id.content);

                // The snapshot is taken at tap time, so it contains whichever images have finished
                // loading into the content view by then.
                Bitmap shareData = ToolUtil.getCacheBitmapFromView(content);
                ShareParams shareParams = new ShareParams();

                if(type.equals("save")){
                    String s = saveImage(shareData);
                    // Saving ends the flow here; nothing is sent to a platform.
                    showToast("画报已保存："+s);
                    return;
                }

                // Both a file path and the raw bitmap are supplied; the path is null when write
                // permission is missing, leaving only the bitmap.
                shareParams.setImagePath(saveImage(shareData));
                shareParams.setShareType(Platform.SHARE_IMAGE);
                shareParams.setImageData(shareData);

                // The three callbacks only write to the log; the user sees no message on success,
                // error or cancel.
                JShareInterface.share(type, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                        Log.e("JShareInterface", platform.getName() + "分享成功" + action);
                    }

                    @Override
                    public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
                        Log.e("JShareInterface", platform.getName() + "分享错误" + action + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        Log.e("JShareInterface", platform.getName() + "分享取消" + action);
                    }
                });
            }
        });

        // create() builds the panel view; its btnCancel is wired here to close the whole screen.
        View view = shareBottomView.create();
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        ((ViewGroup) findViewById(R.id.contentBottom)).addView(view);
    }
}
