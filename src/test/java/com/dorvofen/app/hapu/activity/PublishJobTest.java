package com.dorvofen.app.hapu.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.DefaultPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.publish.PublishDynamicTextTask;
import com.dorvofen.app.hapu.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishJobTest {

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void publishedPostsShowInTheHomeFeed() throws Exception {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", "13977778888");
        register.put("nickName", "发布者");
        register.put("sex", "2");
        ActionResult user = HttpUtil.doPost("user/register.html", register);
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, user.getMessage());
        SysConstant.userInfo = null;
        SysConstant.ACCESS_TOKEN = user.getMapList().get("token");

        Map<String, String> mood = new HashMap<>();
        mood.put("text", "今天天气不错");
        new PublishDynamicTextTask(Robolectric.buildActivity(BaseActivity.class).setup().get(), mood).execute();
        for (int i = 0; i < 300 && !"发布成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> pictures = new HashMap<>();
        pictures.put("text", "三张照片");
        pictures.put("picture", "publish/img/a.jpg,publish/img/b.jpg,publish/img/c.jpg");
        assertTrue(HttpUtil.doPost("publish/publishPicture.html", pictures).isSuccess());

        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        boolean shown = false;
        for (int i = 0; i < 300 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shown = shows(home.getWindow().getDecorView(), "今天天气不错") && shows(home.getWindow().getDecorView(), "三张照片");
        }
        assertTrue(shown);
    }
}
