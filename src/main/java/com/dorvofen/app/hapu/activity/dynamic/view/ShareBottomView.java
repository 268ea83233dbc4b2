/*
 * Builds a share sheet whose buttons report a share target to an optional OnShareListener; the
 * listener does the actual sharing. show() shows the view from create() as the activity's bottom
 * popup and returns the popup window. The four platform buttons pass JiGuang platform Name
 * constants. The poster button passes "save" and closes the sheet. The friend button opens
 * SelectFriendActivity for a result and closes the sheet with a toast when the friend callback
 * fires.
 */
package com.dorvofen.app.hapu.activity.dynamic.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.SelectFriendActivity;
import com.dorvofen.app.hapu.view.HapuPopupWindow;

import java.util.Map;

/**
 * 分享弹窗
 */
public class ShareBottomView {

    BaseActivity baseActivity;
    /**
     * Optional; while it is null, the platform and poster buttons report nothing.
     */
    private OnShareListener onShareListener;

    public ShareBottomView(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    /**
     * Returns the popup window from showBottomView, so the caller can keep or dismiss it.
     */
    public HapuPopupWindow show() {
        return baseActivity.showBottomView(create());
    }

    /**
     * 创建一个分享view
     */
    public View create() {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_share_bottom_view, null);

        view.findViewById(R.id.contentWechatFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.onShare(Wechat.Name);
                }
            }
        });
        // This button reports WechatMoments.Name.
        view.findViewById(R.id.contentWechatQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.onShare(WechatMoments.Name);
                }
            }
        });
        view.findViewById(R.id.contentSina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.onShare(SinaWeibo.Name);
                }
            }
        });
        view.findViewById(R.id.contentQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.onShare(QQ.Name);
                }
            }
        });
        /**
         * 生成画报
         */
        view.findViewById(R.id.btnHuaBao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    // "save" is a plain string, not a platform Name. Unlike the platform buttons,
                    // this one also closes the popup.
                    onShareListener.onShare("save");
                }
                baseActivity.hidePop();
            }
        });
        /**
         * 转发给好友
         */
        view.findViewById(R.id.contentFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, SelectFriendActivity.class);
                // The callback is registered on the activity before the picker starts, with
                // request code 100.
                baseActivity.setOnSelectFriendListener(new BaseActivity.OnSelectFriendListener() {
                    @Override
                    public void onSelect(Map<String, String> map) {
                        // The toast names the friend using the "nickName" value of the selected
                        // map.
                        baseActivity.showToast("转发成功，发送到：" + map.get("nickName"));
                        baseActivity.hidePop();
                    }
                });
                baseActivity.startActivityForResult(intent, 100);
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });
        return view;
    }

    /**
     * shareType is one of the four platform Name constants or "save".
     */
    public interface OnShareListener {
        public void onShare(String shareType);
    }
}
