/*
 * Checks that a session stored before launch skips the login screen, and that logging out from the
 * Mine tab's settings empties the stored session and returns to IndexActivity. The user is
 * registered straight through the API and saved the way logIn does it, but without its cache. The
 * test sits in its own class so it runs in a fresh JVM.
 */
package com.dorvofen.app.hapu.activity;

import android.content.Intent;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.index.FirstLoginActivity;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Its own class, so that it runs in a fresh JVM: the code screen of the login job leaves its
 * countdown thread running.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest extends JobTest {

    @Test
    public void aStoredSessionSkipsLoginAndLoggingOutReturnsToTheLauncher() throws Exception {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", "13933334444");
        register.put("nickName", "老用户");
        register.put("sex", "1");
        ActionResult user = HttpUtil.doPost("user/register.html", register);
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, user.getMessage());
        SysConstant.userInfo = null;

        // With a stored session the first screen starts MainActivity without any tap.
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Finger.started(first).getComponent().getClassName());

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "设置"));
        Intent toSetting = Finger.started(mine);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
        Finger.tap(Finger.text(setting, "退出登录"));
        // Confirms the logout dialog through its btnOk.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertTrue(setting.isFinishing());
        // Logging out leaves the stored user info as an empty string, not absent.
        assertEquals("", DataUtil.getString(setting, SysConstant.DATA_KEY_USER_INFO));
        // Only the result code is delivered; Mine reacts by starting IndexActivity.
        shadowOf(mine).receiveResult(toSetting, shadowOf(setting).getResultCode(), null);
        assertEquals(IndexActivity.class.getName(), Finger.started(mine).getComponent().getClassName());
    }
}
