/*
 * Robolectric tests of the message tab, run end to end against the server. Each test logs users in
 * through the helpers of the other job tests and makes server data with direct HTTP calls. It then
 * builds MsgActivity, drives it with Finger taps and waits for texts to show. The logged-in
 * session and the EMClient singleton are shared state, so whichever logIn or chatAs ran last
 * decides who acts. Switching users in the middle of a test means logging in again.
 */
package com.dorvofen.app.hapu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.PhoneContacts;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.main.HomeJobTest;
import com.dorvofen.app.hapu.activity.main.MsgActivity;
import com.dorvofen.app.hapu.activity.msg.MsgNewFansListActivity;
import com.dorvofen.app.hapu.activity.msg.MsgPingCollectListActivity;
import com.dorvofen.app.hapu.activity.msg.MsgZanListActivity;
import com.dorvofen.app.hapu.activity.msg.SystemMsgListActivity;
import com.dorvofen.app.hapu.activity.msg.friend.ContactsListActivity;
import com.dorvofen.app.hapu.activity.msg.friend.FriendAddPreActivity;
import com.dorvofen.app.hapu.activity.msg.friend.FriendAddSearchListActivity;
import com.dorvofen.app.hapu.activity.msg.MoreFriendListActivity;
import com.dorvofen.app.hapu.activity.user.UserFollowFansListActivity;
import com.dorvofen.app.hapu.activity.user.UserShareActivity;
import com.dorvofen.app.hapu.activity.order.OrderInfoActivity;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the 消息 tab: the inbox, the notices, finding friends and chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest extends JobTest {

    /** The list screen that the 消息 tab's shortcut opens, once its list shows the text. */
    private static <T extends android.app.Activity> T shortcut(MsgActivity messages, String label, Class<T> type, String shows) throws Exception {
        // Taps the shortcut, takes the screen it started and waits until that screen's list shows
        // the text, so the caller gets a list that is already loaded.
        Finger.tap(Finger.text(messages, label));
        T list = OrderJobTest.next(messages, type);
        ProductJobTest.waitShows(list.findViewById(R.id.listView), shows);
        return list;
    }

    @Test
    public void praisesCommentsFollowsAndOrderMovesBecomeNoticesThatOpenTheirPostOrOrder() throws Exception {
        // The author posts and lists the product first. The reader then praises, comments, follows
        // and buys, and the author logs back in so the notices are read as their recipient.
        PublishJobTest.logIn("13944440101", "日记作者");
        Map<String, String> mood = new HashMap<>();
        mood.put("text", "今天的日记");
        String publishId = HttpUtil.doPost("publish/publishMood.html", mood).getMapList().get("publishId");
        String productId = ProductJobTest.product("", "旧吉他", "100", "0", "杭州市");
        PublishJobTest.logIn("13944440102", "读者");
        OrderJobTest.call("userPraise/praisePublish.html", "publishId", publishId);
        OrderJobTest.call("userComment/addComment.html", "publishId", publishId, "commentId", "0", "content", "写得真好");
        // The author's user number comes from the post details because the session at this point
        // is the reader's.
        String authorNo = HttpUtil.doPost("publish/getPublishDetails.html", ToolUtil.createMap("publishId", publishId)).getMapList().get("userNo");
        OrderJobTest.call("userFollow/addFollow.html", "followUserNo", authorNo);
        // The order needs a delivery address for the reader, which the address helper makes; the
        // payment then creates the trade notice.
        String orderNo = OrderJobTest.call("Order/orderSubmit.html", "productId", productId, "addressId", OrderJobTest.address("读者", "13944440102")).get("orderNo");
        OrderJobTest.alipay(orderNo);
        PublishJobTest.logIn("13944440101", "日记作者");

        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        MsgZanListActivity praises = shortcut(messages, "赞", MsgZanListActivity.class, "读者");
        assertTrue(Finger.shows(praises.findViewById(R.id.listView), "赞了你的动态"));
        Finger.tap(Finger.text(praises.findViewById(R.id.listView), "读者"));
        Intent toPost = Finger.started(praises);
        assertEquals(ContentInfoActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals(publishId, toPost.getStringExtra("publishId"));

        Thread.sleep(700);
        MsgPingCollectListActivity comments = shortcut(messages, "评论", MsgPingCollectListActivity.class, "写得真好");
        assertTrue(Finger.shows(comments.findViewById(R.id.listView), "读者"));

        MsgNewFansListActivity fans = shortcut(messages, "新粉丝", MsgNewFansListActivity.class, "读者");
        // Following back from the new-fans list; the row's button should turn into the followed
        // label once the toast shows.
        Finger.tap(Finger.text(fans.findViewById(R.id.listView), "关注"));
        PublishJobTest.waitForToast("关注成功");
        ProductJobTest.waitShows(fans.findViewById(R.id.listView), "已关注");

        Finger.tap(Finger.text(messages, "系统消息"));
        SystemMsgListActivity system = OrderJobTest.next(messages, SystemMsgListActivity.class);
        Finger.tap(Finger.text(system.findViewById(R.id.tab_home), "交易通知"));
        // Index 3 is the pager page for the trade tab just tapped; shownPage waits until that page
        // is current.
        View trade = HomeJobTest.shownPage(system.findViewById(R.id.viewPager), 3);
        ProductJobTest.waitShows(trade, "旧吉他");
        Finger.tap(Finger.text(trade, "查看订单"));
        Intent toOrder = Finger.started(system);
        assertEquals(OrderInfoActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals(orderNo, toOrder.getStringExtra("orderNo"));
    }

    @Test
    public void friendsAreFoundByNicknameAndAmongTheContactsAndFollowingBothWaysShowsIt() throws Exception {
        // Two accounts are registered and the second stays logged in as the finder. Its user
        // number is read back from the stored user info JSON.
        PublishJobTest.logIn("13944440201", "山间小路");
        PublishJobTest.logIn("13944440202", "找朋友");
        String finderNo = ToolUtil.jsonToMap(com.dorvofen.app.hapu.util.DataUtil.getString(org.robolectric.RuntimeEnvironment.getApplication(),
                com.dorvofen.app.hapu.pub.SysConstant.DATA_KEY_USER_INFO)).get("userNo");
        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        Finger.tap(Finger.text(messages, "添加好友"));
        FriendAddPreActivity add = OrderJobTest.next(messages, FriendAddPreActivity.class);
        assertTrue(Finger.shows(add.findViewById(R.id.txtNickName), "找朋友"));

        Finger.tap(Finger.text(add, "搜索"));
        FriendAddSearchListActivity search = OrderJobTest.next(add, FriendAddSearchListActivity.class);
        ((EditText) search.findViewById(R.id.txtSearch)).setText("小路");
        Finger.tap(Finger.text(search, "搜索"));
        ProductJobTest.waitShows(search.findViewById(R.id.listView), "山间小路");
        Finger.tap(Finger.text(search.findViewById(R.id.listView), "关注"));
        PublishJobTest.waitForToast("关注成功");
        // The found user follows the finder back through a direct call. The finder's session is
        // then restored, and searching again should show the mutual-follow label.
        PublishJobTest.logIn("13944440201", "山间小路");
        OrderJobTest.call("userFollow/addFollow.html", "followUserNo", finderNo);
        PublishJobTest.logIn("13944440202", "找朋友");
        Finger.tap(Finger.text(search, "搜索"));
        ProductJobTest.waitShows(search.findViewById(R.id.listView), "相互关注");

        // Only the contact whose number belongs to a registered account is expected, listed with
        // that account's nickname. Its number is written with dashes yet still has to match; the
        // other contact must not appear.
        PhoneContacts.are("老同学", "139-4444-0201", "陌生号", "138 0000 1111");
        Finger.tap(Finger.text(add, "通讯录好友"));
        ContactsListActivity contacts = OrderJobTest.next(add, ContactsListActivity.class);
        ProductJobTest.waitShows(contacts.findViewById(R.id.listView), "老同学");
        assertTrue(Finger.shows(contacts.findViewById(R.id.listView), "山间小路"));
        assertFalse(Finger.shows(contacts.findViewById(R.id.listView), "陌生号"));

        Finger.tap(Finger.text(add, "我的名片"));
        assertEquals(UserShareActivity.class.getName(), Finger.started(add).getComponent().getClassName());

        // The friends list reached through the more-friends button should include the user
        // followed both ways.
        Finger.tap(Finger.text(messages, "我的好友"));
        UserFollowFansListActivity friends = OrderJobTest.next(messages, UserFollowFansListActivity.class);
        Finger.tap(Finger.text(friends, "更多好友"));
        MoreFriendListActivity more = OrderJobTest.next(friends, MoreFriendListActivity.class);
        ProductJobTest.waitShows(more.findViewById(R.id.listView), "山间小路");
    }

    /** The signed-in user of the logged-in session, on the chat service too, as the main screen signs in. */
    private static String chatAs(String mobile, String nickName) {
        // Logs in over HTTP and then signs in to the chat service with the user number and an
        // empty password. The callbacks are empty, so nothing waits for the chat login to finish.
        // Returns the user number for addressing messages.
        PublishJobTest.logIn(mobile, nickName);
        String userNo = ToolUtil.jsonToMap(com.dorvofen.app.hapu.util.DataUtil.getString(org.robolectric.RuntimeEnvironment.getApplication(),
                com.dorvofen.app.hapu.pub.SysConstant.DATA_KEY_USER_INFO)).get("userNo");
        EMClient.getInstance().login(userNo, "", new com.hyphenate.EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        return userNo;
    }

    /** The inbox row of the peer, found among the rows on screen. */
    private static View inboxRow(ListView list, String nickName) {
        // Looks only at the rows laid out at the moment, so the row must be on screen; gives null
        // when no row shows the nickname.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Finger.shows(list.getChildAt(i), nickName)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger's swipe to the left across the row, which opens its menu. */
    private static void swipeLeft(ListView list, View row) throws Exception {
        // Starts mid-row at 80% of the list's width and moves 120 px left in each of five steps,
        // 10 ms apart, then lifts 600 px left of the start. With a 1000 px wide list that runs
        // from x 800 to x 200, all in the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 10, android.view.MotionEvent.ACTION_MOVE, x - step * 120, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x - 600, y, 0));
    }

    /** The nicknames of the inbox's rows, top to bottom. */
    private static String order(ListView list, String... nickNames) {
        // Walks the laid-out rows in child order and adds each given nickname that a row shows.
        // Names not on screen are left out. With rows for 晚睡的人 then 早起的人 the result is
        // "晚睡的人,早起的人".
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String nickName : nickNames) {
                if (Finger.shows(list.getChildAt(i), nickName)) {
                    order.append(order.length() > 0 ? "," : "").append(nickName);
                }
            }
        }
        return order.toString();
    }

    @Test
    public void theInboxListsConversationsNewestFirstPinsOneAndDeletesAnother() throws Exception {
        // The three users are made through chatAs, so each exists on the chat service too; the
        // last call leaves the recipient signed in.
        String first = chatAs("13944440301", "早起的人");
        String second = chatAs("13944440302", "晚睡的人");
        String me = chatAs("13944440303", "收信人");
        MsgActivity empty = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ProductJobTest.waitShows(empty.findViewById(R.id.listView), "早起的人");
        // the first message replaces the recommendations with the conversation
        EMMessage firstMessage = EMMessage.createTxtSendMessage("早上好", me);
        // setFrom makes the message come from the first user even though the recipient's session
        // sends it.
        firstMessage.setFrom(first);
        EMClient.getInstance().chatManager().sendMessage(firstMessage);
        ProductJobTest.waitShows(empty.findViewById(R.id.listView), "早上好");

        // Each sender signs in and sends its own messages. The second sends two, so its
        // conversation is the newest and has two unread messages.
        chatAs("13944440301", "早起的人");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("早上好", me));
        chatAs("13944440302", "晚睡的人");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("还没睡", me));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("晚安", me));
        chatAs("13944440303", "收信人");

        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        final ListView list = messages.findViewById(R.id.listView);
        ProductJobTest.waitShows(list, "晚安");
        // Newest first: the second sender's last message came after the first sender's.
        assertEquals("晚睡的人,早起的人", order(list, "早起的人", "晚睡的人"));
        // The red circle on the row holds the unread count, which is two for the two messages
        // sent.
        assertEquals("2", ((android.widget.TextView) inboxRow(list, "晚睡的人").findViewById(R.id.txtRedCircle)).getText().toString());
        assertTrue(Finger.shows(inboxRow(list, "早起的人"), "早上好"));

        swipeLeft(list, inboxRow(list, "早起的人"));
        Finger.tap(Finger.text(inboxRow(list, "早起的人"), "置顶"));
        // Pinning reorders the rows later, so this polls until the pinned row moves to the top.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order(list, "早起的人", "晚睡的人").equals("早起的人,晚睡的人");
            }
        });
        // A freshly built inbox must keep the pin, which shows it was stored and not only drawn.
        final ListView reloaded = Robolectric.buildActivity(MsgActivity.class).setup().get().findViewById(R.id.listView);
        ProductJobTest.waitShows(reloaded, "晚安");
        assertEquals("早起的人,晚睡的人", order(reloaded, "早起的人", "晚睡的人"));

        swipeLeft(reloaded, inboxRow(reloaded, "晚睡的人"));
        Finger.tap(Finger.text(inboxRow(reloaded, "晚睡的人"), "删除"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Finger.shows(reloaded, "晚睡的人");
            }
        });
        // Deleting the row must also remove the second sender's conversation from the chat client,
        // while the pinned one stays.
        assertFalse(EMClient.getInstance().chatManager().getAllConversations().containsKey(second));
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().containsKey(first));
    }
}
