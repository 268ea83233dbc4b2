/*
 * Shows a one-to-one chat with a single friend through the Hyphenate chat SDK (EMClient): it pages
 * stored messages out of the local conversation, appends messages that are received or sent, and
 * draws text, image, voice and video rows. Two parallel lists back the list view: dataList holds
 * one empty map per row only to give the SimpleAdapter its row count, while messageList holds the
 * EMMessage that each row draws. Both lists must change together on the main thread. DataTask
 * loads older pages, the message listener and the send callbacks append through add and the
 * handler, and taps on rows lead to playVoice and playVideo. onCreate builds the adapter before it
 * starts loading and registers the listener, because both paths end in an adapter refresh;
 * onDestroy removes the listener again.
 */
package com.dorvofen.app.hapu.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.util.video.PreviewVideoActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.easyui.EaseSmileUtils;
import com.dorvofen.app.hapu.view.CustListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页
 */
public class ChatActivity extends ChatBaseActivity {
    /**
     * Result code that is set, with a conversationId extra, whenever messages are marked read, so
     * the activity that started this screen (request code 100) can refresh that conversation's
     * entry.
     */
    public static final int RESULT_CODE_REFRESH_CONVERSATION = 344222112;
    /**
     * Only filled by the profile lookup in onCreate, which runs when the nickname or the portrait
     * was not passed in.
     */
    UserInfo friend;
    String friendId;//聊天好友的id
    String friendNickName;//聊天好友的昵称
    String friendHeadPortrait;//聊天好友的头像
    /**
     * Supplies the avatar for the right-hand rows, which hold the current user's own messages.
     */
    UserInfo userInfo;//当前登录用户信息

    CustListView listView;
    SmartRefreshLayout refreshLayout;
    //分页加载的起始消息id
    String startMsgId = null;
    SimpleAdapter adapter;
    /**
     * One empty map per row. The adapter binds no keys, so these maps carry no data and only their
     * count matters.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Index-aligned with dataList, oldest message first; getView reads the row's message from here
     * by position.
     */
    List<EMMessage> messageList = new ArrayList<>();

    EMConversation conversation;//当前的对话
    EMMessage lastMessage = null;

    /**
     * voiceView, preAnimaition and preNormalId remember the voice row that is playing, so the next
     * tap can stop its animation and put back its idle drawable.
     */
    View voiceView = null;
    MediaPlayer player;
    AnimationDrawable preAnimaition;
    int preNormalId;

    /**
     * Without a nickname or portrait, onCreate fetches the friend's profile before it can fill the
     * title and avatars.
     */
    public static void start(Activity act, String friendId) {
        ChatActivity.start(act, friendId, null, null);
    }

    public static void start(Activity act, String friendId, String friendNickName) {
        ChatActivity.start(act, friendId, friendNickName, null);
    }

    public static void start(Activity act, String friendId, String friendNickName, String friendHeadPortrait) {
        Intent itt = new Intent(act, ChatActivity.class);
        itt.putExtra("userId", friendId);
        itt.putExtra("nickName", friendNickName);
        itt.putExtra("headPortrait", friendHeadPortrait);
        // Started for a result so the caller can receive RESULT_CODE_REFRESH_CONVERSATION once
        // messages are read here.
        act.startActivityForResult(itt, 100);
    }

