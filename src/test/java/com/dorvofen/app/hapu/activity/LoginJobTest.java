/*
 * Drives the SMS login from the launcher through to the main screen. It registers a user on the
 * server, then follows IndexActivity to FirstLoginActivity and on to LoginActivity, and reads the
 * SMS code that the server logs. It enters a wrong code first and then the right one. Each
 * screen's result is handed back by hand to the screen that started it, and the test ends by
 * checking MainActivity's four tabs and which one is current.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.ServerStandIn;
import com.dorvofen.app.hapu.activity.index.FirstLoginActivity;
import com.dorvofen.app.hapu.activity.index.LoginActivity;
import com.dorvofen.app.hapu.activity.index.LoginCheckCodeActivity2;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends JobTest {

    @Test
    public void smsLoginFromTheLauncherOpensTheFourTabs() throws Exception {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", "13911112222");
        register.put("nickName", "测试用户");
        // The mobile is registered first, so the login below finds an existing user.
        assertTrue(HttpUtil.doPost("user/register.html", register).isSuccess());

        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // IndexActivity starts the first-login screen on its own; the test only catches that
        // intent and builds the next activity from it.
        Intent toFirst = shadowOf(index).getNextStartedActivity();
        assertEquals(FirstLoginActivity.class.getName(), toFirst.getComponent().getClassName());
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class, toFirst).setup().get();
        Finger.tap(Finger.text(first, "其他手机号登录"));
        Intent toLogin = shadowOf(first).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.txtPhone)).setText("13911112222");
        // A one-element array lets the anonymous Runnable hand back the intent it caught.
        final Intent[] toCheck = new Intent[1];
        // The tap runs inside smsCode, so the SMS line that the server prints while handling the
        // request is captured.
        String code = ServerStandIn.smsCode("13911112222", new Runnable() {
            @Override
            public void run() {
                try {
                    Finger.tap(login.findViewById(R.id.btnLogin));
                    toCheck[0] = Finger.started(login);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertNotNull(code);
        // The wrong code entered next always differs from the real one: it is 000000, unless the
        // real code is 000000, in which case it is 111111.
        LoginCheckCodeActivity2 check = Robolectric.buildActivity(LoginCheckCodeActivity2.class, toCheck[0]).setup().get();
        ((EditText) check.findViewById(R.id.txtCode)).setText(code.equals("000000") ? "111111" : "000000");
        Finger.tap(check.findViewById(R.id.btnLogin));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code shows the toast and leaves the code screen open.
        assertFalse(check.isFinishing());
        ((EditText) check.findViewById(R.id.txtCode)).setText(code);
        Finger.tap(check.findViewById(R.id.btnLogin));
        final Activity checking = check;
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checking.isFinishing();
            }
        });
        // Results travel by hand: the code screen's result goes to the login screen, which must
        // finish on it. The login screen's result then goes to the first screen, which starts
        // MainActivity.
        shadowOf(login).receiveResult(toCheck[0], shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertTrue(login.isFinishing());
        shadowOf(first).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent toMain = Finger.started(first);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        // Each tab must exist under its tag; the message names the missing one.
        for (String tab : new String[]{"app_default", "app_qq", "app_msg", "app_mine"}) {
            assertNotNull(tab, tabs.getSpecByTag(tab));
        }
        assertEquals("app_default", main.getTabHost().getCurrentTabTag());
    }
}
