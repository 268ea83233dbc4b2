/*
 * Tests the settings reached from the Mine tab's 设置, plus the help desk, QR login, terms pages and
 * courier screens. Each test logs in with PublishJobTest.logIn, drives screens through
 * OrderJobTest.next and back, and checks server state through HttpUtil queries, MineJobTest.held
 * or lists the server keeps in system properties. Some tests set system properties (share account,
 * nickname, scan result) that the app reads in place of outside services, and clear them only
 * where shown. Helpers such as settings, qqLogin, smsLogin, scan and page build each step from a
 * fresh Mine or first screen, so they need a session set beforehand where the screen requires one.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Switch;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.setting.AboutActivity;
import com.dorvofen.app.hapu.activity.setting.BlackUserListActivity;
import com.dorvofen.app.hapu.activity.setting.ColorModalActivity;
import com.dorvofen.app.hapu.activity.setting.FeedBackActivity;
import com.dorvofen.app.hapu.activity.user.help.HelpChatActivity;
import com.dorvofen.app.hapu.activity.util.ScannerActivity;
import com.dorvofen.app.hapu.activity.util.WebViewActivity;
import com.dorvofen.app.hapu.activity.util.SelectImageActivity;
import com.dorvofen.app.hapu.activity.user.ScanLoginActivity;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetActivity;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetPwdActivity;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetPwdOkActivity;
import com.dorvofen.app.hapu.activity.setting.MsgNoticeSettingActivity;
import com.dorvofen.app.hapu.activity.setting.PrivateSettingActivity;
import com.dorvofen.app.hapu.activity.setting.SendSelfSettingActivity;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.activity.setting.accountManager.AccountManagerActivity;
import com.dorvofen.app.hapu.activity.transport.mine.TransportMineActivity;
import com.dorvofen.app.hapu.activity.transport.mine.TransportSettingActivity;
import com.dorvofen.app.hapu.activity.transport.msg.TransportMsgActivity;
import com.dorvofen.app.hapu.activity.transport.order.TransportOrderInfo2Activity;
import com.dorvofen.app.hapu.activity.transport.order.TransportOrderListActivity;
import com.dorvofen.app.hapu.activity.transport.peixun.PeiXunActivity;
import com.dorvofen.app.hapu.activity.transport.renzheng.RenZheng1Activity;
import com.dorvofen.app.hapu.activity.transport.renzheng.RenZheng2Activity;
import com.dorvofen.app.hapu.activity.user.updatePhone.UpdatePhoneActivity;
import com.dorvofen.app.hapu.activity.user.updatePhone.UpdatePhoneCheckCodeActivity;
import com.dorvofen.app.hapu.activity.user.updatePhone.UpdatePhonePreActivity;
import com.dorvofen.app.hapu.ServerStandIn;
import com.dorvofen.app.hapu.activity.index.FirstLoginActivity;
import com.dorvofen.app.hapu.activity.index.LoginActivity;
import com.dorvofen.app.hapu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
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
public class SettingJobTest extends JobTest {

    /** The settings screen, opened from the Mine tab. */
    static SettingActivity settings() throws Exception {
        // A new Mine screen is built on each call, so earlier screens do not affect the returned
        // settings screen.
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "设置"));
        return OrderJobTest.next(mine, SettingActivity.class);
    }

    static Map<String, String> notices() {
        // The request names no user, so which user's notice flags come back rests on the session
        // set by logIn.
        return HttpUtil.doPost("userPersonalization/queryByUserNo.html", new HashMap<String, String>()).getMapList();
    }

    @Test
    public void noticeSwitchesStayOffThePrivateMessageChoiceShowsAndABlockedUserIsRemoved() throws Exception {
        // The user to be blocked logs in first only so me() gives its userNo; the acting user logs
        // in last and stays current.
        PublishJobTest.logIn("13944440002", "被拉黑者");
        final String blocked = MineJobTest.me().get("userNo");
        PublishJobTest.logIn("13944440001", "设置者");
        final String userNo = MineJobTest.me().get("userNo");
        // The block is made through the API, so the blacklist screen must show it when opened.
        OrderJobTest.call("userBlacklist/addBlacklist.html", "blacklistUserNo", blocked);
        SettingActivity settings = settings();

        Finger.tap(Finger.text(settings, "消息设置"));
        MsgNoticeSettingActivity notice = OrderJobTest.next(settings, MsgNoticeSettingActivity.class);
        final Switch comment = notice.findViewById(R.id.sbComment);
        // The comment switch starts on once the server's flags have loaded; tapping before that
        // would toggle a switch still in its initial state.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.isChecked();
            }
        });
        Finger.tap(comment);
        Finger.tap(notice.findViewById(R.id.sbNewFollow));
        // Turning off comment and new-follow must set both to "0" on the server while
        // praiseCollect stays "1".
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(notices().get("comment")) && "0".equals(notices().get("newFollow"));
            }
        });
        assertEquals("1", notices().get("praiseCollect"));
        Thread.sleep(700);
        Finger.tap(Finger.text(settings, "消息设置"));
        // A freshly opened notice screen must take its switches from the server: praise on, the
        // two others off.
        final MsgNoticeSettingActivity again = OrderJobTest.next(settings, MsgNoticeSettingActivity.class);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Switch) again.findViewById(R.id.sbPraiseCollect)).isChecked();
            }
        });
        assertFalse(((Switch) again.findViewById(R.id.sbComment)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.sbNewFollow)).isChecked());

        Finger.tap(Finger.text(settings, "隐私"));
        PrivateSettingActivity privacy = OrderJobTest.next(settings, PrivateSettingActivity.class);
        // With no choice made, the private-message tip reads 所有人.
        assertEquals("所有人", MineJobTest.text(privacy, R.id.txtPrivateSettingTip));
        Finger.tap(privacy.findViewById(R.id.switchButton1));
        // The first switch must store commentSettings as "1" for this user.
        MineJobTest.waitHeld(userNo, "commentSettings", "1");
        Finger.tap(Finger.text(privacy, "谁可以私信我"));
        SendSelfSettingActivity who = OrderJobTest.next(privacy, SendSelfSettingActivity.class);
        Finger.tap(Finger.text(who, "仅我关注的人"));
        // Coming back from the choice screen refreshes the tip; 仅我关注的人 is stored as "2".
        OrderJobTest.back(privacy, who);
        assertEquals("仅我关注的人", MineJobTest.text(privacy, R.id.txtPrivateSettingTip));
        assertEquals("2", MineJobTest.held(userNo).get("privateMessageSettings"));

        Finger.tap(Finger.text(privacy, "黑名单"));
        BlackUserListActivity blacklist = OrderJobTest.next(privacy, BlackUserListActivity.class);
        final android.view.View list = blacklist.findViewById(R.id.listView);
        ProductJobTest.waitShows(list, "被拉黑者");
        Finger.tap(Finger.text(list, "移出黑名单"));
        // Removal needs the dialog's confirmation; the wait then checks both the list and the
        // server's blacklist.
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        Finger.waitFor(new Callable<Boolean>() {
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
        // Choosing 黑色 is stored as "2" under color.modal once the screens close back into Mine.
        Finger.tap(Finger.text(colour, "黑色"));
        OrderJobTest.back(settings, colour);
        OrderJobTest.back(mine, settings);
        assertEquals("2", DataUtil.getString(RuntimeEnvironment.getApplication(), "color.modal"));
        // The dark mode restarts the app: Mine starts IndexActivity and finishes itself.
        assertEquals(IndexActivity.class.getName(), Finger.started(mine).getComponent().getClassName());
        assertTrue(mine.isFinishing());

        Thread.sleep(700);
        // Mine has finished, so settings() builds a new one.
        settings = settings();
        Finger.tap(Finger.text(settings, "青少年模式"));
        ChildModalSetActivity child = OrderJobTest.next(settings, ChildModalSetActivity.class);
        Finger.tap(Finger.text(child, "确定"));
        ChildModalSetPwdActivity pin = OrderJobTest.next(child, ChildModalSetPwdActivity.class);
        // Three digits are not a PIN: a toast asks for it and no next screen starts.
        OrderJobTest.keypad("123");
        PublishJobTest.waitForToast("请输入密码");
        assertEquals(null, shadowOf(pin).getNextStartedActivity());
        // The fourth digit completes the PIN, which shows in full and opens the confirm screen.
        OrderJobTest.keypad("4");
        assertEquals("1234", ((android.widget.TextView) pin.findViewById(R.id.txtInput)).getText().toString());
        assertEquals(ChildModalSetPwdOkActivity.class.getName(), Finger.started(pin).getComponent().getClassName());
    }

    /** Logs out as 退出登录 does, then logs in with QQ from the first screen, agreeing to the terms first. */
    static FirstLoginActivity qqLogin() throws Exception {
        // The stored user info is emptied as 退出登录 leaves it, and the in-memory user dropped, so
        // the first screen offers its logins instead of skipping ahead.
        DataUtil.putString(RuntimeEnvironment.getApplication(), com.dorvofen.app.hapu.pub.SysConstant.DATA_KEY_USER_INFO, "");
        com.dorvofen.app.hapu.pub.SysConstant.userInfo = null;
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        Finger.tap(first.findViewById(R.id.imgCheck));
        // The QQ button has no text, so it is found by the drawable it shows.
        Finger.tap(picture(first.getWindow().getDecorView(), R.drawable.qq_head_normal));
        return first;
    }

    /** The image view that shows the drawable. */
    static android.view.View picture(android.view.View view, int drawable) {
        // An image view matches when its drawable was created from the resource id; views with no
        // drawable are skipped.
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        // Searches children depth first and returns the first match, or null when none shows the
        // drawable.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = picture(((android.view.ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void linkedAccountsShowTheirNamesAQqLoginReachesTheUserAndUnlinkingClearsIt() throws Exception {
        PublishJobTest.logIn("13944440021", "绑号者");
        final String userNo = MineJobTest.me().get("userNo");
        // The account the share logins report; the QQ open id is stored as this value prefixed
        // with "QQ-".
        System.setProperty("hapu.share.account", "acct-0021");
        SettingActivity settings = settings();
        Finger.tap(Finger.text(settings, "账号管理"));
        AccountManagerActivity accounts = OrderJobTest.next(settings, AccountManagerActivity.class);

        Finger.tap(Finger.text(accounts, "绑定微信"));
        // the WeChat app's answer, as the WeChat SDK hands it to the entry screen
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "AUTH-0021";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
        // The linked WeChat account shows the user's own nickname.
        ProductJobTest.waitShows(accounts.findViewById(R.id.txtWechatNo), "绑号者");
        // Each share login reports the nickname set here, so it is set before each bind.
        System.setProperty("hapu.share.nickname", "企鹅用户");
        Finger.tap(Finger.text(accounts, "绑定QQ"));
        ProductJobTest.waitShows(accounts.findViewById(R.id.txtQQName), "企鹅用户");
        System.setProperty("hapu.share.nickname", "微博用户");
        Finger.tap(Finger.text(accounts, "绑定微博"));
        ProductJobTest.waitShows(accounts.findViewById(R.id.txtSinaName), "微博用户");
        // Binding QQ and Weibo both went to the server for this user.
        assertEquals("QQ-acct-0021", MineJobTest.held(userNo).get("qqOpenId"));
        assertEquals("微博用户", MineJobTest.held(userNo).get("weiboNickName"));

        // Another user becomes current, so the QQ login below must switch back to the user who
        // linked QQ.
        PublishJobTest.logIn("13944440022", "别人");
        FirstLoginActivity first = qqLogin();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userNo.equals(MineJobTest.me().get("userNo"));
            }
        });
        assertEquals(MainActivity.class.getName(), Finger.started(first).getComponent().getClassName());

        // With QQ linked, its bind row asks to unlink; confirming clears only the QQ link, the
        // Weibo one stays.
        Finger.tap(Finger.text(accounts, "绑定QQ"));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        PublishJobTest.waitForToast("解绑成功");
        assertEquals("", MineJobTest.text(accounts, R.id.txtQQName));
        assertEquals(null, MineJobTest.held(userNo).get("qqOpenId"));
        assertEquals("微博用户", MineJobTest.held(userNo).get("weiboNickName"));
        // Empties the queue of started intents, so Finger.started after the next QQ login sees the
        // new start rather than an older one left in it.
        while (shadowOf(first).getNextStartedActivity() != null) {
            // the screens started before (WeChat's)
        }
        first = qqLogin();
        // With QQ unlinked no user owns the account, so the QQ login falls back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), Finger.started(first).getComponent().getClassName());
        // Clears the share properties so later tests run without these accounts.
        System.clearProperty("hapu.share.account");
        System.clearProperty("hapu.share.nickname");
    }

    /** The user's token after an SMS login with the mobile, or null when the mobile has no user. */
    static String smsLogin(final String mobile) {
        // The code comes from ServerStandIn.smsCode around the request that sends it; the token is
        // then read from the code check.
        String code = ServerStandIn.smsCode(mobile, new Runnable() {
            @Override
            public void run() {
                HttpUtil.doPost("user/sendVerifyCode.html", ToolUtil.createMap("mobile", mobile));
            }
        });
        // The token is null when the mobile has no user, which the number-change test uses to show
        // the old number no longer logs in.
        return HttpUtil.doPost("user/checkVerifyCode.html", ToolUtil.createMap(new String[]{"mobile", "verifyCode"}, new String[]{mobile, code})).getMapList().get("token");
    }

    @Test
    public void aNewPhoneNumberTakesOverTheSmsLoginAfterItsCodeAndATakenNumberOrAWrongCodeIsRefused() throws Exception {
        // The first number is held by another user, so it counts as taken; the second user logs in
        // last and is the one changing numbers.
        PublishJobTest.logIn("13944440032", "老用户");
        PublishJobTest.logIn("13944440031", "换号者");
        SettingActivity settings = settings();
        Finger.tap(Finger.text(settings, "账号管理"));
        AccountManagerActivity accounts = OrderJobTest.next(settings, AccountManagerActivity.class);
        Finger.tap(Finger.text(accounts, "修改手机号"));
        UpdatePhonePreActivity pre = OrderJobTest.next(accounts, UpdatePhonePreActivity.class);
        // The current number shows masked, with only its first three and last four digits.
        assertEquals("139****0031", MineJobTest.text(pre, R.id.txtPhone));
        Finger.tap(Finger.text(pre, "修改手机号"));
        final UpdatePhoneActivity phone = OrderJobTest.next(pre, UpdatePhoneActivity.class);
        ((EditText) phone.findViewById(R.id.txtPhone)).setText("13944440032");
        // A taken number is refused with a toast before any code is sent.
        Finger.tap(phone.findViewById(R.id.btnLogin));
        PublishJobTest.waitForToast("该手机号已注册");
        ((EditText) phone.findViewById(R.id.txtPhone)).setText("13944440039");
        // The tap runs inside smsCode so the code it sends is captured; checked exceptions are
        // wrapped because run cannot throw them.
        String code = ServerStandIn.smsCode("13944440039", new Runnable() {
            @Override
            public void run() {
                try {
                    Finger.tap(phone.findViewById(R.id.btnLogin));
                    OrderJobTest.finished(phone);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        OrderJobTest.back(pre, phone);
        UpdatePhoneCheckCodeActivity check = OrderJobTest.next(pre, UpdatePhoneCheckCodeActivity.class);
        ((EditText) check.findViewById(R.id.txtCode)).setText(code.equals("111111") ? "222222" : "111111");
        Finger.tap(check.findViewById(R.id.btnLogin));
        PublishJobTest.waitForToast("验证码错误");
        ((EditText) check.findViewById(R.id.txtCode)).setText(code);
        Finger.tap(check.findViewById(R.id.btnLogin));
        OrderJobTest.back(pre, check);
        // The correct code closes the check screen and, through its result, the screen before it.
        assertTrue(pre.isFinishing());
        assertEquals("13944440039", MineJobTest.me().get("mobile"));

        // The new number logs in; the old one no longer belongs to any user and gets no token.
        assertTrue(ToolUtil.stringNotNull(smsLogin("13944440039")));
        assertEquals(null, smsLogin("13944440031"));
    }

    /** The shown type entries of the help chat's last list of types. */
    static int shownTypes(android.widget.ListView chat) {
        // Walks the rows from the last one up and stops at the first row showing any types;
        // returns 0 when none do.
        int shown = 0;
        for (int row = chat.getChildCount() - 1; row >= 0 && shown == 0; row--) {
            android.view.ViewGroup types = chat.getChildAt(row).findViewById(R.id.contentTypeList);
            // A hidden type list counts nothing, even if its entries are visible.
            for (int i = 0; types.isShown() && i < types.getChildCount(); i++) {
                shown += types.getChildAt(i).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
            }
        }
        return shown;
    }

    @Test
    public void feedbackIsStoredWithItsPicturesAndTheHelpDeskAnswersByTypeAndByQuestion() throws Exception {
        PublishJobTest.logIn("13944440041", "提意见的人");
        // Two photos are made so the picker's grid holds exactly two items.
        Gallery.photos("#22AA66", "#AA2266");
        SettingActivity settings = settings();
        Finger.tap(Finger.text(settings, "意见反馈"));
        FeedBackActivity feedback = OrderJobTest.next(settings, FeedBackActivity.class);
        // The first checkbox makes the feedback type "1".
        Finger.tap(feedback.findViewById(R.id.checkbox1));
        ((EditText) feedback.findViewById(R.id.txtContent)).setText("太短");
        // Content under five characters is refused with a toast.
        Finger.tap(Finger.text(feedback, "提交"));
        PublishJobTest.waitForToast("反馈信息不能少于5个字");
        Finger.tap(Finger.text(feedback, "添加图片"));
        SelectImageActivity gallery = OrderJobTest.next(feedback, SelectImageActivity.class);
        final android.view.ViewGroup grid = gallery.findViewById(R.id.rv_image);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        // Both photos are picked, so the stored feedback lists two pictures.
        Finger.tap(grid.getChildAt(0));
        Finger.tap(grid.getChildAt(1));
        Finger.tap(gallery.findViewById(R.id.btnConfirm));
        OrderJobTest.back(feedback, gallery);
        ((EditText) feedback.findViewById(R.id.txtContent)).setText("希望增加夜间模式");
        Finger.tap(Finger.text(feedback, "提交"));
        PublishJobTest.waitForToast("提交成功");
        // The server keeps submitted feedback in a list under this property; the last entry is the
        // newest.
        List<?> opinions = (List<?>) System.getProperties().get("hapu.server.opinions");
        Map<?, ?> opinion = (Map<?, ?>) opinions.get(opinions.size() - 1);
        assertEquals("希望增加夜间模式", opinion.get("feedbackContent"));
        assertEquals("1", opinion.get("feedbackType"));
        assertEquals(2, ((String) opinion.get("feedbackImg")).split(",").length);

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "帮助"));
        HelpChatActivity help = OrderJobTest.next(mine, HelpChatActivity.class);
        final android.widget.ListView chat = help.findViewById(R.id.listView);
        ProductJobTest.waitShows(chat, "订单与物流");
        // The help chat first offers two visible types.
        assertEquals(2, shownTypes(chat));
        Finger.tap(Finger.text(chat, "订单与物流"));
        ProductJobTest.waitShows(chat, "怎么查看订单的物流？");
        Finger.tap(Finger.text(chat, "怎么查看订单的物流？"));
        // A question opens a screen with its answer in the data extra.
        assertEquals("在我的订单里打开订单，点查看物流。", Finger.started(help).getStringExtra("data"));
        ((EditText) help.findViewById(R.id.txtMsg)).setText("退款");
        Finger.tap(Finger.text(help, "发送"));
        ProductJobTest.waitShows(chat, "怎么申请退款？");
        Finger.tap(Finger.text(help, "商城"));
        // After 商城 the chat must hold six entries; the short sleep lets the new type list draw
        // before counting.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getAdapter().getCount() == 6;
            }
        });
        Thread.sleep(300);
        assertEquals(2, shownTypes(chat));
        Finger.tap(Finger.text(help, "社区"));
        ProductJobTest.waitShows(chat, "发布内容");
        assertEquals(2, shownTypes(chat));
    }

    /** Scans the code from the Mine tab and confirms the login, returning the confirming screen. */
    static ScanLoginActivity scan(MineActivity5 mine, String code) throws Exception {
        // The scanner's result is taken from this property, so it is set before the scan starts.
        System.setProperty("hapu.scan.result", code);
        Finger.tap(Finger.text(mine, "扫一扫"));
        ScannerActivity scanner = OrderJobTest.next(mine, ScannerActivity.class);
        // The scanner opens the camera screen, whose result goes back to the scanner, and the
        // scanner's back to Mine, which then opens the confirm screen.
        Activity camera = OrderJobTest.next(scanner, com.zxinglibrary.android.CaptureActivity.class);
        OrderJobTest.back(scanner, camera);
        OrderJobTest.back(mine, scanner);
        ScanLoginActivity confirm = OrderJobTest.next(mine, ScanLoginActivity.class);
        Finger.tap(Finger.text(confirm, "确定"));
        return confirm;
    }

    @Test
    public void aWebPagesQrLoginIsConfirmedForTheScanningUserAndAnUnknownCodeIsRefused() throws Exception {
        PublishJobTest.logIn("13944440051", "扫码人");
        String userNo = MineJobTest.me().get("userNo");
        // Camera and storage permissions are granted so the scanner opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the web page shows a new login code
        @SuppressWarnings("unchecked")
        List<Map<String, String>> logins = (List<Map<String, String>>) System.getProperties().get("hapu.server.qrLogins");
        Map<String, String> page = new HashMap<>();
        page.put("uuid", "web-0051");
        logins.add(page);
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        scan(mine, "web-0051");
        PublishJobTest.waitForToast("登录成功");
        // The server writes the confirming user into the same map object, so the test reads it
        // there.
        assertEquals(userNo, page.get("userNo"));
        Thread.sleep(700);
        scan(mine, "web-9999");
        // An unknown code is refused with a toast.
        PublishJobTest.waitForToast("二维码已失效，请刷新后重试");
    }

    /** Opens the web page that the screen has started, and checks its title and address. */
    static void page(Activity caller, String title, String url) throws Exception {
        // Waits until the web view has loaded something, then checks that it loaded the expected
        // address and shows the title.
        WebViewActivity page = OrderJobTest.next(caller, WebViewActivity.class);
        assertEquals(title, MineJobTest.text(page, R.id.txtTitle));
        final android.webkit.WebView web = page.findViewById(R.id.webView);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Thread.sleep(700);
    }

    @Test
    public void theAgreementPolicyAndNormsOpenInTheWebViewWithTheirTitlesAndAddresses() throws Exception {
        // The terms open from the first screen before any login.
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        Finger.tap(Finger.text(first, "《用户协议》"));
        page(first, "用户协议", "http://portal.example/#/userAgreement");
        Finger.tap(Finger.text(first, "《隐私条款》"));
        page(first, "隐私条款", "http://portal.example/#/privacyPolicy");

        PublishJobTest.logIn("13944440061", "读条款的人");
        SettingActivity settings = settings();
        Finger.tap(Finger.text(settings, "关于"));
        AboutActivity about = OrderJobTest.next(settings, AboutActivity.class);
        Finger.tap(Finger.text(about, "社区规范"));
        page(about, "社区规范", "http://portal.example/#/communityNorms");
    }

    @Test
    public void theCourierScreensOpenFromTheirHandlersAndShowWhatTheyFillIn() throws Exception {
        PublishJobTest.logIn("13944440071", "快递员");
        // A circle and a post in it are made, so the courier list has an order to show.
        String circle = OrderJobTest.call("social/createSocial.html", "socialTitle", "同城快递", "themeId", "1").get("socialId");
        OrderJobTest.call("publish/publishMood.html", "text", "取件", "socialId", circle);
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "快递"));
        TransportOrderListActivity orders = OrderJobTest.next(mine, TransportOrderListActivity.class);
        assertTrue(Finger.shows(orders.findViewById(R.id.tabLayout), "待抢单"));
        // The first page of the view pager holds the orders waiting to be taken.
        android.view.View waiting = com.dorvofen.app.hapu.activity.main.HomeJobTest.shownPage(orders.findViewById(R.id.viewPager), 0);
        ProductJobTest.waitShows(waiting, "快递订单");
        Finger.tap(Finger.text(waiting, "快递订单"));
        TransportOrderInfo2Activity detail = OrderJobTest.next(orders, TransportOrderInfo2Activity.class);
        assertTrue(detail.findViewById(R.id.mapView).isShown());
        // the filter overlay dims the list, and a tap on it closes it
        Finger.tap(Finger.text(orders, "菜单"));
        // Tapping the overlay closes it and removes it from the view tree.
        Finger.tap(orders.findViewById(R.id.topView));
        assertEquals(null, orders.findViewById(R.id.topView));

        Finger.tap(Finger.text(orders, "接单"));
        // 接单 offers a sheet; 认证 starts the first verification step.
        Finger.tap(Finger.text(OrderJobTest.sheet(), "认证"));
        RenZheng1Activity step1 = OrderJobTest.next(orders, RenZheng1Activity.class);
        Finger.tap(Finger.text(step1, "确定"));
        RenZheng2Activity step2 = OrderJobTest.next(step1, RenZheng2Activity.class);
        // The first step finishes once it opens the second.
        assertTrue(step1.isFinishing());
        Finger.tap(Finger.text(step2, "选择证件"));
        Finger.tap(Finger.text(OrderJobTest.sheet(), "护照"));
        // Choosing 护照 in the sheet shows it as the card type.
        assertEquals("护照", MineJobTest.text(step2, R.id.txtCardType));
        Thread.sleep(700);
        Finger.tap(Finger.text(orders, "接单"));
        Finger.tap(Finger.text(OrderJobTest.sheet(), "培训"));
        PeiXunActivity training = OrderJobTest.next(orders, PeiXunActivity.class);
        // The training screen pages through three pages.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) training.findViewById(R.id.viewPager)).getAdapter().getCount());

        // 我的, its 设置 and 通知设置, and 消息 each open their own screen.
        Finger.tap(Finger.text(orders, "我的"));
        TransportMineActivity courier = OrderJobTest.next(orders, TransportMineActivity.class);
        Finger.tap(Finger.text(courier, "设置"));
        TransportSettingActivity courierSettings = OrderJobTest.next(courier, TransportSettingActivity.class);
        Finger.tap(Finger.text(courierSettings, "通知设置"));
        OrderJobTest.next(courierSettings, MsgNoticeSettingActivity.class);
        Finger.tap(Finger.text(orders, "消息"));
        OrderJobTest.next(orders, TransportMsgActivity.class);
    }
}
