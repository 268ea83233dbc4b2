/*
 * Builds a list adapter of recommended users for a host BaseActivity. The constructor sends one
 * request for the first 20 recommendations and creates the adapter, and the reply is appended to
 * tuijianList, which the adapter reads. Each row is drawn by hand in getView: avatar, nickname,
 * city, a sex-tinted age badge, up to four post thumbnails and a follow toggle. The follow buttons
 * call guanzhu, which posts a follow or unfollow request. On success it flips hasFollowed in the
 * row's own map, so the next redraw shows the other button. The host gets the adapter through
 * getAdapter.
 */
package com.dorvofen.app.hapu.activity.main.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuiJianUserView {
    /**
     * Created in initTuiJianList. The constructor's reply callback calls notifyDataSetChanged on
     * it, so it has to be assigned before that reply is handled.
     */
    SimpleAdapter adapterTuiJian;
    /**
     * Backing list shared with the adapter. Rows are appended only by the constructor's callback,
     * and guanzhu edits the maps in place.
     */
    List<Map<String, String>> tuijianList = new ArrayList<>();
    BaseActivity baseActivity;
    /**
     * loader is used for post thumbnails and loaderHead for avatars, each with its own placeholder
     * drawable.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;

    public TuiJianUserView(final BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        // Requests page 1 with 20 rows; nothing in this class asks for later pages.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("row", "20");

        HttpUtil.doPost("userFollow/recommendUser.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                // On a failed reply the list stays empty and nothing is shown to the user.
                if (actionResult.isSuccess()) {
                    tuijianList.addAll(actionResult.getResultList());
                    adapterTuiJian.notifyDataSetChanged();
                }
            }
        });
        // Runs after the request is sent but assigns adapterTuiJian, which onResult dereferences,
        // so the reply must not be handled before this call completes.
        initTuiJianList();
    }

    public Context getContext() {
        return this.baseActivity;
    }


    private void showToast(String msg) {
        baseActivity.showToast(msg);
    }

    private void setTextView(int id, String value, View root) {
        baseActivity.setTextView(id, value, root);
    }

    private void initTuiJianList() {
        // The empty from/to arrays mean SimpleAdapter binds no fields itself: super.getView only
        // inflates or recycles the row layout, and getView below fills every view.
        adapterTuiJian = new SimpleAdapter(getContext(), tuijianList, R.layout.app_guanzhu_view_no_item, new String[]{}, new int[]{}) {

            // Toggles the follow state of one row's user. hasFollowed "1" sends delFollow; any
            // other value, including null, sends addFollow, both keyed by userNo. Only a success
            // reply changes the map and triggers a redraw. A failure shows the server message and
            // keeps the old state, so the same button can be tapped again.
            private void guanzhu(final Map<String, String> data) {
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    Map params = new HashMap();
                    params.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult actionResult) {
                            if (actionResult.isSuccess()) {
                                showToast("已取消关注");
                                data.put("hasFollowed", "0");
                                notifyDataSetChanged();
                            } else {
                                showToast(actionResult.getMessage());
                            }
                        }
                    });

                } else {
                    Map params = new HashMap();
                    params.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult actionResult) {
                            if (actionResult.isSuccess()) {
                                showToast("关注成功");
                                data.put("hasFollowed", "1");
                                notifyDataSetChanged();
                            } else {
                                showToast(actionResult.getMessage());
                            }
                        }
                    });
                }
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView may be a recycled row, so every view below is set explicitly for
                // this position instead of being assumed to be in its default state.
                View row = super.getView(position, convertView, parent);
                final Map data = tuijianList.get(position);
                ImageView img = (ImageView) row.findViewById(R.id.imgHead2);
                loaderHead.displayImage((String) data.get("headPortrait"), img);
                setTextView(R.id.txtNickNameCenter, (String) data.get("nickName"), row);
                setTextView(R.id.txtCityName, (String) data.get("city"), row);
                LinearLayout contentSex = (LinearLayout) row.findViewById(R.id.contentSex);
                // Sex "2" gets the btn_jianbian_fense drawable; any other value, including a
                // missing one, gets the blue one.
                if (data.get("sex") != null && ((String) data.get("sex")).equals("2")) {
                    contentSex.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
                } else {
                    contentSex.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
                }
                // Concatenating with "" turns the getAge result into the text shown.
                setTextView(R.id.txtAge, "" + ToolUtil.getAge((String) data.get("birthday")), row);

                // Both follow buttons are hidden first so a recycled row never shows both; exactly
                // one is then made visible.
                row.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                row.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    row.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    row.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Both buttons call the same guanzhu, which chooses follow or unfollow from the
                // current hasFollowed, not from which button was tapped.
                row.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);

                    }
                });
                row.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);

                    }
                });

                // publishes is a JSON string of the user's posts. Each post's imgUrl is passed
                // through splitUrl, and only the first part is shown.
                List<Map<String, String>> listImg = ToolUtil.jsonToList((String) data.get("publishes"));
                LinearLayout contentImgList = (LinearLayout) row.findViewById(R.id.contentUserImageList);
                // Every thumbnail slot is hidden first, so a recycled row that had four images,
                // now showing a user with one post, keeps only one visible.
                for (int i = 0; i < contentImgList.getChildCount(); i++) {
                    contentImgList.getChildAt(i).setVisibility(View.GONE);
                }
                if (listImg != null && listImg.size() > 0) {
                    for (int i = 0; i < listImg.size(); i++) {
                        // At most four thumbnails are shown: with six posts, i runs 0 to 3 and
                        // breaks at 4, so posts 4 and 5 are not drawn. Post i goes into child slot
                        // i.
                        if (i == 4) {
                            break;
                        }
                        Map<String, String> item = listImg.get(i);
                        ImageView imgItem = (ImageView) contentImgList.getChildAt(i);
                        imgItem.setVisibility(View.VISIBLE);
                        loader.displayImage(ToolUtil.splitUrl(item.get("imgUrl"))[0], imgItem);
                    }
                }
                // Tapping the user block opens that user's page by userNo.
                row.findViewById(R.id.contentUser).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), (String) data.get("userNo"));
                    }
                });

                return row;
            }
        };

    }

    /**
     * Returns the adapter built in the constructor, for the host to attach to its list view.
     */
    public SimpleAdapter getAdapter() {
        return adapterTuiJian;
    }

}
