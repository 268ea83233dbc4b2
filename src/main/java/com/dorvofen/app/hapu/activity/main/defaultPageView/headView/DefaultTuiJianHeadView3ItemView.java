/*
 * Renders one pager page for a recommended item from its data map, with the first URL of
 * publishImg as the image and publishContent as the text. Tapping the content area opens a detail
 * screen picked by publishKind, with the map passed along through BaseActivity.putIntent. setData
 * must run before onCreate, which reads the map.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.headView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;

import java.util.Map;

public class DefaultTuiJianHeadView3ItemView extends BaseView {


    BaseActivity baseActivity;

    public DefaultTuiJianHeadView3ItemView(Context context) {
        super(context);
        // The cast means the view may only be created with a BaseActivity as context; that
        // activity is used later to build detail intents.
        baseActivity = (BaseActivity) context;
    }


    AsyncLoader loader;
    Map<String, String> data;
    ImageView imgImage;
    TextView txtDesc;

    /**
     * Returns this so it can be chained after the constructor when the page list is built.
     */
    public DefaultTuiJianHeadView3ItemView setData(Map<String, String> data) {
        this.data = data;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_tuijian_head_view3_page_item, this);
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        imgImage = findViewById(R.id.imgImage);
        txtDesc = findViewById(R.id.txtDesc);

        // Like the nav thumbnail, the page shows only the first part of publishImg.
        String imgUrl = ToolUtil.splitUrl(data.get("publishImg"))[0];
        loader.displayImage(imgUrl, imgImage);

        txtDesc.setText(data.get("publishContent"));

        // Clicks are taken on the content view rather than on the whole page.
        findViewById(R.id.content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(data);
            }
        });
    }

    private void toDetail(Map<String, String> data) {
        // Kinds 1 and 2 both open ContentInfoActivity, 4 opens NewsInfoActivity and 3 opens
        // ShortVideoActivity2; any other value does nothing. publishKind must be present in the
        // map, since equals is called on it.
        String publishKind = data.get("publishKind");
        if (publishKind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("3")) {
            //短视频
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            startActivity(baseActivity.putIntent(intent, data));
        }
    }
}
