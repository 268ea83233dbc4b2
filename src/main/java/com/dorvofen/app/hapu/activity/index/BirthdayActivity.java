/*
 * Final registration step: the user picks sex and birthday, then submit posts them to
 * user/register.html together with the avatar URL, nickname and phone from the launching intent.
 * The next button is enabled by whichever of the two choices is made second. An optional binding
 * to a third-party account is also sent. On success the returned fields are stored in the current
 * UserInfo and the activity finishes with RESULT_CODE_SET_OK. Otherwise the RESULT_CODE_NONE set
 * in onCreate stays in place.
 */
package com.dorvofen.app.hapu.activity.index;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.weibo.SinaWeibo;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BirthdayActivity extends BaseActivity {


    TextView btn_next;
    /**
     * Same value as the RESULT_CODE_NONE constants of LoginActivity and LoginCheckCodeActivity.
     */
    public static final int RESULT_CODE_NONE = 23234123;
    public static final int RESULT_CODE_SET_OK = 123444;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by back without registering reports RESULT_CODE_NONE to the
        // caller.
        setResult(RESULT_CODE_NONE);
        setContentView(R.layout.activity_birthday);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        btn_next = (TextView) findViewById(R.id.btn_next);

        // These two extras hold the open id and nickname of whichever platform bindType names, not
        // only WeChat.
        wxOpenId = getIntent().getStringExtra("wxOpenId");
        wxNickName = getIntent().getStringExtra("wxNickName");
        bindType = getIntent().getStringExtra("bindType");

    }

    TextView txtBirthday;
    TimePickerView pvTime;
    String wxOpenId;
    String wxNickName;
    /**
     * Holds the tag string of the chosen option and stays null until setSex runs.
     */
    String sex;
    String bindType;

    /**
     * 选择性别
     *
     * @param view
     */
    public void setSex(View view) {
        // Only "1" and "2" show a check mark; any other tag leaves both marks hidden.
        sex = view.getTag().toString();

        findViewById(R.id.iv_man).setVisibility(View.GONE);
        findViewById(R.id.iv_women).setVisibility(View.GONE);

        if (sex.equals("1")) {
            findViewById(R.id.iv_man).setVisibility(View.VISIBLE);
        } else if (sex.equals("2")) {
            findViewById(R.id.iv_women).setVisibility(View.VISIBLE);
        }

        // Enables next only if a birthday is already set; the picker callback makes the matching
        // check on sex, so the order of the two choices does not matter.
        if (txtBirthday.getText().length() > 0) {
            btn_next.setAlpha(1.0f);
            btn_next.setClickable(true);
        }
    }

    /**
     * 生日选择
     *
     * @param view
     */
    public void selectBirthday(View view) {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                txtBirthday.setText(ToolUtil.dateToString(date, "yyyy-MM-dd"));

                if (!TextUtils.isEmpty(sex)) {
                    btn_next.setAlpha(1.0f);
                    btn_next.setClickable(true);
                }
            }
        })
                .setSubmitColor(Color.parseColor("#242424"))
                .setCancelColor(Color.parseColor("#242424"))
                .build();

        pvTime.show();
    }

    public void submit(View view) {
        Map<String, String> parm = new HashMap<>();
        parm.put("sex", sex);
        parm.put("birthday", txtBirthday.getText().toString());
        parm.put("headPortrait", getIntent().getStringExtra("avatarPath"));
        parm.put("nickName", getIntent().getStringExtra("nickName"));
        parm.put("mobile", getIntent().getStringExtra("phone"));

        // bindType is compared with the share SDK platform names. For a null or unmatched value,
        // no binding keys are sent; otherwise the same id and nickname go under that platform's
        // prefix, e.g. qqOpenId for QQ.
        if (bindType != null) {
            if (bindType.equals(Wechat.Name)) {
                parm.put("wxOpenId", wxOpenId);
                parm.put("wxNickName", wxNickName);
            } else if (bindType.equals(QQ.Name)) {
                parm.put("qqOpenId", wxOpenId);
                parm.put("qqNickName", wxNickName);
            } else if (bindType.equals(SinaWeibo.Name)) {
                parm.put("weiboOpenId", wxOpenId);
                parm.put("weiboNickName", wxNickName);
            }
        }

        HttpUtil.doPost("user/register.html", parm, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    UserInfo userInfo = getCurrentUserInfo();
                    // Every entry of the returned map is copied in first; then userId is set from
                    // "userNo" and the token from "token".
                    userInfo.putAll(result.getMapList());
                    userInfo.setUserId((String) result.getMapList().get("userNo"));
                    userInfo.setToken((String) result.getMapList().get("token"));

                    // The same platform branch as in the request stores the bound id and nickname
                    // on the matching UserInfo fields.
                    if (bindType != null) {
                        if (bindType.equals(Wechat.Name)) {
                            userInfo.setWxOpenId(wxOpenId);
                            userInfo.setWxNickName(wxNickName);
                        } else if (bindType.equals(QQ.Name)) {
                            userInfo.setQqOpenId(wxOpenId);
                            userInfo.setQqNickName(wxNickName);
                        } else if (bindType.equals(SinaWeibo.Name)) {
                            userInfo.setWeiboOpenId(wxOpenId);
                            userInfo.setWeiboNickName(wxNickName);
                        }
                    }

                    // Saves the updated user through BaseActivity before the result is reported.
                    updateCurrentUserInfo(userInfo);
                    setResult(RESULT_CODE_SET_OK);
                    finish();

                } else {
                    showToast(result.getMessage());
                }
            }
        });


    }
}
