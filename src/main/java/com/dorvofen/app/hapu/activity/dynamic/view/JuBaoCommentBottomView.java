/*
 * Report sheet for comments, whose report type is an int. show works like the content report
 * sheet: every child of contentButton becomes an option. A tap closes the sheet, posts the content
 * id, the type as a string and the tapped option's label as JSON to the same endpoint, then toasts
 * the result.
 */
package com.dorvofen.app.hapu.activity.dynamic.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

// 评论举报
public class JuBaoCommentBottomView {
    BaseActivity baseActivity;

    String contentId;

    /**
     * These values are what gets sent as tipOffType: TYPE_CONTENT goes out as "1" and TYPE_PRODUCT
     * as "2".
     */
    public static int TYPE_CONTENT = 1;
    public static int TYPE_PRODUCT = 2;
    /**
     * Compared against TYPE_CONTENT on each tap; any value other than TYPE_CONTENT takes the
     * second branch.
     */
    private int type;

    public JuBaoCommentBottomView(BaseActivity baseActivity, String contentId, int type) {
        this.baseActivity = baseActivity;
        this.contentId = contentId;
        this.type = type;
    }

    public void show() {
        View v = LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_jubao_comment_bottom_view, null);
        LinearLayout tindButton = (LinearLayout) v.findViewById(R.id.contentButton);
        // Each child must be a ViewGroup whose first child is a TextView holding the reason text.
        for (int i = 0; i < tindButton.getChildCount(); i++) {
            View child = tindButton.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baseActivity.hidePop();

                    if (type == TYPE_CONTENT) {
                        Map<String, String> map = new HashMap<>();
                        map.put("tipOffContentId", contentId);
                        // Concatenating with an empty string turns the int into its decimal text,
                        // so 1 becomes "1".
                        map.put("tipOffType", "" + type);

                        TextView txt = (TextView) ((ViewGroup) view).getChildAt(0);
                        map.put("reason", txt.getText().toString());


                        HttpUtil.doPost("tipOff/createTipOff.html", ToolUtil.mapToJson(map),
                                new OnHttpResultListener() {
                                    @Override
                                    public void onResult(ActionResult res) {
                                        if (res.isSuccess()) {
                                            baseActivity.showToast("举报成功");
                                        } else {
                                            baseActivity.showToast(res.getMessage());
                                        }
                                    }
                                });
                    } else {
                        // This branch is reached for TYPE_PRODUCT and for any other type value;
                        // the request carries that type's own number.
                        Map<String, String> map = new HashMap<>();
                        map.put("tipOffContentId", contentId);
                        map.put("tipOffType", "" + type);

                        TextView txt = (TextView) ((ViewGroup) view).getChildAt(0);
                        map.put("reason", txt.getText().toString());


                        HttpUtil.doPost("tipOff/createTipOff.html", ToolUtil.mapToJson(map),
                                new OnHttpResultListener() {
                                    @Override
                                    public void onResult(ActionResult res) {
                                        if (res.isSuccess()) {
                                            baseActivity.showToast("举报成功");
                                        } else {
                                            baseActivity.showToast(res.getMessage());
                                        }
                                    }
                                });
                    }
                }
            });
        }
        baseActivity.showBottomView(v);
    }


}
