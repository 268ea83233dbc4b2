/*
 * Entry screen for adding friends. It shows the current user's nickname, user id and avatar, and
 * sends the user to nickname search, to the share screen, or to the contacts match list. The
 * contacts route is gated on READ_CONTACTS: addPermissByPermissionList either opens
 * ContactsListActivity at once or asks for the permission. onRequestPermissionsResult then opens
 * the list if the permission was granted, or hands off to dealwithPermiss, which offers the app's
 * settings page when the system will no longer show the prompt.
 */
package com.dorvofen.app.hapu.activity.msg.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserShareActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.util.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendAddPreActivity extends BaseActivity {
    UserInfo user;
    AsyncLoader loaderHead;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user must be non-null, because its getters are called directly below and again in
        // clickTab1.
        user = getCurrentUserInfo();

        loaderHead=new AsyncLoader(this,R.drawable.user_head_normal,true);
        setContentView(R.layout.msg_friend_add_pre);
        setTextView(R.id.txtNickName,user.getNickName());
        setTextView(R.id.txtHapuNo,user.getUserId());
        loaderHead.displayImage(user.getHeadPortrait(),(ImageView)findViewById(R.id.imgHead));
    }
    //搜索用户
    public void toSearch(View view){
        startActivity(new Intent(this,FriendAddSearchListActivity.class));
    }

    public void clickTab1(View view){
        UserShareActivity.start(this,user.toMap());

    }
    public void clickTab2(View view){
        // Request code 100 is passed, but onRequestPermissionsResult never checks it, so any
        // permission result in this activity goes down the contacts path.
        addPermissByPermissionList(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);

    }
    private void showContacts(){
        startActivity(new Intent(this,ContactsListActivity.class));

    }
    /**
     * 权限请求
     */
    public void addPermissByPermissionList(Activity activity, String[] permissions, int requestCode) {
        // Below Android 6.0 permissions are granted at install, so the contacts list opens
        // directly on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否是Android 6.0 以上系统
            List<String> permissionsList = new ArrayList<>();//待请求的权限集合
            // Only permissions not yet granted are collected. If the list ends up empty, nothing
            // is requested and the contacts list opens at once.
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permissions[i]);
                }
            }
            if (permissionsList.isEmpty()) {//集合为空
                showContacts();
                 } else {//请求权限,触发 回调方法
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
            }
        } else {
            showContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts as true, so an empty grantResults array also counts as granted and opens the
        // contacts list.
        boolean ifSuccess = true;
        for (int grantResult : grantResults) {//判断是否所有的权限都已经授予了
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                ifSuccess = false;
                break;
            }
        }
        if (ifSuccess) {
                showContacts();
        } else {
            // Only the first requested permission is checked. Here that is READ_CONTACTS, the only
            // one requested.
            dealwithPermiss(this,permissions[0]);
        }
    }
    public void dealwithPermiss(Activity context,String permission) {
        // After a denial, a false result means the system will not show the prompt again, so the
        // dialog points the user to settings. When it is true nothing is shown, and tapping the
        // tab again re-prompts.
        boolean hasPermission = ActivityCompat.shouldShowRequestPermissionRationale(context,permission);
        //已经禁止提示了
        if (!hasPermission ) {
            showDialog("注意：当前缺少联系人权限！\n请点击“设置”-“权限”-打开所需权限","去授权", "取消", new BaseActivity.onDialogClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI built from this app's package name makes the settings intent
                    // open this app's own details page.
                    Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }, new onDialogClick() {
                @Override
                public void onClick() {
                    showToast("取消授权");
                }
            });

        }
    }
}
