package com.dorvofen.app.hapu.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.main.MsgActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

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
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, user.getMessage());
        SysConstant.userInfo = null;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static boolean waitFor(ListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() >= rows) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void aMessageSentInChatIsUnreadInThePeersMessageList() throws Exception {
        ActionResult sender = register("13912340001", "发送者");
        ActionResult peer = register("13912340002", "接收者");
        logIn(sender);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", peer.getMapList().get("userNo"));
        intent.putExtra("nickName", "接收者");
        intent.putExtra("headPortrait", "head.jpg");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.txtMsg)).setText("你好[微笑]");
        chat.send(null);
        assertTrue(waitFor((ListView) chat.findViewById(R.id.listView), 1));

        logIn(peer);
        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.listView);
        assertTrue(waitFor(list, 2));
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int n = 0; n < list.getAdapter().getCount(); n++) {
                View view = list.getAdapter().getView(n, null, list);
                if (PublishJobTest.shows(view, "发送者")) {
                    row = view;
                }
            }
            Thread.sleep(10);
        }
        TextView badge = row.findViewById(R.id.txtRedCircle);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
