/*
 * Shows a social group's details from the map passed in the intent: its icon, title, member and
 * post counts, and description. It can also show the owner's card, read from a JSON string stored
 * under "socialUser". Click handlers open the owner's page or the settings, description and merge
 * screens, each with request code 100. The settings and description screens get the same data map.
 */
package com.dorvofen.app.hapu.activity.qq.mater;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.List;
import java.util.Map;

public class QQMasterDetailActivity extends BaseActivity {

    Map<String, String> data, socialUser;
    AsyncLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_master_detail2);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        data = getIntentData();
        try {
            // The owner data arrives as a JSON list and only its first element is used. If parsing
            // fails or the list is empty, the error is swallowed and socialUser stays null.
            List<Map<String, String>> list = ToolUtil.jsonToList(data.get("socialUser"));
            socialUser = list.get(0);
        } catch (Exception e) {

        }
        initView();
    }

    private void initView() {
        ImageView imgQQHead = findViewById(R.id.imgQQHead);
        ImageView imgQQHead2 = findViewById(R.id.imgQQHead2);
        // The same icon URL is loaded into both image views.
        loader.displayImage(data.get("socialIco"), imgQQHead2);
        loader.displayImage(data.get("socialIco"), imgQQHead);
        setTextView(R.id.txtQQName, data.get("socialTitle"));
        // The counts are joined to their labels as strings, so a missing key would show as
        // "null人加入".
        setTextView(R.id.txtUserCount, data.get("totalUser") + "人加入");
        setTextView(R.id.txtDynamicCount, data.get("totalPublish") + "篇内容");
        setTextView(R.id.txtDesc, data.get("socialDesc"));
        // The owner card is hidden first and shown only when a non-empty owner map was parsed.
        findViewById(R.id.contentSocialUser).setVisibility(View.GONE);
        if (socialUser != null && socialUser.size() > 0) {
            findViewById(R.id.contentSocialUser).setVisibility(View.VISIBLE);
            ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
            setTextView(R.id.txtNickName, socialUser.get("userName"));
            loader.displayImage(socialUser.get("userImg"), imgHead);
        }
    }

    public void toUserPage(View view) {
        // If there is no owner data, the tap does nothing, which avoids a NullPointerException.
        if (socialUser == null) return;
        UserPageActivity.start(this, socialUser.get("userNo"));
    }

    public void toMoreSetting(View view) {
        startActivityForResult(putIntent(new Intent(this, QQMasterMoreSettingActivity.class), data),
                100);
    }

    public void toUpdateDesc(View view) {
        startActivityForResult(
                putIntent(new Intent(this, QQMasterUpdateDescActivity.class), data), 100);
    }

    /**
     * Unlike the two handlers above, the merge list is opened without the group data.
     */
    public void toRongHe(View view) {
        startActivityForResult(new Intent(this, QQMasterRongHeListActivity.class),
                100);
    }
}
