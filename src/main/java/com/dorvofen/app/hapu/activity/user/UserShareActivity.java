/*
 * Opens the content-share screen with a user's fields in place of a post's fields, so the same
 * poster layout shows the user.
 */
package com.dorvofen.app.hapu.activity.user;

import android.content.Context;
import android.content.Intent;

import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoShareActivity;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.Map;

/**
 * 分享用户名片：与分享内容同一张画报，放用户的昵称、HAPU号、头像和背景图
 */
public class UserShareActivity extends ContentInfoShareActivity {

    /**
     * Renames the user map keys to the keys the share screen reads. For example, nickName becomes
     * authorUserName.
     */
    public static void start(Context context, Map<String, String> user) {
        Intent intent = new Intent(context, UserShareActivity.class);
        intent.putExtra("userNo", user.get("userNo"));
        intent.putExtra("authorUserName", user.get("nickName"));
        intent.putExtra("authorUserImg", user.get("headPortrait"));
        // The poster image is the background when one is set, otherwise the avatar.
        intent.putExtra("publishImg", ToolUtil.stringNotNull(user.get("background")) ? user.get("background") : user.get("headPortrait"));
        context.startActivity(intent);
    }
}
