/*
 * Bottom sheet for reporting content, built around a content id and a report type given at
 * construction. show inflates the sheet, attaches the same click handler to every child of the
 * contentButton row, and hands the sheet to the activity. A tap closes the sheet, posts the type,
 * the id and the tapped option's label as the reason in JSON, then toasts success or the server's
 * message.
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

public class JuBaoBottomView {
    BaseActivity baseActivity;

    String contentId;

    String tipOffType;

    public JuBaoBottomView(BaseActivity baseActivity, String contentId, String tipOffType) {
        this.baseActivity = baseActivity;
        this.contentId = contentId;
        this.tipOffType = tipOffType;
    }

    public void show() {
        View v = LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_jubao_bottom_view, null);
        LinearLayout tindButton = (LinearLayout) v.findViewById(R.id.contentButton);
        // Every child counts as a report option. Each must be a ViewGroup whose first child is a
        // TextView, or the click handler throws ClassCastException.
        for (int i = 0; i < tindButton.getChildCount(); i++) {
            View child = tindButton.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baseActivity.hidePop();

                    Map<String, String> map = new HashMap<>();
                    map.put("tipOffType", tipOffType);
                    map.put("tipOffContentId", contentId);

                    TextView txt = (TextView) ((ViewGroup) view).getChildAt(0);
                    // The reason sent is the option's visible label text, so changing the wording
                    // in the layout changes what the server receives.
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
            });
        }
        baseActivity.showBottomView(v);
    }


}
