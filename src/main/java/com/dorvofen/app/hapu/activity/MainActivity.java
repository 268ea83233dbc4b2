/*
 * Hosts the app's four-tab main screen, where each tab runs its own child activity, and runs the
 * publish flow, chat login and connection watching around it. onCreate logs the current user into
 * the chat client and registers a listener that sends the user back to IndexActivity when the
 * session is taken over. It then builds the tabs and, after a two-second delay on a worker thread,
 * builds the publish overlay. Publishing is a chain of startActivityForResult calls that all use
 * request code 100. onActivityResult routes on the result code alone: it either opens the next
 * editor with the picked media, or starts a publish task and hides the overlay. setTabSelect
 * restyles the bottom bar, and moveTab and resetMoveTab slide it sideways.
 */
package com.dorvofen.app.hapu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alipay.sdk.app.EnvUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.common.BaseTabActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.main.DefaultPageActivity;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.main.MsgActivity;
import com.dorvofen.app.hapu.activity.main.PublishPreActivity;
import com.dorvofen.app.hapu.activity.main.QQActivity2;
import com.dorvofen.app.hapu.activity.main.view.PublishPreView;
import com.dorvofen.app.hapu.activity.product.add.ProductAddActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddSelectImageActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.publish.PublishDynamicImageTask;
import com.dorvofen.app.hapu.task.publish.PublishDynamicTextTask;
import com.dorvofen.app.hapu.task.publish.PublishDynamicVideoTask;
import com.dorvofen.app.hapu.task.publish.PublishProductImageTask;
import com.dorvofen.app.hapu.task.publish.PublishProductVideoTask;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.XPermissionUtils;
import com.dorvofen.app.hapu.view.DrawHookView;

import java.util.ArrayList;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * The tab container comes from BaseTabActivity, and child activities live in its activities list,
 * which onRequestPermissionsResult walks.
 */
