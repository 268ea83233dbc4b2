/*
 * Shows the current user's chat conversations as a swipeable list with one row per peer, under a
 * header of shortcuts and tips. DataTask runs on a background thread: it loads the first page of
 * friends into friendMap, then builds a row map through createConversationMap for every
 * conversation that has a last message. createConversationMap resolves each peer's profile from
 * friendMap, then a persisted cache, then an HTTP request. onPostExecute swaps the rows into
 * dataList, moves rows listed in zhidingList to the top, and chooses between the conversation
 * adapter and the recommendation adapter. Incoming messages, the refresh broadcast,
 * pull-to-refresh, pin toggles and ChatActivity results then update or reload dataList, which the
 * SimpleAdapter reads directly.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.view.TuiJianUserView;
import com.dorvofen.app.hapu.activity.msg.MsgNewFansListActivity;
import com.dorvofen.app.hapu.activity.msg.MsgPingCollectListActivity;
import com.dorvofen.app.hapu.activity.msg.MsgZanListActivity;
import com.dorvofen.app.hapu.activity.msg.SystemMsgListActivity;
import com.dorvofen.app.hapu.activity.msg.friend.FriendAddPreActivity;
import com.dorvofen.app.hapu.activity.user.UserFollowFansListActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.easyui.EaseSmileUtils;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenu;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenuCreator;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenuItem;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenuListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgActivity extends BaseActivity {

    SwipeMenuListView listView;
    SimpleAdapter adapter;
    View headView;
    UserInfo userInfo;
    /**
     * Backs the SimpleAdapter by reference, so it is only mutated in place (clear, addAll, add,
     * remove) and never reassigned; each row map uses the keys written by createConversationMap.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    List<Map<String, String>> friendList = new ArrayList<>();
    /**
     * Friend profiles keyed by userNo, filled by DataTask and consulted first by
     * createConversationMap; entries are overwritten on reload but never removed.
     */
    Map<String, Map<String, String>> friendMap = new HashMap<String, Map<String, String>>();
    AsyncLoader loader;
    private SmartRefreshLayout refreshLayout;
    int selectIndex = -1;
    TuiJianUserView tuiJianUserView;


    /**
     * Only onMessageReceived acts; the other callbacks are empty. The listener is added in
     * onCreate and removed in onDestroy.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            // Runs on the chat client's callback thread, where the profile lookup through
            // createConversationMap may block. dataList is changed on the main thread, together
            // with the adapter refresh.
            final List<Map<String, String>> maps = new ArrayList<>();
            for (EMMessage message : messages) {
                // One map is built per message, so a batch with several messages from one peer
                // yields several maps; notifyItem merges them into a single row because it matches
                // on userId.
                maps.add(createConversationMap(EMClient.getInstance().chatManager().getConversation(message.getUserName())));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Map<String, String> map : maps) notifyItem(map);
                    adapter.notifyDataSetChanged();
                    // The tip is visible only when onPostExecute found no conversations and
                    // switched the list to the recommendation adapter, so the first incoming
                    // message switches it back to the conversation adapter.
                    if (headView.findViewById(R.id.txtTuiJianTip).getVisibility() == View.VISIBLE) {
                        headView.findViewById(R.id.txtTuiJianTip).setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    }
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {

        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with ACTION_REFRESH_CONVERSATION triggers a full reload rather than a
            // single-row update.
            new DataTask().execute();
        }
    };


    /**
     * Upserts one row by userId. A match is merged with putAll, so keys missing from the new map
     * keep their old values and the row keeps its position. An unknown peer is inserted at index
     * 0, so dataList a,b plus c becomes c,a,b. Pinned order is not reapplied here, and the caller
     * must call notifyDataSetChanged.
     */
    private void notifyItem(Map<String, String> map) {
        String userId = map.get("userId");
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).get("userId").equals(userId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            dataList.get(index).putAll(map);
        } else {
            dataList.add(0, map);
        }
        // After the upsert the list holds at least one row, so the empty-result view ends up
        // hidden.
        if (dataList.size() > 0) {
            headView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the main thread, so row changes posted from listener threads run on the
     * UI thread.
     */
    Handler handler = new Handler(){
        // Any message sent to this handler refreshes the list; the message content is ignored.
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    public static final String ACTION_REFRESH_CONVERSATION = "refresh.conversation";

    /**
     * userNo values of pinned conversations, persisted as a comma-joined string under the key
     * "zhidingList" and reloaded in onCreate.
     */
    List<String> zhidingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_msg);
        try {
            // If reading or splitting the stored value throws, the exception is swallowed and the
            // list stays empty, so nothing is pinned.
            zhidingList = ToolUtil.arrayToList(DataUtil.getString(getContext(), "zhidingList").split(","));
        } catch (Exception e) {
        }
        userInfo = getCurrentUserInfo();

        listView = findViewById(R.id.listView);
        headView = getLayoutInflater().inflate(R.layout.app_msg_head_view, null);
        // The header occupies list position 0, which is why the item click handler subtracts one
        // to index dataList.
        listView.addHeaderView(headView);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new DataTask().execute();
            }
        });
        refreshLayout.setEnableLoadMore(false);

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        // The from and to arrays are empty, so SimpleAdapter binds nothing itself; getView fills
        // every field from the row map by hand.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_msg_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);

                setTextView(R.id.txtNickName, map.get("nickName"), view);
                ((TextView) view.findViewById(R.id.txtLastMsg)).setText(EaseSmileUtils.getSmiledText(MsgActivity.this, map.get("lastMsg")));
                setTextView(R.id.txtCreateTime, map.get("lastMsgTime"), view);
                setTextView(R.id.txtCityName, map.get("city"), view);
                // The city is written but the view is then always hidden.
                view.findViewById(R.id.txtCityName).setVisibility(View.GONE);
                ImageView imgHead = view.findViewById(R.id.imgHead);
                loader.displayImage(map.get("headPortrait"), imgHead);

                ImageView imgSex = (ImageView) view.findViewById(R.id.imgSex);
                imgSex.setVisibility(View.VISIBLE);
                // Sex "2" shows the women icon and "1" the man icon; a null or any other value
                // hides the icon.
                if (map.get("sex") != null && map.get("sex").equals("2")) {
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
                } else if (map.get("sex") != null && map.get("sex").equals("1")) {
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
                } else {
                    imgSex.setVisibility(View.GONE);
                }

                TextView txtRedCircle = (TextView) view.findViewById(R.id.txtRedCircle);
                int unread = 0;
                try {
                    // unReadCount is stored as a string; a null or non-numeric value leaves unread
                    // at 0, which hides the badge.
                    unread = Integer.parseInt(map.get("unReadCount"));
                } catch (Exception e) {
                }

                if (unread > 0) {
                    txtRedCircle.setText("" + unread);
                    txtRedCircle.setVisibility(View.VISIBLE);
                } else {
                    txtRedCircle.setVisibility(View.GONE);
                }

                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setSwipeDirection(1);

        // Rows of view type 1 and an empty list get no menu. Otherwise the menu gets two items in
        // a fixed order, and the click listener depends on that order: index 0 is the pin toggle
        // and index 1 is delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                if (dataList.size() <= 0) return;
                if (menu.getViewType() == 1) return;
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.parseColor("#2B72FD")));
                // set item width
                openItem.setWidth(ToolUtil.dip2px(MsgActivity.this, 90));
                // set item title
                try {
                    Map<String, String> map = dataList.get(position);
                    // The title reflects the current pin state, and the longer unpin title uses
                    // the smaller size 14. If the position lookup throws, the title falls back to
                    // the pin label.
                    if (zhidingList.contains(map.get("userNo"))) {
                        openItem.setTitle("取消置顶");
                        openItem.setTitleSize(14);
                    } else {
                        openItem.setTitle("置顶");
                        openItem.setTitleSize(16);
                    }
                } catch (Exception e) {
                    openItem.setTitle("置顶");
                    openItem.setTitleSize(16);
                }

                // set item title font color
                openItem.setTitleColor(getResources().getColor(R.color.white));
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ToolUtil.dip2px(MsgActivity.this, 90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                Map<String, String> map = dataList.get(position);
                // Toggles the row's userNo in zhidingList, persists the list, then reloads through
                // DataTask so that refreshZhiDing reorders the rows.
                if (index == 0) {//置顶
                    if (zhidingList.contains(map.get("userNo"))) {
                        zhidingList.remove(map.get("userNo"));
                    } else {
                        zhidingList.add(map.get("userNo"));
                    }
                    DataUtil.putString(getContext(), "zhidingList", ToolUtil.listToString(zhidingList));
                    new DataTask().execute();
                } else if (index == 1) {//删除
                    // Removes the conversation from the chat client and drops the row locally,
                    // without a reload.
                    EMClient.getInstance().chatManager().deleteConversation(map.get("userNo"), true);
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                try {
                    Map<String, String> map = dataList.get(position - 1);
                    selectIndex = position - 1;
                    // Passes userId, nickName and headPortrait from the row to ChatActivity; any
                    // lookup failure is only logged.
                    ChatActivity.start(MsgActivity.this, map.get("userId"), map.get("nickName"), map.get("headPortrait"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        new DataTask().execute();

        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_CONVERSATION);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);


        tuiJianUserView = new TuiJianUserView(baseActivity);
    }

    public void toAddFriend(View view) {
        Intent intent = new Intent(this, FriendAddPreActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so returning from the notification settings opened by
        // openNotify hides or shows the tip correctly.
        headView.findViewById(R.id.contentTip).setVisibility(View.GONE);
        if (!ToolUtil.isNotificationEnabled(this)) {
            headView.findViewById(R.id.contentTip).setVisibility(View.VISIBLE);
        }
    }

    public void openNotify(View view) {
        ToolUtil.goToSetNotify(this);
    }

    public void closeTip(View view) {
        headView.findViewById(R.id.contentTip).setVisibility(View.GONE);
    }

    public void toMyFriendList(View view) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        intent.putExtra("index", 2);
        startActivityForResult(intent, 100);
    }

    public void toZan(View view) {
        Intent intent = new Intent(this, MsgZanListActivity.class);
        startActivity(intent);
    }

    public void toPing(View view) {
        Intent intent = new Intent(this, MsgPingCollectListActivity.class);
        startActivity(intent);
    }

    public void toNewFansList(View view) {
        Intent intent = new Intent(this, MsgNewFansListActivity.class);
        startActivity(intent);
    }

    public void toSystemMsg(View view) {
        Intent intent = new Intent(this, SystemMsgListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on ChatActivity's refresh code and rebuilds just that conversation's row from
        // the id in the result extras; other results, including any from toMyFriendList, are
        // ignored here.
        if (resultCode == ChatActivity.RESULT_CODE_REFRESH_CONVERSATION) {
            notifyItem(createConversationMap(EMClient.getInstance().chatManager().getConversation(data.getStringExtra("conversationId"))));
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Collections.sort is stable, so pinned rows move to the front in their previous relative
     * order. For example, A,B,C with only B pinned becomes B,A,C.
     */
    private void refreshZhiDing() {
        Collections.sort(dataList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                boolean top1 = zhidingList.contains(o1.get("userNo"));
                boolean top2 = zhidingList.contains(o2.get("userNo"));
                if (top1 == top2) {
                    return 0;
                }
                return top1 ? -1 : 1;
            }
        });
    }

    class DataTask extends AsyncTask {
        /**
         * Rows built on the background thread and handed to onPostExecute.
         */
        List<Map<String, String>> convList = new ArrayList<>();

        /**
         * This also calls createConversationMap, so a cache miss for a peer profile causes one
         * HTTP request per conversation on this background thread. dataList is replaced on the
         * main thread, in onPostExecute, together with its notify.
         */
        @Override
        public String doInBackground(String... strings) {
            try {

                Map<String, String> postParamers = new HashMap<>();
                // Requests only page 1 with up to 100 friends; profiles beyond that are resolved
                // per peer in createConversationMap.
                postParamers.put("page", "1");
                postParamers.put("row", "100");
                ActionResult result = HttpUtil.doPost("userFollow/queryMyFriends.html", postParamers);
                if (result.isSuccess()) {
                    friendList = result.getResultList();
                    for (int i = 0; i < friendList.size(); i++) {
                        Map<String, String> map = friendList.get(i);
                        friendMap.put(map.get("userNo"), map);
                    }
                }


                Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
                Iterator<String> keys = conversationMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    EMConversation conversation = conversationMap.get(key);
                    // Conversations without a last message are skipped, because
                    // createConversationMap reads the last message's sender and body.
                    if (conversation.getLastMessage() == null) continue;
                    convList.add(createConversationMap(conversation));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The returned text is shown as a toast by onPostExecute; only "success" replaces
                // the rows.
                return "操作异常";
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("success")) {
                // The list is replaced only after every row is built, so a failure part-way leaves
                // the previous rows intact.
                dataList.clear();
                dataList.addAll(convList);
                refreshZhiDing();
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            } else {
                showToast(s);
            }
            // The tip is hidden first and shown again only in the empty case, together with the
            // switch to the recommendation adapter.
            headView.findViewById(R.id.txtTuiJianTip).setVisibility(View.GONE);
            if (dataList.size() > 0) {
                listView.setAdapter(adapter);
                headView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setAdapter(tuiJianUserView.getAdapter());
                tuiJianUserView.getAdapter().notifyDataSetChanged();
                headView.findViewById(R.id.txtTuiJianTip).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The peer is the sender of the last message, or the recipient when the current user sent it.
     * nickName defaults to the peer id. The profile comes from friendMap, then from the persisted
     * "msg_friend_" cache, then from a blocking HTTP request whose result is cached, so this
     * method must not run on the main thread on a cache miss.
     */
    private Map<String, String> createConversationMap(EMConversation conversation) {
        EMMessage message = conversation.getLastMessage();

        Map<String, String> map = new HashMap<>();
        String userId = message.getFrom();
        if (userId.equals(EMClient.getInstance().getCurrentUser())) {
            userId = message.getTo();
        }
        map.put("userId", userId);
        map.put("userNo", userId);
        map.put("nickName", userId);

        //优先从缓存中取用户信息
        Map<String, String> friend = friendMap.get(userId);
        if (friend == null || friend.size() <= 0) {
            String json = DataUtil.getString(this, "msg_friend_" + userId);//朋友缓存
            friend = ToolUtil.jsonToMap(json);
        }

        if (friend == null || friend.size() <= 0) {
            Map<String, String> postParamers = new HashMap<>();
            postParamers.put("userNo", userId);
            ActionResult result1 = HttpUtil.doPost("user/queryUserByNo.html?userNo=" + userId, postParamers);
            if (result1.isSuccess()) {
                DataUtil.putString(this, "msg_friend_" + userId,
                        ToolUtil.mapToJson(result1.getMapList()));//朋友缓存
                friend = result1.getMapList();
            }
        }

        // When a profile is found, its nickName replaces the peer-id default even if that field is
        // absent.
        if (friend != null) {
            map.put("nickName", friend.get("nickName"));
            map.put("sex", friend.get("sex"));
            map.put("city", friend.get("city"));
            map.put("headPortrait", friend.get("headPortrait"));
        }
        map.put("lastMsg", getLastMessageText(message));
        map.put("lastMsgTime", ToolUtil.timeToStr(message.getMsgTime()));
        // Stored as a string because every row value is a String.
        map.put("unReadCount", conversation.getUnreadMsgCount() + "");
        return map;
    }

    // 获取消息的文本
    private String getLastMessageText(EMMessage message) {
        String text = "";
        if (message.getBody() instanceof EMTextMessageBody)// 文字消息
        {
            text = ((EMTextMessageBody) message.getBody()).getMessage();
        } else if (message.getBody() instanceof EMImageMessageBody)// 图片消息
        {
            text = "[图片]";
        } else if (message.getBody() instanceof EMVoiceMessageBody)// 语音消息
        {
            text = "[语音]";
        } else if (message.getBody() instanceof EMVideoMessageBody)// 视频消息
        {
            text = "[视频]";
        } else if (message.getBody() instanceof EMFileMessageBody)// 文件消息
        {
            text = "[文件]";
        } else if (message.getBody() instanceof EMLocationMessageBody)// 位置消息
        {
            text = "[位置]";
        } else if (message.getBody() instanceof EMCustomMessageBody)// 自定义消息
        {
            text = "[自定义消息]";
        } else {
            text = "[未知消息]";
        }

        return text;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver and message listener registered in onCreate, so callbacks stop
        // once the activity is gone.
        unregisterReceiver(receiver);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the hosting parent activity, so this screen relies on being
        // embedded in one.
        getParent().onBackPressed();
    }
}
