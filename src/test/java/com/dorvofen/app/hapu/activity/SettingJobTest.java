package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.widget.Switch;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.setting.BlackUserListActivity;
import com.dorvofen.app.hapu.activity.setting.ColorModalActivity;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetActivity;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetPwdActivity;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetPwdOkActivity;
import com.dorvofen.app.hapu.activity.setting.MsgNoticeSettingActivity;
import com.dorvofen.app.hapu.activity.setting.PrivateSettingActivity;
import com.dorvofen.app.hapu.activity.setting.SendSelfSettingActivity;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings' jobs, as the Mine tab's 设置 opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    /** The settings screen, opened from the Mine tab. */
    static SettingActivity settings() throws Exception {
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "设置"));
        return OrderJobTest.next(mine, SettingActivity.class);
    }

    static Map<String, String> notices() {
        return HttpUtil.doPost("userPersonalization/queryByUserNo.html", new HashMap<String, String>()).getMapList();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Finger.waitFor(condition);
    }

    @Test
    public void noticeSwitchesStayOffThePrivateMessageChoiceShowsAndABlockedUserIsRemoved() throws Exception {
        PublishJobTest.logIn("13944440002", "被拉黑者");
        final String blocked = MineJobTest.me().get("userNo");
        PublishJobTest.logIn("13944440001", "设置者");
        final String userNo = MineJobTest.me().get("userNo");
        OrderJobTest.call("userBlacklist/addBlacklist.html", "blacklistUserNo", blocked);
        SettingActivity settings = settings();

        Finger.tap(Finger.text(settings, "消息设置"));
        MsgNoticeSettingActivity notice = OrderJobTest.next(settings, MsgNoticeSettingActivity.class);
        final Switch comment = notice.findViewById(R.id.sbComment);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.isChecked();
            }
        });
        Finger.tap(comment);
        Finger.tap(notice.findViewById(R.id.sbNewFollow));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(notices().get("comment")) && "0".equals(notices().get("newFollow"));
            }
        });
        assertEquals("1", notices().get("praiseCollect"));
        Thread.sleep(700);
        Finger.tap(Finger.text(settings, "消息设置"));
        final MsgNoticeSettingActivity again = OrderJobTest.next(settings, MsgNoticeSettingActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Switch) again.findViewById(R.id.sbPraiseCollect)).isChecked();
            }
        });
        assertFalse(((Switch) again.findViewById(R.id.sbComment)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.sbNewFollow)).isChecked());

        Finger.tap(Finger.text(settings, "隐私"));
        PrivateSettingActivity privacy = OrderJobTest.next(settings, PrivateSettingActivity.class);
        assertEquals("所有人", MineJobTest.text(privacy, R.id.txtPrivateSettingTip));
        Finger.tap(privacy.findViewById(R.id.switchButton1));
        MineJobTest.waitHeld(userNo, "commentSettings", "1");
        Finger.tap(Finger.text(privacy, "谁可以私信我"));
        SendSelfSettingActivity who = OrderJobTest.next(privacy, SendSelfSettingActivity.class);
        Finger.tap(Finger.text(who, "仅我关注的人"));
        OrderJobTest.back(privacy, who);
        assertEquals("仅我关注的人", MineJobTest.text(privacy, R.id.txtPrivateSettingTip));
        assertEquals("2", MineJobTest.held(userNo).get("privateMessageSettings"));

        Finger.tap(Finger.text(privacy, "黑名单"));
        BlackUserListActivity blacklist = OrderJobTest.next(privacy, BlackUserListActivity.class);
        final android.view.View list = blacklist.findViewById(R.id.listView);
        ProductJobTest.waitShows(list, "被拉黑者");
        Finger.tap(Finger.text(list, "移出黑名单"));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Finger.shows(list, "被拉黑者") && !MineJobTest.blocked(blocked);
            }
        });
    }

    @Test
    public void theDarkModeRestartsTheAppAndAChildModePinNeedsFourDigits() throws Exception {
        PublishJobTest.logIn("13944440011", "夜猫子");
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "设置"));
        SettingActivity settings = OrderJobTest.next(mine, SettingActivity.class);
        Finger.tap(Finger.text(settings, "色彩模式"));
        ColorModalActivity colour = OrderJobTest.next(settings, ColorModalActivity.class);
        Finger.tap(Finger.text(colour, "黑色"));
        OrderJobTest.back(settings, colour);
        OrderJobTest.back(mine, settings);
        assertEquals("2", DataUtil.getString(RuntimeEnvironment.getApplication(), "color.modal"));
        assertEquals(IndexActivity.class.getName(), Finger.started(mine).getComponent().getClassName());
        assertTrue(mine.isFinishing());

        Thread.sleep(700);
        settings = settings();
        Finger.tap(Finger.text(settings, "青少年模式"));
        ChildModalSetActivity child = OrderJobTest.next(settings, ChildModalSetActivity.class);
        Finger.tap(Finger.text(child, "确定"));
        ChildModalSetPwdActivity pin = OrderJobTest.next(child, ChildModalSetPwdActivity.class);
        OrderJobTest.keypad("123");
        PublishJobTest.waitForToast("请输入密码");
        assertEquals(null, shadowOf(pin).getNextStartedActivity());
        OrderJobTest.keypad("4");
        assertEquals("1234", ((android.widget.TextView) pin.findViewById(R.id.txtInput)).getText().toString());
        assertEquals(ChildModalSetPwdOkActivity.class.getName(), Finger.started(pin).getComponent().getClassName());
    }
}