public class MainActivity extends BaseTabActivity {
    public static final String SYSTEM_ALERT = "MainActivity.SYSTEM_ALERT";
    TabHost tabHost;
    TabWidget tabWidget;
    private int currIndex = 1;
    LinearLayout tabButton1,tabButton2,tabButton3,tabButton4;
    CardView cardView;
    public DrawHookView hookView;
    /**
     * Stays null until the delayed worker thread in onCreate posts its creation, so handlers that
     * run early must check it first, as toPublishDynamic and onBackPressed do.
     */
    public PublishPreView publishPreView;
    /**
     * Written on the worker thread in onCreate and read inside the Runnable it posts to the UI
     * thread.
     */
    View viewAnim;
    UserInfo userInfo = null;
    /**
     * Kept in a field so onDestroy can remove the same instance that was registered.
     */
    private EMConnectionListener connectionListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation; the disconnect handler sets it to "true" when the session is
        // taken over, so the stored value tells whether the last session ended that way.
        DataUtil.putString(this,"disOtherLogin", "false");
        if (SysConstant.isDemo) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);// 沙箱模式
        }
        setContentView(R.layout.main22);
        cardView = findViewById(R.id.cardView);
        // The overlay is built later on a worker thread, so the first frame of the tabs is not
        // held up by inflating it.
        new Thread() {
            public void run( ) {

                try {
                    Thread.sleep( 2000 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the activity was finished during the sleep, nothing is inflated or attached.
                if(isDestroyed()) {
                    return;
                }
                try {
                    // Only the inflation runs off the UI thread, with no parent; setting text and
                    // attaching to rootView are posted to the UI thread, because views may only be
                    // changed there.
                    viewAnim = getLayoutInflater().inflate(R.layout.publish_pre_view, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stays 0 if the user's cutime is missing or cannot be parsed, because
                            // the exception is swallowed, so the banner then reads day 0 instead
                            // of failing.
                            int a = 0;
                            try {
                                a = ToolUtil.daysBetween(ToolUtil.timeToDate(getCurrentUserInfo().getCutime()).getTime(),System.currentTimeMillis());
                            }catch (Exception e){

                            }
                            ((TextView) viewAnim.findViewById(R.id.txtTopText2)).setText("今天是您加入Hapu的第" + a +"天");
                            ((ViewGroup) findViewById(R.id.rootView)).addView(viewAnim);
                            // From this point toPublishDynamic and onBackPressed start to use the
                            // overlay.
                            publishPreView = new PublishPreView(MainActivity.this, viewAnim);
                        }
                    });
                }catch (Exception e){

                }
            }
        }.start();

        tabButton1 = findViewById(R.id.tabButton1);
        tabButton2 = findViewById(R.id.tabButton2);
        tabButton3 = findViewById(R.id.tabButton3);
        tabButton4 = findViewById(R.id.tabButton4);

        hookView = findViewById(R.id.hookView);

        StatusBarCompat.translucentStatusBar(this, true);

        // Cached here for the chat login, which uses the user id as the account name.
        userInfo = getCurrentUserInfo();
        // Login runs asynchronously; a failure is only printed, and the tabs are built whatever
        // the outcome.
        EMClient.getInstance().login(userInfo.getUserId(), "111111", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into the client's memory only after a
                // successful login.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                System.out.println("onSuccess");

            }

            @Override
            public void onProgress(int progress, String status) {
                System.out.println("onProgress");

            }

            @Override
            public void onError(int code, String message) {
                System.out.println("onError");

            }
        });

        connectionListener = new EMConnectionListener() {

            @Override
            public void onDisconnected(int error) {
                EMLog.d("global listener", "onDisconnect" + error);
                // 206: account logged in on another device
                if (error == 206) {
                    // The dialog and the activity switch touch the UI, so the work is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Clears the cached user and records the takeover before the dialog;
                            // IndexActivity opens and this screen finishes only after the user
                            // confirms the dialog.
                            SysConstant.userInfo = null;
                            DataUtil.putString(MainActivity.this,"disOtherLogin", "true");
                            showDialogTip("提示", "您的账号已在其他设备登录，请重新登录", new BaseActivity.onDialogClick() {
                                @Override
                                public void onClick() {
                                    Intent it = new Intent(MainActivity.this, IndexActivity.class);
                                    startActivity(it);
                                    finish();
                                }
                            });

                        }
                    });
                }
            }

            @Override
            public void onConnected() {
                EMLog.d("global listener", "onConnected");

            }
        };

        // Registered once per creation and removed in onDestroy, which keeps exactly one listener
        // per live instance.
        EMClient.getInstance().addConnectionListener(connectionListener);

        tabHost = getTabHost();
        tabWidget = getTabWidget();
        // Tab selection is drawn by the custom tabButton rows, so the default strip is turned off.
        tabWidget.setStripEnabled(false);

        // Tabs are added in a fixed order (0 default, 1 qq, 2 msg, 3 mine); the numeric tags on
        // the tab buttons and every index check in setTabSelect depend on this order.
        Intent localIntent = new Intent();

        localIntent.setClass(this, DefaultPageActivity.class);
        tabHost.addTab(this.tabHost.newTabSpec("app_default").setIndicator("Hapu").setContent(localIntent));

        Intent localIntent2 = new Intent();
        localIntent2.setClass(this, QQActivity2.class);
        tabHost.addTab(this.tabHost.newTabSpec("app_qq").setIndicator("圈圈").setContent(localIntent2));

        Intent localIntent4 = new Intent();
        localIntent4.setClass(this, MsgActivity.class);
        tabHost.addTab(this.tabHost.newTabSpec("app_msg").setIndicator("消息").setContent(localIntent4));

        Intent localIntent5 = new Intent();
        localIntent5.setClass(this, MineActivity5.class);
        tabHost.addTab(this.tabHost.newTabSpec("app_mine").setIndicator("我的").setContent(localIntent5));

        // Starts on tab 0 and applies its bar styling.
        this.setTabSelect(0);
        checkSdPermission();
    }

    private void checkSdPermission() {
        // Both callbacks are empty; the grant is handled in onRequestPermissionsResult, which
        // passes it on to the child tabs.
        XPermissionUtils.requestPermissions(this, PERMISSION_REQUEST_CODE_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }
            @Override
            public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
            }
        });
    }

    private final int PERMISSION_REQUEST_CODE_STORAGE = 3;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result on only when the first permission was granted; it goes to every child
        // activity in activities, on API 23 and above, so tabs can react to storage access.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (int i=0;i< activities.size();i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activities.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }


    /**
     * Has a View parameter so it can serve as a layout click handler; it does nothing until the
     * delayed overlay exists.
     */
    public void toPublishDynamic(View v){
        if(publishPreView==null){return;}
        publishPreView.show();
    }

    /**
     * The tag must be the text of a tab index. For example, tag "2" selects MsgActivity; a
     * non-numeric tag makes parseInt throw NumberFormatException.
     */
    public void setTab(View v) {
        setTabSelect(Integer.parseInt(v.getTag().toString()));
        return;
    }

    /**
     * Works in two passes. First every button is painted in the dark scheme (index 1) or the light
     * scheme (all others). Then the selected button alone gets its pressed icon. In each
     * tabButton, child 0 must be an ImageView and child 1 a TextView.
     */
    private void setTabSelect(int index){
        // The bar may have been slid by moveTab, so it is put back in place before switching.
        resetMoveTab();
        this.tabHost.setCurrentTab(index);
        // The default shadow background is set first; the index 1 branch replaces it with the
        // black one.
        findViewById(R.id.contentBottom).setBackground(getResources().getDrawable(R.drawable.tab_bg_yinying));
        // Tab 1 uses a dark scheme: black navigation bar, gray icons and gray labels.
        if(index == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor("#000000"));
            }

            findViewById(R.id.contentBottom).setBackground(getResources().getDrawable(R.drawable.tab_bg_yinying_black));

            ((ImageView)tabButton1.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_01_gray));
            ((ImageView)tabButton2.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_02_pressed));
            ((ImageView)tabButton3.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_03_gray));
            ((ImageView)tabButton4.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_04_gray));

            ((TextView)tabButton1.getChildAt(1)).setTextColor(Color.parseColor("#929292"));
            ((TextView)tabButton2.getChildAt(1)).setTextColor(Color.parseColor("#929292"));
            ((TextView)tabButton3.getChildAt(1)).setTextColor(Color.parseColor("#929292"));
            ((TextView)tabButton4.getChildAt(1)).setTextColor(Color.parseColor("#929292"));
        } else {
            // Navigation bar colour can only be set from Lollipop on, so older devices keep their
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
            }
            ((ImageView)tabButton1.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_01));
            ((ImageView)tabButton2.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_02));
            ((ImageView)tabButton3.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_03));
            ((ImageView)tabButton4.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_04));

            ((TextView)tabButton1.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
            ((TextView)tabButton2.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
            ((TextView)tabButton3.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
            ((TextView)tabButton4.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
        }
        //选中
        if(index == 0) {
            ((ImageView) tabButton1.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_01_pressed));
            ((TextView)tabButton1.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
        } else if(index == 1) {
            ((ImageView) tabButton2.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_02_pressed));
            ((TextView)tabButton2.getChildAt(1)).setTextColor(getResources().getColor(R.color.blue_text2));
        } else if(index == 2) {
            ((ImageView) tabButton3.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_03_pressed));
            ((TextView)tabButton3.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
        } else if(index == 3) {
            ((ImageView) tabButton4.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_04_pressed));
            ((TextView)tabButton4.getChildAt(1)).setTextColor(Color.parseColor("#4A4A4A"));
        }

    }

    /**
     * Uses request code 100 like every other step of the publish chain; onActivityResult ignores
     * the request code.
     */
    public void toAddDynamic(View view) {
        startActivityForResult(new Intent(MainActivity.this, DynamicAddSelectImageActivity.class), 100);
    }

    /**
     * Hides the overlay before opening the product picker.
     */
    public void toAddProduct(View view) {
        publishPreView.hide();
        startActivityForResult(new Intent(MainActivity.this, ProductAddSelectImageActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches match on resultCode alone, in order, so the result constants of
        // PublishPreActivity, both pickers and both editors must have distinct values, or an
        // earlier branch takes a later screen's result.
        if (resultCode == PublishPreActivity.RESULT_CODE_PUBLISH_DYNAMIC) {
            startActivityForResult(new Intent(MainActivity.this, DynamicAddSelectImageActivity.class), 100);
        }else if(resultCode==PublishPreActivity.RESULT_CODE_PUBLISH_PRODUCT){
            startActivityForResult(new Intent(MainActivity.this, ProductAddSelectImageActivity.class), 100);
        }else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_TEXT) {
            // A text-only post skips the editor: the picker's extras become the task's fields at
            // once.
            Map<String, String> map = getIntentData(data);
            PublishDynamicTextTask task = new PublishDynamicTextTask(this, map);
            task.execute();
            publishPreView.hide();
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_IMAGE) {
            // The picked image paths go to the editor under the same "images" key they arrived in.
            ArrayList<String> pathlist = data.getStringArrayListExtra("images");
            Intent intent = new Intent(MainActivity.this, DynamicAddActivity.class);
            intent.putExtra("images", pathlist);
            startActivityForResult(intent, 100);
        } else if (resultCode == ProductAddSelectImageActivity.RESULT_CODE_ADD_IMAGE) {
            ArrayList<String> pathlist = data.getStringArrayListExtra("images");
            Intent intent = new Intent(MainActivity.this, ProductAddActivity.class);
            intent.putExtra("images", pathlist);
            startActivityForResult(intent, 100);
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_VIDEO) {
            // The video's metadata is copied extra by extra into the editor's intent, as strings.
            Intent intent = new Intent(MainActivity.this, DynamicAddActivity.class);
            intent.putExtra("videoPath", data.getStringExtra("videoPath"));
            intent.putExtra("cover", data.getStringExtra("cover"));
            intent.putExtra("width", data.getStringExtra("width"));
            intent.putExtra("height", data.getStringExtra("height"));
            intent.putExtra("duration", data.getStringExtra("duration"));
            startActivityForResult(intent, 100);
        } else if (resultCode == ProductAddSelectImageActivity.RESULT_CODE_ADD_VIDEO) {
            Intent intent = new Intent(MainActivity.this, ProductAddActivity.class);
            intent.putExtra("videoPath", data.getStringExtra("videoPath"));
            intent.putExtra("cover", data.getStringExtra("cover"));
            intent.putExtra("width", data.getStringExtra("width"));
            intent.putExtra("height", data.getStringExtra("height"));
            intent.putExtra("duration", data.getStringExtra("duration"));
            startActivityForResult(intent, 100);
        } else if (resultCode == DynamicAddActivity.RESULT_CODE_ADD_IMAGE) {
            ArrayList<String> pathlist = data.getStringArrayListExtra("images");
            Map<String, String> map = getIntentData(data);
            PublishDynamicImageTask task = new PublishDynamicImageTask(this, map, pathlist);
            task.execute();
            publishPreView.hide();
        } else if (resultCode == ProductAddActivity.RESULT_CODE_ADD_IMAGE) {
            ArrayList<String> pathlist = data.getStringArrayListExtra("images");
            Map<String, String> map = getIntentData(data);
            PublishProductImageTask task = new PublishProductImageTask(this, map, pathlist);
            task.execute();
            publishPreView.hide();
        } else if (resultCode == ProductAddActivity.RESULT_CODE_ADD_VIDEO){
            Map<String, String> map = getIntentData(data);
            PublishProductVideoTask task = new PublishProductVideoTask(this, map);
            task.execute();
            publishPreView.hide();
        } else if (resultCode == DynamicAddActivity.RESULT_CODE_ADD_VIDEO) {
            String picturePath = data.getStringExtra("picture");
            String videoPath = data.getStringExtra("video");
            Map<String, String> map = getIntentData(data);
            // picture and video are taken out of the field map so they reach the task only as the
            // separate path arguments.
            map.remove("picture");
            map.remove("video");
            PublishDynamicVideoTask task = new PublishDynamicVideoTask(this, map, videoPath, picturePath);
            task.execute();
            publishPreView.hide();
        }
    }

    /**
     * Puts the bar back at left margin 0 and full screen width, the resting position that
     * setTabSelect relies on.
     */
    public void resetMoveTab(){
        View view = findViewById(R.id.contentBottom);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = 0;
        lp.width = ToolUtil.getScreentWidth(this);
        view.setLayoutParams(lp);
    }

    /**
     * Slides the bar by setting its left margin; viewBottom is hidden once the bar is fully off
     * screen. For example, on a 1080-pixel-wide screen, -1080 hides it and -500 keeps it visible.
     */
    public void moveTab(int lefMar){
        View view = findViewById(R.id.contentBottom);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = lefMar;
        lp.width = ToolUtil.getScreentWidth(this);
        view.setLayoutParams(lp);
        if(lp.leftMargin<=-lp.width){
            findViewById(R.id.viewBottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the chat client from calling back into a destroyed activity.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open overlay first; otherwise moveTaskToBack(true) sends the task to the
        // background instead of finishing, so the tabs keep their state.
        if(publishPreView != null && publishPreView.isShow()){
            publishPreView.hide();
        } else {
            moveTaskToBack(true);
        }
    }
}