    /**
     * Every product entry is copied as an extra first; the three puts below then set or overwrite
     * userId, nickName and headPortrait from the product creator's fields.
     */
    public static void startByProduct(Activity act, Map<String, String> productInfo) {
        Intent itt = new Intent(act, ChatActivity.class);
        for (String key : productInfo.keySet()) {
            itt.putExtra(key, productInfo.get(key));
        }
        itt.putExtra("userId", productInfo.get("createUserNo"));
        itt.putExtra("nickName", productInfo.get("createUserName"));
        itt.putExtra("headPortrait", productInfo.get("createUserImg"));
        act.startActivityForResult(itt, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init param
        this.friendId = getIntent().getStringExtra("userId");
        this.friendNickName = getIntent().getStringExtra("nickName");
        this.friendHeadPortrait = getIntent().getStringExtra("headPortrait");
        // If either value is missing, both are replaced from the profile response; on failure the
        // server message is shown and the intent values stay.
        if (ToolUtil.stringIsNull(friendNickName) || ToolUtil.stringIsNull(friendHeadPortrait)) {
            Map<String, String> param = new HashMap<>();
            param.put("userNo", this.friendId);
            HttpUtil.doPost("user/queryUserByNo.html?userNo=" + this.friendId, param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult ar) {
                    if (ar.isSuccess()) {
                        friend = new UserInfo(ar.getMapList());
                        friendNickName = friend.getNickName();
                        friendHeadPortrait = friend.getHeadPortrait();
                        adapter.notifyDataSetChanged();
                        setTextView(R.id.txtTitle, friendNickName);
                    } else {
                        showToast(ar.getMessage());
                    }
                }
            });
        }
        // Shows the passed nickname at once; the profile callback sets the title again when it
        // arrives.
        setTextView(R.id.txtTitle, friendNickName);
        userInfo = getCurrentUserInfo();
        //init listview
        conversation = EMClient.getInstance().chatManager().getConversation(this.friendId);
        listView = (CustListView) findViewById(R.id.listView);
        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Each pull-down loads the next older page, which goes in front of the rows already shown.
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMessageList();
            }
        });
        // The empty from/to arrays make SimpleAdapter only inflate chat_list_render; the getView
        // override below does all the binding.
        adapter = new SimpleAdapter(this, dataList, R.layout.chat_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView can hand back a recycled row, so every optional part is hidden
                // first. Without this reset, a reused row would keep the last message's image,
                // voice bubble or unread dot.
                View itemRenderView = super.getView(position, convertView, parent);
                TextView txtMsgLeft = (TextView) itemRenderView.findViewById(R.id.txtMsgLeft);
                TextView txtMsgRight = (TextView) itemRenderView.findViewById(R.id.txtMsgRight);
                ImageView imgLeft = (ImageView) itemRenderView.findViewById(R.id.imgLeft);
                ImageView imgRight = (ImageView) itemRenderView.findViewById(R.id.imgRight);
                ImageView imgVideoLeft = (ImageView) itemRenderView.findViewById(R.id.imgVideoLeft);
                ImageView imgVideoRight = (ImageView) itemRenderView.findViewById(R.id.imgVideoRight);
                ImageView imgHeadLeft = (ImageView) itemRenderView.findViewById(R.id.imgHeadLeft);
                ImageView imgHeadRight = (ImageView) itemRenderView.findViewById(R.id.imgHeadRight);
                itemRenderView.findViewById(R.id.contentLeft).setVisibility(View.GONE);
                itemRenderView.findViewById(R.id.contentRight).setVisibility(View.GONE);
                imgLeft.setVisibility(View.GONE);
                imgRight.setVisibility(View.GONE);
                imgVideoLeft.setVisibility(View.GONE);
                imgVideoRight.setVisibility(View.GONE);
                itemRenderView.findViewById(R.id.contentVoiceLeft).setVisibility(View.GONE);
                itemRenderView.findViewById(R.id.contentVoiceRight).setVisibility(View.GONE);
                txtMsgLeft.setVisibility(View.GONE);
                txtMsgRight.setVisibility(View.GONE);
                itemRenderView.findViewById(R.id.circleUnReadLeft).setVisibility(View.GONE);
                itemRenderView.findViewById(R.id.circleUnReadRight).setVisibility(View.GONE);
                // Messages from the logged-in user are drawn on the right and all others on the
                // left; visible() applies the same test to each pair of content views.
                EMMessage message = messageList.get(position);
                if (message.getFrom().equals(EMClient.getInstance().getCurrentUser())) {
                    itemRenderView.findViewById(R.id.contentRight).setVisibility(View.VISIBLE);
                } else {
                    itemRenderView.findViewById(R.id.contentLeft).setVisibility(View.VISIBLE);
                }
                // Both avatars are loaded on every row; only the one inside the visible side's
                // container is seen.
                loader.displayImage(friendHeadPortrait, imgHeadLeft);
                loader.displayImage(userInfo.getHeadPortrait(), imgHeadRight);
                EMMessageBody body = message.getBody();
                // Any body type outside these four leaves every inner content view hidden.
                if (body instanceof EMTextMessageBody) { //文本
                    visible(message, txtMsgLeft, txtMsgRight);
                    EMTextMessageBody textBody = (EMTextMessageBody) body;
                    // The same converted text goes to both sides, so switching sides needs no
                    // extra work.
                    txtMsgLeft.setText(EaseSmileUtils.getSmiledText(ChatActivity.this, textBody.getMessage()));
                    txtMsgRight.setText(EaseSmileUtils.getSmiledText(ChatActivity.this, textBody.getMessage()));
                } else if (body instanceof EMImageMessageBody) { //图片
                    visible(message, imgLeft, imgRight);
                    EMImageMessageBody eMImageMessageBody = (EMImageMessageBody) body;
                    // A non-empty thumbnail URL is loaded over the network; otherwise the image is
                    // read from the local file path.
                    if (ToolUtil.stringNotNull(eMImageMessageBody.getThumbnailUrl())) {
                        loader.displayImage(eMImageMessageBody.getThumbnailUrl(), imgLeft);
                        loader.displayImage(eMImageMessageBody.getThumbnailUrl(), imgRight);
                    } else {
                        loader.displayImageWithFile(eMImageMessageBody.getLocalUrl(), imgLeft);
                        loader.displayImageWithFile(eMImageMessageBody.getLocalUrl(), imgRight);
                    }
                } else if (body instanceof EMVoiceMessageBody) { //语音
                    visible(message, itemRenderView.findViewById(R.id.contentVoiceLeft), itemRenderView.findViewById(R.id.contentVoiceRight));
                    EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) body;
                    // The length gets a trailing double quote as a seconds mark, e.g. a length of
                    // 5 is shown as 5".
                    setTextView(R.id.txtVoiceLenLeft, voiceBody.getLength() + "\"", itemRenderView);
                    setTextView(R.id.txtVoiceLenRight, voiceBody.getLength() + "\"", itemRenderView);
                    // Listeners are set again on every bind so that they capture this position's
                    // message. Each side passes its own pair of drawables: the third argument is
                    // set as the background and run as an animation, and the fourth is put back
                    // when playback ends.
                    itemRenderView.findViewById(R.id.contentVoiceLeft).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(message, v.findViewById(R.id.viewVoiceLeft), R.drawable.ease_chatfrom_voice, R.drawable.ease_chatfrom_voice_playing);
                        }
                    });
                    itemRenderView.findViewById(R.id.contentVoiceRight).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(message, v.findViewById(R.id.viewVoiceRight), R.drawable.ease_chatto_voice, R.drawable.ease_chatto_voice_playing);
                        }
                    });
                    // Voice rows keep their unread flag until played, so the dot stays until
                    // playVoice clears the flag and refreshes the list.
                    if (message.isUnread()) {
                        itemRenderView.findViewById(R.id.circleUnReadRight).setVisibility(View.VISIBLE);
                        itemRenderView.findViewById(R.id.circleUnReadLeft).setVisibility(View.VISIBLE);
                    }
                } else if (body instanceof EMVideoMessageBody) { //视频
                    EMVideoMessageBody videoBody = (EMVideoMessageBody) body;
                    visible(message, imgVideoLeft, imgVideoRight);
                    // 加载聊天列表的视频first frame
                    if (ToolUtil.stringNotNull(videoBody.getThumbnailUrl())) {
                        loader.displayImage(videoBody.getThumbnailUrl(), imgVideoLeft);
                        loader.displayImage(videoBody.getThumbnailUrl(), imgVideoRight);
                    } else {
                        loader.displayImageWithFile(videoBody.getLocalThumb(), imgVideoLeft);
                        loader.displayImageWithFile(videoBody.getLocalThumb(), imgVideoRight);
                    }
                    // Either thumbnail starts the same playVideo path for the row's message.
                    imgVideoLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(message);
                        }
                    });
                    imgVideoRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(message);
                        }
                    });
                }
                // The left avatar always belongs to the other party, so the sender id opens that
                // user's page.
                imgHeadLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看对方信息
                        UserPageActivity.start(ChatActivity.this, message.getFrom());
                    }
                });
                imgHeadRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return itemRenderView;
            }

            // Shows exactly one of the pair: the right view for the current user's messages, the
            // left view for everyone else's.
            private void visible(EMMessage message, View viewLeft, View viewRight) {
                if (message.getFrom().equals(EMClient.getInstance().getCurrentUser())) {
                    viewLeft.setVisibility(View.GONE);
                    viewRight.setVisibility(View.VISIBLE);
                } else {
                    viewLeft.setVisibility(View.VISIBLE);
                    viewRight.setVisibility(View.GONE);
                }
            }
        };

        // The adapter must be in place before the first load and before the listener starts
        // delivering, since both call notifyDataSetChanged.
        listView.setAdapter(adapter);
        loadMessageList();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    //video
    private void playVideo(EMMessage message) {
        // A video whose file is already on disk is previewed at once; otherwise the attachment is
        // downloaded first.
        final EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
        File file = new File(videoBody.getLocalUrl());
        if (file.exists()) {
            previewVideo(message);
            return;
        }
        showWaitTranslate("正在获取视频资源...");
        // The callback is attached before downloadAttachment so that the result of this download
        // reaches it. It fires on an SDK thread, so the dialog and the preview are moved onto the
        // UI thread.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWait();
                        previewVideo(message);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWait();
                        ChatActivity.this.showToast(error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    /**
     * Prefers the local path when one is set and falls back to the remote URL; serverPath always
     * carries the remote URL, and the duration comes from the message body.
     */
    private void previewVideo(EMMessage message) {
        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
        Intent videoIntent = new Intent(this, PreviewVideoActivity.class);
        if (ToolUtil.stringNotNull(videoBody.getLocalUrl())) {
            videoIntent.putExtra("path", videoBody.getLocalUrl());
        } else {
            videoIntent.putExtra("path", videoBody.getRemoteUrl());
        }
        videoIntent.putExtra("serverPath", videoBody.getRemoteUrl());
        videoIntent.putExtra("duration", videoBody.getDuration());
        videoIntent.putExtra("isPreview", true);
        startActivity(videoIntent);
    }

    //play voice
    private void playVoice(EMMessage message, View _view, int animaId, int normalImgId) {
        // Only one clip plays at a time: a clip still running is stopped before the new player is
        // built.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // The row that played before gets its animation stopped and its idle drawable back, using
        // the id saved from its own tap.
        if (voiceView != null) {
            if (preAnimaition != null) {
                preAnimaition.stop();
            }
            voiceView.setBackground(getResources().getDrawable(preNormalId));
        }
        // Saved before anything can fail, so the next tap can reset this row even if this playback
        // throws.
        this.preNormalId = normalImgId;
        this.voiceView = _view;
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        try {
            _view.setBackground(getResources().getDrawable(animaId));
            // The cast needs animaId to name an AnimationDrawable; any other drawable throws here,
            // and the catch shows the failure toast.
            this.preAnimaition = (AnimationDrawable) _view.getBackground();
            this.player = new MediaPlayer();
            // Natural end of playback: stops the animation and restores this row's idle drawable.
            this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    preAnimaition.stop();
                    _view.setBackground(getResources().getDrawable(normalImgId));
                }
            });
            // Audio streams from the remote URL. It is prepared off the UI thread, and playing
            // starts once the stream is ready, unless another clip was tapped meanwhile.
            this.player.setDataSource(voiceBody.getRemoteUrl());
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A player replaced by a later tap is ignored here, so its audio and the
                    // shared animation do not start for the old row.
                    if (mp == player) {
                        mp.start();
                        preAnimaition.start();
                    }
                }
            });
            this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showToast("播放失败");
                    // Returning false lets MediaPlayer go on to call the completion listener,
                    // which stops the animation and restores the row.
                    return false;
                }
            });
            // Preparation is asynchronous, so this method returns right away and playback starts
            // in onPrepared.
            this.player.prepareAsync();
            // Marked read on the tap itself, not when playback succeeds: both the message and the
            // stored conversation are updated, the caller is told to refresh, and the list redraws
            // without the unread dot.
            message.setUnread(false);
            conversation.markMessageAsRead(message.getMsgId());
            Intent itt = new Intent();
            itt.putExtra("conversationId", friendId);
            setResult(RESULT_CODE_REFRESH_CONVERSATION, itt);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("播放失败");
        }
    }

    /**
     * Sends whatever is in txtMsg as a text message.
     */
    public void send(View v) {
        send(TYPE_TEXT, txtMsg.getText().toString());
    }

    @Override
    protected void send(final int type, final String content) {
        // The overloads fill in defaults: a voice length of 0 here and an empty video thumbnail
        // path one level down.
        send(type, content, 0);
    }

    @Override
    protected void send(final int type, final String content, final int voiceLen) {
        send(type, content, "", voiceLen);
    }

    @Override
    protected void send(final int type, final String content, final String videoThumb, final int voiceLen) {
        // The message is built and sent on a new thread, while the input is cleared and the bottom
        // panel hidden right away, without waiting for the result.
        new Thread() {
            @Override
            public void run() {
                // The message is built in a local: the receive listener writes the shared
                // lastMessage field. For a type value other than these four it stays null.
                EMMessage message = null;
                if (type == TYPE_TEXT) { //文本
                    message = EMMessage.createTxtSendMessage(content, friendId);
                } else if (type == TYPE_IMAGE) { //图片
                    // The content string is a local file path; false asks the SDK not to send the
                    // full-size original image.
                    message = EMMessage.createImageSendMessage(Uri.fromFile(new File(content)), false, friendId);
                } else if (type == TYPE_VOICE) { //语音
                    message = EMMessage.createVoiceSendMessage(Uri.fromFile(new File(content)), voiceLen, friendId);
                } else if (type == TYPE_VIDEO) { //视频
                    message = EMMessage.createVideoSendMessage(Uri.fromFile(new File(content)),
                            Uri.fromFile(new File(videoThumb)), voiceLen, friendId);
                }
                // The sent message is added to the list only after the server reports success, so
                // a failed send never shows up in the list and only shows a toast. This callback
                // runs off the UI thread, so the row is added through the handler.
                final EMMessage sent = message;
                sent.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // add hands the list change to the main-thread handler. The broadcast then
                        // lets other screens refresh this conversation.
                        add(Collections.singletonList(sent));
                        Intent itt = new Intent("refresh.conversation");
                        itt.putExtra("conversationId", friendId);
                        sendBroadcast(itt);
                    }

                    @Override
                    public void onError(int i, final String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(s);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
                // Sending is asynchronous; the callback above reports the outcome.
                EMClient.getInstance().chatManager().sendMessage(sent);
            }
        }.start();
        txtMsg.setText("");
        hideBottom();
    }

    /**
     * Built during field setup on the main thread, so it runs on the main looper. It ignores the
     * Message it gets: it refreshes the list and scrolls to the last row.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
            listView.setSelection(dataList.size() - 1);
        }
    };

    /**
     * Appends messages from any thread: both lists change on the main thread, together with the
     * refresh, so the list never draws rows that it was not told of.
     */
    private void add(final List<EMMessage> messages) {
        // Posting keeps every list change on the main thread whatever thread add is called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // One empty map per new message keeps the two lists the same length, e.g. three
                // received messages add three maps and three list entries.
                for (int i = 0; i < messages.size(); i++) {
                    dataList.add(new HashMap<String, String>());
                }
                messageList.addAll(messages);
                // Tracks the newest message that was appended.
                lastMessage = messageList.get(messageList.size() - 1);
                // Called directly instead of being sent, so the refresh runs in the same posted
                // step as the list change.
                handler.handleMessage(null);
            }
        });
    }

    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            // only this conversation's messages belong here
            List<EMMessage> messages = new ArrayList<>();
            for (EMMessage message : received) {
                // Keeps only messages whose sender is this friend; messages from every other chat
                // are left out of this screen.
                if (friendId.equals(message.getFrom())) messages.add(message);
            }
            if (messages.isEmpty()) return;
            add(messages);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageRead(List<EMMessage> list) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };

    /**
     * Starts a background page load; the rows are added in DataTask.onPostExecute.
     */
    private void loadMessageList() {
        DataTask task = new DataTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the SDK from delivering messages into this finished activity.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        // The player is only stopped and cleared when it is still playing at this point.
        if (player != null && player.isPlaying()) {
            player.stop();
            player = null;
        }
    }

    /**
     * Loads one page of stored messages off the main thread and hands it to onPostExecute through
     * the older field.
     */
    class DataTask extends AsyncTask {
        List<EMMessage> older = new ArrayList<>();

        @Override
        public String doInBackground(String[] strings) {
            if (conversation == null) {
                // This error string is not "no_data", so no rows are added and pulling to refresh
                // stays enabled.
                return "获取聊天记录失败";
            }
            // Only later pages wait 500 ms; the first load, with startMsgId still null, runs at
            // once. An interrupt just ends the wait.
            if (startMsgId != null) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            // With a null start id this loads the newest 20 stored messages; otherwise it loads up
            // to 20 messages older than startMsgId.
            List<EMMessage> tempList = conversation.loadMoreMsgFromDB(startMsgId, 20);
            if (tempList != null && tempList.size() > 0) {
                List<EMMessage> sucList = new ArrayList<>();
                for (EMMessage msg : tempList) {
                    // Only successfully sent or received messages are kept, so a page can have
                    // fewer rows, e.g. 20 loaded with 2 failed yields 18.
                    if (msg.status() == EMMessage.Status.SUCCESS) {
                        sucList.add(msg);
                    }
                }
                for (EMMessage msg : sucList) {
                    // Voice messages keep their unread flag so the unread dot still shows until
                    // the clip is played, and playVoice clears it then. This loop clears the
                    // per-message flag for the other types.
                    if (msg.isUnread() && !(msg.getBody() instanceof EMVoiceMessageBody)) {
                        msg.setUnread(false);
                        conversation.markMessageAsRead(msg.getMsgId());
                    }
                }
                // Handed over by field, because only the status string is returned to
                // onPostExecute.
                older = sucList;
                Intent itt = new Intent();
                itt.putExtra("conversationId", friendId);
                setResult(RESULT_CODE_REFRESH_CONVERSATION, itt);
                return "success";
            }
            // An empty page returns no_data, which disables any further pulls.
            return "no_data";
        }

        @Override
        protected void onPostExecute(String s) {
            // Older messages go to the front of messageList, while dataList only grows at its
            // end. The two lists must stay the same length, because getView indexes
            // messageList by the adapter position that dataList yields. Both change here, on the
            // main thread, together with the notify below.
            messageList.addAll(0, older);
            for (int i = 0; i < older.size(); i++) {
                Map<String, String> map = new HashMap<>();
                dataList.add(map);
            }
            // Once every stored message is on screen, pulling is disabled. For 45 messages, all
            // successful, the pages add 20, 20 and 5 rows, and after the third load 45 equals 45.
            if (conversation != null && conversation.getAllMsgCount() == dataList.size()) {
                s = "no_data";
            }
            if (s.equals("no_data")) {
                refreshLayout.setEnableRefresh(false);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            // startMsgId follows the oldest loaded message, so each pull asks for the page before
            // it; after the first load the list jumps to the newest row.
            if (messageList.size() > 0) {
                // Only the first load scrolls to the newest row; later pages keep the current
                // position.
                if (startMsgId == null) listView.setSelection(messageList.size() - 1);
                startMsgId = messageList.get(0).getMsgId();
            }
        }
    }
}
