package com.dorvofen.app.hapu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.Finger;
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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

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
        ActionResult sender = register("13912340001", "发送者");
        ActionResult peer = register("13912340002", "接收者");
        logIn(sender);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", peer.getMapList().get("userNo"));
        intent.putExtra("nickName", "接收者");
        intent.putExtra("headPortrait", "head.jpg");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.txtMsg)).setText("你好[微笑]");
        Finger.tap(Finger.text(chat, "发送"));
        waitFor((ListView) chat.findViewById(R.id.listView), 1);

        logIn(peer);
        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        final ListView list = messages.findViewById(R.id.listView);
        waitFor(list, 2);
        final View[] row = new View[1];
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
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
