/*
 * Lets the signed-in user choose a profile-page background, either from a server-supplied list of
 * default images or from a cropped photo of their own. onCreate builds a header preview with the
 * nickname, avatar and current background above a list of defaults fetched from the server.
 * Tapping a row, or finishing an upload in selectImage, both lead to setSelect. setSelect updates
 * the preview and the highlighted row through the shared selectMap. updateData then posts the URL
 * and, on success, stores it on the cached user and sets RESULT_CODE_SET_OK for the caller.
 */
package com.dorvofen.app.hapu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.imageloader.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑个人主页背景
 **/
public class UserEditBackgroundActivity extends BaseActivity {

    ListView listView;

    /**
     * Rows from the default-background response, where each map's "imgUrl" entry is the only key
     * read. It is cleared and refilled on each successful fetch, and the adapter holds this same
     * list object, so it must never be replaced.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    SimpleAdapter adapter;

    AsyncLoader loader;
    AsyncLoader loadHead;

    View headView;

    UserInfo user;

    ImageView imgBackground;
    ImageView imgHead;

    /**
     * Two thirds of the screen width, truncated by integer division: 1080 px gives 1080 / 3 * 2 =
     * 720, and 1000 px gives 333 * 2 = 666. Rows and the header preview both use it, so they keep
     * the same shape.
     */
    int height = 0;

    public static final int RESULT_CODE_SET_OK = 78367337;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_background);

        height = ToolUtil.getScreentWidth(this) / 3 * 2;
        user = getCurrentUserInfo();
        loader = new AsyncLoader(this);

        loadHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        headView = getLayoutInflater().inflate(R.layout.user_info_edit_background_head_view, null);

        listView = (ListView) findViewById(R.id.listView);
        // No from/to bindings are given, so SimpleAdapter fills nothing itself, and getView below
        // binds the image and the selection mark by hand.
        adapter = new SimpleAdapter(this, dataList, R.layout.user_info_edit_background_item, new String[]{},
                new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
                final Map<String, String> data = dataList.get(position);
                item.getLayoutParams().height = height;
                // Rows are recycled, so the selection mark is hidden first and shown again only
                // for the row whose URL matches selectMap. Without this reset, an old mark would
                // linger on reused views.
                item.findViewById(R.id.contentSelect).setVisibility(View.GONE);

                loader.displayImage(data.get("imgUrl"), imgIcon);

                // Rows match by URL string, so an uploaded image whose URL is not in the list
                // marks no row.
                if (null != selectMap && selectMap.get("imgUrl").equals(data.get("imgUrl"))) {
                    item.findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelect(data);
                    }
                });
                return item;
            }
        };

        setTextView(R.id.txtNickName, user.getNickName(), headView);
        imgBackground = (ImageView) headView.findViewById(R.id.imgBackground);
        headView.findViewById(R.id.contentHead).getLayoutParams().height = height;

        imgHead = (ImageView) headView.findViewById(R.id.imgHead);
        // With a saved background, it is previewed and preselected. Otherwise selectMap stays null
        // and no row is marked.
        if (ToolUtil.stringNotNull(user.getBackground())) {
            loader.displayImage(user.getBackground(), imgBackground);
            selectMap = ToolUtil.createMap("imgUrl", user.getBackground());
        }
        loadHead.displayImage(user.getHeadPortrait(), imgHead);

        // The header is added before setAdapter, which older Android releases require for ListView
        // headers.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);

        HttpUtil.doPost("userBackground/defaultBackgroundList.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    dataList.clear();
                    dataList.addAll(result.getResultList());
                    adapter.notifyDataSetChanged();

                    // With no saved background, the first default is only previewed. selectMap is
                    // not set and nothing is saved until a row is tapped.
                    if (ToolUtil.stringIsNull(user.getBackground()) && !dataList.isEmpty()) {
                        loader.displayImage(dataList.get(0).get("imgUrl"), imgBackground);
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * The chosen row, compared by its "imgUrl". It stays null until the user has a background or
     * picks one.
     */
    Map<String, String> selectMap;

    /**
     * The preview and row highlight change at once, before the server answers. A failed save only
     * shows a toast and leaves them showing the new choice.
     */
    private void setSelect(Map<String, String> data) {
        selectMap = data;
        loader.displayImage(data.get("imgUrl"), imgBackground);
        adapter.notifyDataSetChanged();

        updateData(data.get("imgUrl"));
    }

    /**
     * Sends only the image URL. On success the cached user is re-read and updated, and
     * RESULT_CODE_SET_OK is set so the caller can refresh. On failure only the server message is
     * shown.
     */
    public void updateData(final String imgUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("imgUrl", imgUrl);
        HttpUtil.doPost("userBackground/modifyUserBackground.html", ToolUtil.mapToJson(map),
                new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            showToast("设置背景成功");
                            UserInfo currentUserInfo = getCurrentUserInfo();
                            currentUserInfo.setBackground(imgUrl);
                            updateCurrentUserInfo(currentUserInfo);
                            setResult(RESULT_CODE_SET_OK);
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }

    public void selectImage(View view) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // The crop frame and output are full screen width by the same two-thirds height as the
        // preview, for example 1080 x 720 on a 1080 px screen.
        int height = ToolUtil.getScreentWidth(this) / 3 * 2;
        imagePicker.setFocusHeight(height);
        imagePicker.setFocusWidth(ToolUtil.getScreentWidth(this));
        imagePicker.setOutPutY(height);
        imagePicker.setOutPutX(ToolUtil.getScreentWidth(this));

        // Asks for one image, cropped, with no preselected images.
        selectImagePicker(1, true, null, new OnImageSelectListener() {
            @Override
            public void onSelectPicker(List<ImageItem> images) {
                Map<String, Object> map = new HashMap<>();
                // Only the first item is used, which matches the single-image limit requested
                // above.
                map.put("file", new File(images.get(0).path));

                HttpUtil.doPostFile(OssFolderEnum.HOMEPAGE_BACKGROUND.getFilePath(),
                        map, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    // The upload's returned "url" becomes a one-entry selection
                                    // map and goes through setSelect, so it is previewed and saved
                                    // like a tapped default.
                                    setSelect(ToolUtil.createMap("imgUrl", result.getMapList().get("url")));
                                } else {
                                    showToast(result.getMessage());
                                }
                            }
                        });
            }
        });
    }

    ArrayList<ImageItem> images = new ArrayList<>();

    /**
     * Configures the shared ImagePicker instance, so these settings and the crop sizes set in
     * selectImage stay on it for later users. Multi-select is on only when selectLimit exceeds 1,
     * and selectList is passed as the preselected images.
     */
    public void selectImagePicker(int selectLimit, boolean crop, ArrayList<ImageItem> selectList, OnImageSelectListener onImageSelectListener) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(selectLimit > 1);
        imagePicker.setCrop(crop);
        imagePicker.setShowCamera(true);
        imagePicker.setImageLoader(new GlideImageLoader());

        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("IMAGES", selectList);
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only result code 1004 with non-null data counts as a completed pick. Any other
                // code calls nothing.
                boolean hasSend = resultCode == 1004 && data != null;
                if (hasSend) {
                    ArrayList<ImageItem> selected = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (null != onImageSelectListener) {
                        onImageSelectListener.onSelectPicker(selected);
                    }
                }
            }
        });
    }
}
