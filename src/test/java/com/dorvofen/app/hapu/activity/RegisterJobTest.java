/*
 * Tests the one-tap login: with a known device number it goes straight to MainActivity; with a new
 * one it registers through the avatar and interest screens and the server must hold the profile.
 * oneTap sets the device number, clears the in-memory user and taps through the first screen.
 * Child screens are built from the intents their callers started, and finishInto hands each
 * finished screen's result back to its caller, innermost first, so each caller sees its child's
 * result before it finishes itself.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.index.AvatarActivity;
import com.dorvofen.app.hapu.activity.index.FirstLoginActivity;
import com.dorvofen.app.hapu.activity.index.SelectSocialActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-tap login: a known number goes straight to the four tabs; a new number registers with an
 * avatar, a nickname, a sex, a birthday and three interests.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends JobTest {

    /**
     * The device number for the one-tap login is taken from this property, so it is set before the
     * first screen is built.
     */
    private static FirstLoginActivity oneTap(String mobile) throws Exception {
        System.setProperty("hapu.device.mobile", mobile);
        // a fresh start of the app: no user held in memory from the test before
        SysConstant.userInfo = null;
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        // Ticks the terms box, which the login needs before its button is tapped.
        Finger.tap(first.findViewById(R.id.imgCheck));
        Finger.tap(Finger.text(first, "本机号码一键登录"));
        return first;
    }

    /**
     * Waits for the callee to finish, then delivers its result to the caller under the request
     * that started it.
     */
    private static void finishInto(Activity caller, Intent request, final Activity callee) throws Exception {
        try {
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return callee.isFinishing();
                }
            });
        } catch (AssertionError e) {
            // Replaces the bare timeout with the screen's name and the latest toast, which usually
            // tells why the screen refused to close.
            throw new AssertionError(callee.getClass().getSimpleName() + " stays open, toast " + ShadowToast.getTextOfLatestToast());
        }
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void oneTapWithAKnownNumberOpensTheFourTabs() throws Exception {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", "13955550001");
        register.put("nickName", "老朋友");
        // Registered straight through the API so the number is already known when the one-tap
        // login runs.
        HttpUtil.doPost("user/register.html", register);
        FirstLoginActivity first = oneTap("13955550001");
        assertEquals(MainActivity.class.getName(), Finger.started(first).getComponent().getClassName());
    }

    @Test
    public void oneTapWithANewNumberRegistersTheProfileAndInterests() throws Exception {
        String photo = Gallery.photos("#3F7FBF").get(0);
        FirstLoginActivity first = oneTap("13955550002");
        Intent toAvatar = Finger.started(first);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, toAvatar).setup().get();

        Finger.tap(Finger.text(avatar, "选择头像"));
        Gallery.pick(avatar);

        ((EditText) avatar.findViewById(R.id.txtNickName)).setText("新朋友");
        Finger.tap(Finger.text(avatar, "女"));
        Finger.tap(Finger.text(avatar, "选择生日"));
        // Confirms the birthday dialog with its preset date; the field must then be filled.
        Finger.tap(Finger.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertFalse(ToolUtil.stringIsNull(((TextView) avatar.findViewById(R.id.txtBirthday)).getText().toString()));
        Finger.tap(Finger.text(avatar, "确定"));
        Intent toInterests = Finger.started(avatar);
        SelectSocialActivity interests = Robolectric.buildActivity(SelectSocialActivity.class, toInterests).setup().get();
        final ViewGroup list = interests.findViewById(R.id.contentList);
        // Waits until the interest list has at least two rows, so its data has loaded.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() >= 2;
            }
        });
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Ticks the first three items of the first row; the server must later hold exactly three
        // theme ids.
        for (int i = 0; i < 3; i++) {
            Finger.tap(row.getChildAt(i).findViewById(R.id.checkbox));
        }
        Finger.tap(Finger.text(interests, "完成"));
        // The interests screen is closed into the avatar screen first, so the avatar screen has
        // its result before it closes into the first screen.
        finishInto(avatar, toInterests, interests);
        finishInto(first, toAvatar, avatar);
        assertEquals(MainActivity.class.getName(), Finger.started(first).getComponent().getClassName());

        // The stored session's JSON gives the userNo used to read the new user back from the
        // server.
        String session = DataUtil.getString(first, SysConstant.DATA_KEY_USER_INFO);
        Map<String, String> byNo = new HashMap<>();
        byNo.put("userNo", ToolUtil.jsonToMap(session).get("userNo"));
        ActionResult stored = HttpUtil.doPost("user/queryUserByNo.html", byNo);
        assertEquals("新朋友", stored.getMapList().get("nickName"));
        // Tapping 女 must be stored as sex "2".
        assertEquals("2", stored.getMapList().get("sex"));
        assertFalse(ToolUtil.stringIsNull(stored.getMapList().get("headPortrait")));
        assertEquals(3, stored.getMapList().get("themeIds").split(",").length);
    }
}
