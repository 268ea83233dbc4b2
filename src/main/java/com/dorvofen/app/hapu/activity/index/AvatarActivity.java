/*
 * Collects a nickname, birthday, sex and optional avatar image during registration, then hands
 * them on to the community-selection step. On submit it checks that the nickname and birthday are
 * filled in, then posts the nickname to user/existNickname.html and continues only on a successful
 * result. If an image was picked, preToBirthday uploads it to OSS first. toSocial then opens
 * SelectSocialActivity with the collected values, the phone number and the binding extras this
 * activity received. The fields avatarPath, sex, phone and the bound views carry state between
 * these asynchronous steps, and the back key asks for confirmation before leaving.
 */
package com.dorvofen.app.hapu.activity.index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.network.OSSUploadUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息输入 Activity类
 */
public class AvatarActivity extends BaseActivity {
    /**
     * Result code sent to the caller by finishByResult; callers compare resultCode against this
     * value.
     */
    public static final int RESULT_CODE_SET_OK = 123111;
    private ImageView imgHead;
    private EditText txtNickName;
    /**
     * Local path of the picked image. It stays empty until an image is chosen, and while it is
     * empty preToBirthday skips the upload and passes an empty avatar URL.
     */
    private String avatarPath = "";

    /**
     * Starts at 1, so the male option counts as selected until setSex changes it; the extras send
     * it as a string, e.g. "1".
     */
    private int sex = Integer.parseInt("1");
    AsyncLoader loader;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        // Read once here and used only when toSocial forwards it to SelectSocialActivity.
        phone = getIntent().getStringExtra("phone");

