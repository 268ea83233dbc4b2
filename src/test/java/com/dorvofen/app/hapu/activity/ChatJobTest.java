/*
 * Robolectric tests that drive the chat screens as two or three freshly registered users and then
 * check what the other side's conversation holds. Users are registered over HTTP with register and
 * made current with logIn, which stores the user info and opens MainActivity; the comment there
 * says that screen signs in to chat. The EMClient singleton, SysConstant.userInfo and
 * SysConstant.ACCESS_TOKEN are shared static state, so every message check after a logIn sees the
 * conversation of whoever was logged in last. That is why each test sends as one user and only
 * then logs in as the peer to read.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.activity.main.MsgActivity;
import com.dorvofen.app.hapu.activity.order.OrderConfirmActivity;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.util.TakeActivity;
import com.dorvofen.app.hapu.activity.util.video.PreviewVideoActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric on top of JobTest; each test registers its own mobile numbers so users
 * from different tests never share conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends JobTest {

    /**
     * Registers a user with the given mobile and nickname and a fixed sex of "1"; the result's
     * getMessage is what logIn stores as user info, and getMapList carries "userNo" and "token".
     */
    private static ActionResult register(String mobile, String nickName) {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", mobile);
        register.put("nickName", nickName);
        register.put("sex", "1");
        return HttpUtil.doPost("user/register.html", register);
    }

    /**
     * Stores the user as logging in does and opens the main screen, which signs in to chat.
     */
    private static void logIn(ActionResult user) {
        // The server's message text is stored under the same key that a real login uses.
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, user.getMessage());
        // The cached static user is cleared so the value just stored is the one read next, not the
        // previous user's.
        SysConstant.userInfo = null;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Holds until the list has an adapter with at least the given number of rows; ">=" means extra
     * rows never keep it waiting.
     */
    private static void waitFor(final ListView list, final int rows) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
            }
        });
    }

    @Test
    public void aMessageSentInChatIsUnreadInThePeersMessageList() throws Exception {
        // Two users: the sender types and sends; the peer later sees the conversation in its
        // message list.
        ActionResult sender = register("13912340001", "发送者");
        ActionResult peer = register("13912340002", "接收者");
        logIn(sender);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // The chat partner is given by the peer's "userNo" from its registration result.
        intent.putExtra("userId", peer.getMapList().get("userNo"));
        intent.putExtra("nickName", "接收者");
        intent.putExtra("headPortrait", "head.jpg");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.txtMsg)).setText("你好");
        Finger.tap(Finger.text(chat, "表情"));
        // Descends from the emoji pager into its first page, then through first children until a
        // child is an ImageView, so the tap lands on the first emoji whatever the nesting depth.
        ViewGroup emoji = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.viewPagerEmoj)).getChildAt(0)).getChildAt(0);
        while (!(emoji.getChildAt(0) instanceof android.widget.ImageView)) {
            emoji = (ViewGroup) emoji.getChildAt(0);
        }
        Finger.tap(emoji.getChildAt(0));
        String typed = ((EditText) chat.findViewById(R.id.txtMsg)).getText().toString();
        // The emoji is added after the typed text as a bracketed token, so the field must start
        // with "你好[" and end with "]".
        assertTrue(typed, typed.startsWith("你好[") && typed.endsWith("]"));
        Finger.tap(Finger.text(chat, "发送"));
        waitFor((ListView) chat.findViewById(R.id.listView), 1);

        // Switching to the peer makes the message list load the peer's conversations.
        logIn(peer);
        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        final ListView list = messages.findViewById(R.id.listView);
        waitFor(list, 2);
        final View[] row = new View[1];
        // Each adapter row is built with getView(n, null, list), and the last one showing the
        // sender's nickname is kept.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int n = 0; n < list.getAdapter().getCount(); n++) {
                    View view = list.getAdapter().getView(n, null, list);
                    if (Finger.shows(view, "发送者")) {
                        row[0] = view;
                    }
                }
                return row[0] != null;
            }
        });
        TextView badge = row[0].findViewById(R.id.txtRedCircle);
        // An unread badge reading "1" shows that exactly one message from the sender was not yet
        // read.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /** Lets the screen's background loads and the main looper run for a while. */
    private static void settle(long millis) throws Exception {
        // The real sleep gives background threads time to finish; idleFor then advances the main
        // looper's clock by the same amount and runs what fell due.
        Thread.sleep(millis);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static String userNo(ActionResult user) {
        return user.getMapList().get("userNo");
    }

    /** The messages of the current user's conversation with the peer, oldest first. */
    private static java.util.List<EMMessage> messages(String peer) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(peer);
        // Loading from a null message id with getAllMsgCount as the count returns the whole
        // conversation in one call.
        return conversation.loadMoreMsgFromDB(null, conversation.getAllMsgCount());
    }

    @Test
    public void pictureAndPhotoMessagesReachThePeerAndOlderPagesLoadOnceAndStrangersStayOut() throws Exception {
        // Seller, buyer and a stranger who writes to the buyer and must not show up in the seller
        // chat.
        ActionResult seller = register("13912340101", "卖花姑娘");
        ActionResult buyer = register("13912340102", "买花的人");
        ActionResult stranger = register("13912340103", "路过的人");
        logIn(seller);
        // The token makes the product below be created as the seller's.
        SysConstant.ACCESS_TOKEN = seller.getMapList().get("token");
        ProductJobTest.product("", "向日葵", "15", "0", "昆明市");
        logIn(buyer);
        SysConstant.ACCESS_TOKEN = buyer.getMapList().get("token");
        // 45 old texts give the chat a history that needs three pages: 20 on opening, 40 after the
        // first pull, 45 after the second.
        for (int i = 1; i <= 45; i++) {
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("旧消息" + i, userNo(seller)));
        }

        ProductInfoActivity product = ProductJobTest.open("昆明市", "向日葵");
        Finger.tap(Finger.text(product, "聊天"));
        ChatActivity chat = OrderJobTest.next(product, ChatActivity.class);
        final ListView list = chat.findViewById(R.id.listView);
        waitFor(list, 20);
        assertEquals(20, list.getAdapter().getCount());
        SmartRefreshLayout pull = chat.findViewById(R.id.refreshLayout);
        // Pulling the refresh layout loads the next older page into the list.
        pull.autoRefresh();
        waitFor(list, 40);
        settle(1000);
        pull.autoRefresh();
        waitFor(list, 45);
        // After settling, the count must still be 45, so the last short page of 5 was added once
        // and not again.
        settle(1500);
        assertEquals(45, list.getAdapter().getCount());

        EMMessage fromStranger = EMMessage.createTxtSendMessage("在吗", userNo(buyer));
        // Addressed to the buyer but sent from the stranger, so it belongs to another conversation
        // and the list must stay at 45.
        fromStranger.setFrom(userNo(stranger));
        EMClient.getInstance().chatManager().sendMessage(fromStranger);
        settle(500);
        assertEquals(45, list.getAdapter().getCount());

        // Seeds the gallery with a photo of the given colour, which the picture button then picks:
        // row 46.
        Gallery.photos("#FFBF00");
        Finger.tap(Finger.text(chat, "更多"));
        Finger.tap(Finger.text(chat, "图片"));
        Gallery.pick(chat);
        waitFor(list, 46);

        Finger.tap(Finger.text(chat, "更多"));
        Finger.tap(Finger.text(chat, "拍摄"));
        TakeActivity take = OrderJobTest.next(chat, TakeActivity.class);
        // the camera app writes the photo where it was asked to, and answers OK
        Intent capture = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo file gets the uri's last path segment as its name under PathUtil.getImagePath,
        // so the 8x8 PNG lands where the app asked.
        java.io.OutputStream photo = new java.io.FileOutputStream(new java.io.File(com.dorvofen.app.hapu.util.PathUtil.getImagePath(), output.getLastPathSegment()));
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        // Delivering RESULT_OK with the same intent makes TakeActivity treat the photo as taken,
        // giving row 47.
        shadowOf(take).receiveResult(capture, Activity.RESULT_OK, null);
        OrderJobTest.back(chat, take);
        waitFor(list, 47);

        Finger.tap(Finger.text(chat, "立即购买"));
        // The buy button starts OrderConfirmActivity straight from the chat.
        assertEquals(OrderConfirmActivity.class.getName(), Finger.started(chat).getComponent().getClassName());

        logIn(seller);
        java.util.List<EMMessage> received = messages(userNo(buyer));
        // 45 texts plus the picture and the photo make 47; subList(45, 47) is those two image
        // messages, each with a non-empty local file.
        assertEquals(47, received.size());
        for (EMMessage message : received.subList(45, 47)) {
            assertTrue(message.getBody() instanceof EMImageMessageBody);
            assertTrue(new java.io.File(((EMImageMessageBody) message.getBody()).getLocalUrl()).length() > 0);
        }
    }

    @Test
    public void aVoiceMessageHeldForASecondReachesThePeerWithItsSound() throws Exception {
        ActionResult speaker = register("13912340201", "说话的人");
        ActionResult listener = register("13912340202", "听话的人");
        logIn(speaker);
        // Recording is only tried when RECORD_AUDIO is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userNo(listener));
        intent.putExtra("nickName", "听话的人");
        intent.putExtra("headPortrait", "head.jpg");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Finger.tap(Finger.text(chat, "语音"));
        View hold = chat.findViewById(R.id.contentInputVoice);
        assertTrue(hold.isShown());
        long now = android.os.SystemClock.uptimeMillis();
        // The press starts at uptime "now"; the release below is stamped 1100 ms later, matching
        // the real sleep in between.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone fills the recorder's file while the finger is down
        java.lang.reflect.Field file = com.dorvofen.app.hapu.widget.ease.EaseVoiceRecorderView.class.getDeclaredField("file");
        // The recorder's private "file" field is read by reflection so a few bytes can be written
        // into it while the finger is down.
        file.setAccessible(true);
        java.nio.file.Files.write(((java.io.File) file.get(chat.findViewById(R.id.recordView))).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        Thread.sleep(1100);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1100, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor((ListView) chat.findViewById(R.id.listView), 1);

        logIn(listener);
        java.util.List<EMMessage> received = messages(userNo(speaker));
        assertEquals(1, received.size());
        EMVoiceMessageBody voice = (EMVoiceMessageBody) received.get(0).getBody();
        // A hold of 1100 ms is reported as a length of 1.
        assertEquals(1, voice.getLength());
        assertTrue(new java.io.File(voice.getLocalUrl()).length() > 0);

        // the listener opens the chat: the voice waits unheard, and a tap plays it once a slow
        // network has readied it (three seconds), while the screen goes on at once
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo(1000, 3000) gives every source a duration of 1000 ms and a preparation
                // delay of 3000 ms.
                return new ShadowMediaPlayer.MediaInfo(1000, 3000);
            }
        });
        // The same intent is reused with userId and nickName switched to the speaker; headPortrait
        // stays as it was.
        intent.putExtra("userId", userNo(speaker));
        intent.putExtra("nickName", "说话的人");
        ListView rows = Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(R.id.listView);
        waitFor(rows, 1);
        assertTrue(rows.getChildAt(0).findViewById(R.id.circleUnReadLeft).isShown());
        final View sound = rows.getChildAt(0).findViewById(R.id.viewVoiceLeft);
        long tapped = android.os.SystemClock.uptimeMillis();
        Finger.tap(sound);
        // The tap must return in under 3000 ms, so preparing the slow player does not hold up the
        // main thread.
        assertTrue(android.os.SystemClock.uptimeMillis() - tapped < 3000);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The voice row's background AnimationDrawable running is taken as the sign that
                // playback has started.
                return ((android.graphics.drawable.AnimationDrawable) sound.getBackground()).isRunning();
            }
        });
        // After playback starts, the unread dot that was shown before the tap is hidden.
        assertFalse(rows.getChildAt(0).findViewById(R.id.circleUnReadLeft).isShown());
    }

    @Test
    public void aVideoMessageWithItsCoverReachesThePeerWhoOpensIt() throws Exception {
        ActionResult filmer = register("13912340301", "拍海的人");
        ActionResult viewer = register("13912340302", "看海的人");
        logIn(filmer);
        // The first video the gallery holds under the given name is the clip sent below.
        final String clip = Gallery.videos("海边").get(0);
        // the phone's decoder reads the clip as three seconds long, with an orange first frame
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A duration of 3000 ms and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.rgb(255, 140, 0));
        // Registers the orange frame at time 1 for the clip's content uri, so the cover taken from
        // the clip is that frame.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), ToolUtil.getContentUri(RuntimeEnvironment.getApplication(), clip), 1, frame);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userNo(viewer));
        intent.putExtra("nickName", "看海的人");
        intent.putExtra("headPortrait", "head.jpg");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Finger.tap(Finger.text(chat, "更多"));
        Finger.tap(Finger.text(chat, "视频"));
        Gallery.pick(chat);

        // Builds the preview screen from the intent the chat just started.
        ActivityController<PreviewVideoActivity> opened = Robolectric.buildActivity(PreviewVideoActivity.class, Finger.started(chat)).setup();
        PreviewVideoActivity preview = opened.get();
        // the phone gives the screen the surface that the clip plays on
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // The callbacks are copied first, so one that changes the holder's callback list during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new java.util.ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        settle(800);
        String shown = ((TextView) preview.findViewById(R.id.txtDuration)).getText().toString();
        // 3000 ms is shown as "3.0s" at the end of the duration text.
        assertTrue(shown, shown.endsWith("| 3.0s"));
        Finger.tap(Finger.text(preview, "确定"));
        OrderJobTest.back(chat, preview);
        opened.destroy();
        waitFor((ListView) chat.findViewById(R.id.listView), 1);

        logIn(viewer);
        EMVideoMessageBody video = (EMVideoMessageBody) messages(userNo(filmer)).get(0).getBody();
        // The message keeps the 3000 ms duration, the clip's own path and a non-empty thumbnail
        // file.
        assertEquals(3000, video.getDuration());
        assertEquals(clip, video.getLocalUrl());
        assertTrue(new java.io.File(video.getLocalThumb()).length() > 0);
        intent.putExtra("userId", userNo(filmer));
        ChatActivity seen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = seen.findViewById(R.id.listView);
        waitFor(list, 1);
        settle(300);
        // Tapping the received video opens PreviewVideoActivity with the clip's path and isPreview
        // set to true.
        Finger.tap(list.getChildAt(0).findViewById(R.id.imgVideoLeft));
        Intent play = Finger.started(seen);
        assertEquals(PreviewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip, play.getStringExtra("path"));
        assertTrue(play.getBooleanExtra("isPreview", false));
    }
}
