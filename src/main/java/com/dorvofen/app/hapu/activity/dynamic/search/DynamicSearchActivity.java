/*
 * Runs the dynamic search screen: a search box, the last three searches kept as JSON in local
 * storage, a server-supplied list of popular terms, and a list of recommended communities that can
 * be joined or left in place. The keyboard search action, a history chip and a hot term each end
 * in submit(). submit() moves the query to the front of the history, saves it, redraws the chips
 * and opens DynamicSearchResultActivity with the text. onCreate starts two network requests, and
 * each callback rebuilds its own section independently. Join and quit requests go one at a time
 * through a static flag.
 */
package com.dorvofen.app.hapu.activity.dynamic.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.AutoLinefeedLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicSearchActivity extends BaseActivity {
    AsyncLoader loader;
    AsyncLoader loaderHead;

    /**
     * Storage key for the history; the stored value is a JSON list of maps, each with a labelName
     * entry.
     */
    private String DATA_KEY_HISTORY_LIST = "article.search.history.list";
    /**
     * Most recent search first, cut to three entries by submit(); replaced by the parsed stored
     * list each time initHistory runs.
     */
    List<Map<String, String>> historyList = new ArrayList<>();
    /**
     * Popular terms as split from the server message, before quotes and brackets are stripped.
     */
    List<String> hotList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_search);

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the box holds text.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Keyboard search always triggers a search; enter does only when a key event is present.
                // Other calls with a null event fall through and return false.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                            showToast("请输入搜索内容");
                            return false;
                        }
                        hideInput(txtSearch);
                        submit(null);
                        handled = true;
                    }
                }

                return handled;
            }
        });
        // Opens the soft keyboard on the search box half a second after creation, through a
        // Handler on the main thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtSearch);
            }
        }.sendEmptyMessageDelayed(0, 500);

        initHistory();

        Map<String, String> params = new HashMap<>();

        HttpUtil.doPost("index/popularSearches.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    AutoLinefeedLayout contentHot = (AutoLinefeedLayout) findViewById(R.id.contentHot);
                    contentHot.removeAllViews();

                    // The message is split on commas, and each piece is then stripped of double
                    // quotes and square brackets, so a message like ["cat","dog"] yields the chips
                    // cat and dog. A term that itself contains a comma ends up as two chips.
                    hotList = ToolUtil.arrayToList(actionResult.getMessage().split(","));

                    for (int i = 0; i < hotList.size(); i++) {

                        String text = hotList.get(i);
                        text = text.replaceAll("\"", "").replaceAll("\\[","").replaceAll("]","");

                        View item = getLayoutInflater().inflate(R.layout.dynamic_search_content_info_item, null);
                        // Final copy so the listener can capture it; tapping a hot chip fills the
                        // box and searches at once.
                        final String finalText = text;
                        setTextView(R.id.txtDesc, text, item);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                txtSearch.setText(finalText);
                                hideInput(txtSearch);
                                submit(null);
                            }
                        });

                        contentHot.addView(item);
                    }
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });

        // Requests the first page of ten recommended communities.
        params = new HashMap<>();
        params.put("row", "10");
        params.put("page", "1");

        HttpUtil.doPost("social/pickedSocialList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    initQQList(actionResult.getResultList());
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Rebuilds the community list from scratch, inflating one row per entry. Each row shows the
     * icon, title, member and post counts, one avatar per entry in userList, and up to three post
     * images gathered across all publish entries. It also shows a join or joined button depending
     * on hasJoined.
     */
    private void initQQList(List<Map<String, String>> list) {
        LinearLayout contentQQList = (LinearLayout) findViewById(R.id.contentQQList);

        contentQQList.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            View view01 = getLayoutInflater().inflate(R.layout.dynamic_search_qq_item, null);

            Map<String, String> item = list.get(i);

            view01.findViewById(R.id.txtNum).setVisibility(View.GONE);
            // Only the first three rows get a rank badge, 01 to 03; row 0 is red and rows 1 and 2
            // are blue.
            if (i < 3) {
                view01.findViewById(R.id.txtNum).setVisibility(View.VISIBLE);
                setTextView(R.id.txtNum, "0" + (i + 1), view01);
                view01.findViewById(R.id.txtNum).setBackground(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));

                if (i == 0) {
                    view01.findViewById(R.id.txtNum).setBackground(getResources().getDrawable(R.drawable.btn_jianbian_red_22dp_normal));
                }
            }

            ImageView imgQQHead = (ImageView) view01.findViewById(R.id.imgQQHead);
            loader.displayImage(item.get("socialIco"), imgQQHead);
            setTextView(R.id.txtQQName, item.get("socialTitle"), view01);
            setTextView(R.id.txtUserCount, item.get("totalUser") + "人", view01);
            setTextView(R.id.txtContentCount, item.get("totalPublish") + "篇内容", view01);

            LinearLayout contentUserList = (LinearLayout) view01.findViewById(R.id.contentUserList);
            // All avatar slots are hidden first, and then one is shown per user; the row layout
            // must contain at least as many slots as there are users.
            for (int j = 0; j < contentUserList.getChildCount(); j++) {
                contentUserList.getChildAt(j).setVisibility(View.GONE);
            }

            List<Map<String, String>> userList = ToolUtil.jsonToList(item.get("userList"));

            for (int j = 0; j < userList.size(); j++) {

                ImageView childAt = (ImageView) contentUserList.getChildAt(j);
                childAt.setVisibility(View.VISIBLE);

                Map<String, String> childData = userList.get(j);

                loaderHead.displayImage(childData.get("headPortrait"), childAt);
            }

            LinearLayout contentImage = (LinearLayout) view01.findViewById(R.id.contentImage);
            for (int j = 0; j < contentImage.getChildCount(); j++) {
                contentImage.getChildAt(j).setVisibility(View.GONE);
            }

            List<Map<String, String>> publish = ToolUtil.jsonToList(item.get("publish"));
            List<String> imageList = new ArrayList<>();
            if (publish != null && publish.size() > 0) {
                for (int j = 0; j < publish.size(); j++) {
                    String[] strings = null;

                    // A publish entry whose image string makes splitUrl throw contributes no
                    // images and is otherwise skipped.
                    try {
                        strings = ToolUtil.splitUrl(publish.get(j).get("publishImg"));
                    } catch (Exception e) {
                    }

                    if (strings != null && strings.length > 0)
                        for (String string : strings) {
                            imageList.add(string);
                        }
                }
            }

            // The break comes before the slot is filled, so only indices 0 to 2 are drawn: with
            // five collected images, three appear.
            for (int j = 0; j < imageList.size(); j++) {
                if (j == 3) break;

                ImageView childAt = (ImageView) contentImage.getChildAt(j);
                childAt.setVisibility(View.VISIBLE);
                loader.displayImage(imageList.get(j), childAt);
            }

            // Final copies for the listeners below. Both join buttons toggle the same map and row,
            // and tapping the row opens QQInfoActivity with that map.
            final View view = view01;
            final Map<String, String> map = item;
            refreshJoinView(item, view01);

            view01.findViewById(R.id.btnJoinNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinQQ(map, view);
                }
            });

            view01.findViewById(R.id.btnJoinYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinQQ(map, view);
                }
            });

            view01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QQInfoActivity.start(DynamicSearchActivity.this, map);
                }
            });

            contentQQList.addView(view01);
        }
    }

    /**
     * Leaves exactly one button visible: btnJoinYes when hasJoined is the string "1", and
     * btnJoinNo otherwise, including when the key is missing.
     */
    private void refreshJoinView(Map<String, String> item, View view01) {
        view01.findViewById(R.id.btnJoinYes).setVisibility(View.GONE);
        view01.findViewById(R.id.btnJoinNo).setVisibility(View.GONE);

        if (item.get("hasJoined") != null && item.get("hasJoined").equals("1"))
            view01.findViewById(R.id.btnJoinYes).setVisibility(View.VISIBLE);
        else {
            view01.findViewById(R.id.btnJoinNo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so one flag covers every instance of this screen: while a join or quit request is
     * pending, further taps on any row do nothing until its callback clears the flag.
     */
    static boolean isJoining = false;

    /**
     * Toggles membership: it quits when hasJoined is "1" and joins otherwise. On success the map
     * is updated in place and the row redrawn, so a later tap or a QQInfoActivity launch from the
     * same row sees the new state. The flag is cleared after both success and failure.
     */
    private void joinQQ(final Map<String, String> item, final View view) {
        if (isJoining) return;

        isJoining = true;

        if (item.get("hasJoined") != null && item.get("hasJoined").equals("1")) {

            Map<String, String> params = new HashMap<>();
            params.put("socialId", item.get("socialId"));

            HttpUtil.doPost("social/quitSocial.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        item.put("hasJoined", "0");
                        refreshJoinView(item, view);

                        showToast("退出圈圈成功");
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isJoining = false;
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("socialId", item.get("socialId"));

            HttpUtil.doPost("social/joinSocial.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        item.put("hasJoined", "1");
                        refreshJoinView(item, view);

                        showToast("加入圈圈成功");
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isJoining = false;
                }
            });
        }
    }

    public EditText txtSearch;

    private void initHistory() {
        // Re-reads the stored JSON and replaces historyList with it. When the result is null or
        // empty, the whole history section is hidden and no chips are built.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this, DATA_KEY_HISTORY_LIST));
        AutoLinefeedLayout contentHistory = (AutoLinefeedLayout) findViewById(R.id.contentHistory);
        contentHistory.removeAllViews();

        if (historyList != null && historyList.size() > 0) {
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < historyList.size(); i++) {
            final Map<String, String> map = historyList.get(i);
            // Each history chip fills the box with its stored labelName and runs it through
            // submit() again.
            View view = getLayoutInflater().inflate(R.layout.dynamic_search_content_info_item, null);
            setTextView(R.id.txtDesc, map.get("labelName"), view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtSearch.setText(map.get("labelName"));
                    hideInput(txtSearch);
                    submit(null);
                }
            });
            contentHistory.addView(view);
        }
    }

    public void clearTxt(View view) {
        txtSearch.setText("");
    }

    /**
     * After the user confirms, the stored history is overwritten and the section is rebuilt from
     * storage.
     */
    public void deleteHistory(View view) {
        showDialog("确定删除吗？", new onDialogClick() {
            @Override
            public void onClick() {
                DataUtil.putString(DynamicSearchActivity.this, DATA_KEY_HISTORY_LIST, "");
                initHistory();
            }
        });
    }

    /**
     * Requires non-empty text. An exact match already in the history is removed before the query
     * is inserted at the front, and the list is then cut to three. For example, [b, a, c] with a
     * search for a gives [a, b, c]; [a, b, c] with d gives [d, a, b, c] and then [d, a, b].
     */
    public void submit(View view) {
        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
            showToast("请输入搜索内容");
            return;
        }

        for (int i = 0; i < historyList.size(); i++) {
            Map<String, String> item = historyList.get(i);
            if (item.get("labelName").equals(txtSearch.getText().toString())) {
                historyList.remove(i);
                break;
            }
        }

        historyList.add(0, ToolUtil.createMap("labelName", txtSearch.getText().toString()));

        if (historyList.size() > 3) {
            historyList = historyList.subList(0, 3);
        }
        // A failure while saving or redrawing the history is ignored, so the result screen still
        // opens.
        try {
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
            initHistory();
        } catch (Exception e) {
        }

        // The result screen receives the query as the searchTxt extra.
        Intent intent = new Intent(this, DynamicSearchResultActivity.class);
        intent.putExtra("searchTxt", txtSearch.getText().toString());
        startActivity(intent);
    }

    /**
     * Hides the keyboard before closing when the screen is closed from a view.
     */
    @Override
    public void finish(View view) {
        hideInput(txtSearch);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and closes the screen, and the key event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideInput(txtSearch);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
