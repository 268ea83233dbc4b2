package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Runs the main looper until the activity has started another one, as the app does after a
     * server reply.
     */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void smsLoginFromTheLauncherOpensTheFourTabs() throws Exception {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", "13911112222");
        register.put("nickName", "测试用户");
        assertTrue(HttpUtil.doPost("user/register.html", register).isSuccess());

        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent toFirst = shadowOf(index).getNextStartedActivity();
        assertEquals(FirstLoginActivity.class.getName(), toFirst.getComponent().getClassName());
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class, toFirst).setup().get();
        first.otherLogin(null);
        Intent toLogin = shadowOf(first).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.txtPhone)).setText("13911112222");
        final Intent[] toCheck = new Intent[1];
        String code = ServerStandIn.smsCode("13911112222", new Runnable() {
            @Override
            public void run() {
                login.findViewById(R.id.btnLogin).performClick();
                try {
                    toCheck[0] = waitForStart(login);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertNotNull(code);
        LoginCheckCodeActivity2 check = Robolectric.buildActivity(LoginCheckCodeActivity2.class, toCheck[0]).setup().get();
        ((EditText) check.findViewById(R.id.txtCode)).setText(code.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 500 && !"验证码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        ((EditText) check.findViewById(R.id.txtCode)).setText(code);
        check.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 500 && !check.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(check.isFinishing());
        shadowOf(login).receiveResult(toCheck[0], shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertTrue(login.isFinishing());
        shadowOf(first).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent toMain = waitForStart(first);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        for (String tab : new String[]{"app_default", "app_qq", "app_msg", "app_mine"}) {
            assertNotNull(tab, tabs.getSpecByTag(tab));
        }
        assertEquals("app_default", main.getTabHost().getCurrentTabTag());
    }
}