        // Shows the picked image in imgHead, with default_image_01 as the placeholder drawable.
        loader = new AsyncLoader(this, R.drawable.default_image_01, true);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        txtNickName = (EditText) findViewById(R.id.txtNickName);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
    }

    TextView txtBirthday;
    TimePickerView pvTime;

    //生日选择
    public void selectBirthday(View view) {

        // A new picker is built on each tap; the chosen date is written as yyyy-MM-dd, e.g.
        // "1995-03-07", into txtBirthday, which submit requires to be non-empty.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                txtBirthday.setText(ToolUtil.dateToString(date, "yyyy-MM-dd"));
            }
        })
                .setOutSideColor(Color.parseColor("#FFFFFF"))
                .setSubmitColor(getResources().getColor(R.color.blue_text2))
                .setCancelColor(Color.parseColor("#242424"))
                .build();
        pvTime.show();
    }

    /**
     * 选择性别
     *
     * @param view
     */
    public void setSex(View view) {
        // The clicked view's tag must be an integer string; a tag of "2" gives sex 2 and takes the
        // else branch, and a non-numeric tag throws NumberFormatException.
        sex = Integer.parseInt(view.getTag().toString());

        ImageView imgSexMan = (ImageView) findViewById(R.id.imgSexMan);
        ImageView imgSexWomen = (ImageView) findViewById(R.id.imgSexWomen);
        // Both options are reset to the gray unselected look first, so that only the chosen one is
        // highlighted afterwards.
        imgSexMan.setImageDrawable(null);
        imgSexWomen.setImageDrawable(null);
        imgSexMan.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray_border));
        imgSexWomen.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray_border));

        if (sex == Integer.parseInt("1")) {
            imgSexMan.setImageDrawable(getResources().getDrawable(R.drawable.circle_blue2));
            imgSexMan.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue2_border));
        } else {
            imgSexWomen.setImageDrawable(getResources().getDrawable(R.drawable.circle_blue2));
            imgSexWomen.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue2_border));
        }
    }

    /**
     * 选择头像
     *
     * @param view
     */
    public void selectAvatarPath(View view) {
        // Only remembers and previews the path; the upload waits until submit reaches
        // preToBirthday.
        super.selectImage(1, new OnImageSelectListener() {
            @Override
            public void onSelect(final String imagePath) {
                avatarPath = imagePath;
                loader.displayImageWithFile(imagePath, imgHead);
            }
        });
    }

    public void submit(View view) {
        // Only the nickname and birthday are required; sex defaults to 1 and the avatar may be
        // left empty.
        if (ToolUtil.stringIsNull(txtNickName.getText().toString())) {
            showToast("请输入昵称");
            return;
        }

        if (ToolUtil.stringIsNull(txtBirthday.getText().toString())) {
            showToast("请选择出生日期");
            return;
        }

        Map<String, String> parm = new HashMap<>();
        parm.put("nickName", txtNickName.getText().toString());
        // A failed check leaves the user on this screen with the server's message as a toast; only
        // success moves on to the upload.
        HttpUtil.doPost("user/existNickname.html", parm, new OnHttpResultListener("正在保存，请稍后...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    preToBirthday();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * The avatarPath parameter is the uploaded image URL or an empty string, not the local file
     * path held in the field of the same name.
     */
    private void finishByResult(String avatarPath) {
        Intent intent = new Intent();
        intent.putExtra("avatarPath", avatarPath);
        intent.putExtra("nickName", txtNickName.getText().toString());
        intent.putExtra("sex", sex + "");
        intent.putExtra("birthday", txtBirthday.getText().toString());
        setResult(RESULT_CODE_SET_OK, intent);
        finish();
    }

    //选择社区
    private void toSocial(final String avatarPath) {
        Intent intent = new Intent(this, SelectSocialActivity.class);
        intent.putExtra("avatarPath", avatarPath);
        intent.putExtra("nickName", txtNickName.getText().toString());
        intent.putExtra("phone", phone);
        intent.putExtra("sex", sex + "");
        intent.putExtra("birthday", txtBirthday.getText().toString());

        // The binding extras are passed through unchanged and are null when the launching intent
        // did not carry them.
        intent.putExtra("wxOpenId", getIntent().getStringExtra("wxOpenId"));
        intent.putExtra("wxNickName", getIntent().getStringExtra("wxNickName"));
        intent.putExtra("bindType", getIntent().getStringExtra("bindType"));
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only a result equal to BirthdayActivity.RESULT_CODE_SET_OK closes this screen;
                // any other result code leaves the user here.
                if (resultCode == BirthdayActivity.RESULT_CODE_SET_OK) {
                    finishByResult(avatarPath);
                }
            }
        });
    }

    //上传头像到OSS，上传成功后进入社区选择
    private void preToBirthday() {


        // With no picked image, the flow goes straight to community selection with an empty
        // avatar.
        if (TextUtils.isEmpty(avatarPath)) {
            toSocial("");
            return;
        }

        showWaitTranslate("正在上传头像，请稍后...");
        OSSUploadUtil.uploadAsync(OssFolderEnum.USER_PORTRAIT.getFilePath(), new File(avatarPath), new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(final boolean isUploaded, final String result) {
                // The upload callback's thread is not assumed, so hiding the wait dialog, showing
                // the toast and starting the next activity run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWait();
                        if (isUploaded) {
                            // The full image URL is SysConstant.SERVER_URL_SHOW_IMAGE followed by
                            // the result string from the upload; on failure avatarPath is kept, so
                            // submitting again retries the upload.
                            String avatarPathTemp = SysConstant.SERVER_URL_SHOW_IMAGE + result;
                            toSocial(avatarPathTemp);
                        } else {
                            showToast("上传图片失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * @param headPortrait 头像路径
     */
    private void submit(String headPortrait, String nickName, String mobile, final String sex) {
        Map<String, String> parm = new HashMap<>();
        parm.put("sex", sex);
        parm.put("headPortrait", headPortrait);
        parm.put("nickName", nickName);
        parm.put("mobile", mobile);

        HttpUtil.doPost("user/register.html", parm, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    UserInfo userInfo = getCurrentUserInfo();
                    userInfo.setToken((String) result.getMapList().get("token"));
                    updateCurrentUserInfo(userInfo);
                    setResult(RESULT_CODE_SET_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity closes only when the dialog is
        // confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showDialog("是否确定退出HAPU APP？", new onDialogClick() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
