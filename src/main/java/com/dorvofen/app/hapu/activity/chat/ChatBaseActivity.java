/*
 * Drives the chat screen's input area: a text field, an emoji pager, a hold-to-record voice area,
 * image, photo and video pickers, and an optional product card read from the launching intent.
 * Each image, voice and video path ends in one of the send overloads, which are empty here, with a
 * type code naming the kind of message. Panel state lives only in view visibilities: the click
 * handlers toggle the emoji panel, the more menu, the more/close buttons and the
 * keyboard-versus-voice controls, and hideBottom puts the panels back to closed. Photo and video
 * results both come back through onActivityResult and are told apart by result code.
 */
package com.dorvofen.app.hapu.activity.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderConfirmActivity;
import com.dorvofen.app.hapu.activity.util.TakeActivity;
import com.dorvofen.app.hapu.activity.util.video.PreviewVideoActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.easyui.EaseSmileUtils;
import com.dorvofen.app.hapu.util.emoj.EaseEmojicon;
import com.dorvofen.app.hapu.view.CustViewPagerNav;
import com.dorvofen.app.hapu.widget.ease.EaseVoiceRecorderView;

import java.util.List;
import java.util.Map;

public class ChatBaseActivity extends BaseActivity {

    /**
     * Loads the product thumbnail; it is built in onCreate with a default image resource.
     */
    AsyncLoader loader;
    ChatEmojViewPager viewPagerEmoj;
    EditText txtMsg;
    FrameLayout contentInputVoice;
    EaseVoiceRecorderView recordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        loader = new AsyncLoader(this, R.drawable.default_image_01,false);

        this.viewPagerEmoj = findViewById(R.id.viewPagerEmoj);
        this.txtMsg = findViewById(R.id.txtMsg);
        // Shows the send control instead of the more control whenever ToolUtil.stringNotNull
        // accepts the field's text, and swaps them back when it does not, so only one of the two
        // is visible.
        this.txtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (ToolUtil.stringNotNull(txtMsg.getText().toString())) {
                    findViewById(R.id.contentMore).setVisibility(View.GONE);
                    findViewById(R.id.contentSend).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
                    findViewById(R.id.contentSend).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tapping the field closes the emoji and more panels but passes false, so the soft
        // keyboard stays up.
        this.txtMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottom(false);
            }
        });

        this.viewPagerEmoj.setViewPagerNav((CustViewPagerNav) findViewById(R.id.viewPagerNav));
        this.viewPagerEmoj.setOnItemClickListener(new ChatEmojViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(EaseEmojicon emojicon) {
                // EditText.append adds the converted emoji text at the end of the field, not at
                // the cursor.
                txtMsg.append(EaseSmileUtils.getSmiledText(ChatBaseActivity.this, emojicon.getEmojiText()));
            }

            @Override
            public void onDelete() {
                if (!TextUtils.isEmpty(txtMsg.getText())) {
                    // Deletion dispatches a key-down DEL event, so the field removes text the same
                    // way a backspace key would; nothing is dispatched when the field is already
                    // empty.
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    txtMsg.dispatchKeyEvent(event);
                }
            }
        });
        this.contentInputVoice = findViewById(R.id.contentInputVoice);
        this.recordView = findViewById(R.id.recordView);
        this.contentInputVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch on the voice area goes to the recorder view, which calls back with
                // the file path and length once a recording completes; that pair is sent as a
                // voice message.
                recordView.onPressToSpeakBtnTouch(view, motionEvent, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String filePath, int length) {
                        send(TYPE_VOICE, filePath, length);
                    }
                });
                // Returning false leaves the event unconsumed, so the area's own touch handling
                // still runs.
                return false;
            }
        });

        //如果有商品
        this.product = getIntentData();
        // The product card starts hidden and is shown only when the intent data has a productId;
        // the title shows createUserName and the price gets a yuan sign prefix.
        findViewById(R.id.contentProduct).setVisibility(View.GONE);
        if(product != null && ToolUtil.stringNotNull(product.get("productId"))){
            findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
            ImageView imgProductLogo = findViewById(R.id.imgProductLogo);

            setTextView(R.id.txtTitle,product.get("createUserName"));
            setTextView(R.id.txtPrice,"￥"+product.get("productPrice"));

            // productImg holds JSON; only the first entry's url is loaded, and nothing is loaded
            // when the parsed list is null or empty.
            List<Map<String,String>> productImg = ToolUtil.jsonToList(product.get("productImg"));
            if(productImg != null && productImg.size() > 0){
                loader.displayImage(productImg.get(0).get("url"),imgProductLogo);
            }

        }
    }

    //region product
    Map<String,String> product;

    public void toOrderConfrim(View view) {
        // Forwards the product map exactly as read in onCreate, which may be null, to the order
        // confirmation screen.
        startActivity(putIntent(new Intent(this, OrderConfirmActivity.class), product));
    }

    //endregion

    //region tool

    public void selectBottomImage(View view) {
        selectImage(1, new OnImageSelectListener() {
            @Override
            public void onSelect(String path) {
                // Each picked image path is sent as an image message.
                send(TYPE_IMAGE, path);
            }
        });
    }

    public void selectBottomTake(View view) {
        // Request code 100 is shared with the video preview; onActivityResult tells the two apart
        // only by result code.
        startActivityForResult(new Intent(this, TakeActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branching is on resultCode alone; a photo result carries its path in "image", a video
        // result its path, cover and duration, and any other result sends nothing.
        if (resultCode == TakeActivity.RESULT_CODE_TAKE_OK) {
            String path = data.getStringExtra("image");
            send(TYPE_IMAGE, path);
        } else if (resultCode == PreviewVideoActivity.RESULT_CODE_SELECT_OK) {
            String video = data.getStringExtra("path");
            String snapshot = data.getStringExtra("cover");
            data.getStringExtra("width");
            data.getStringExtra("height");
            // A missing duration is sent as 0.
            int time = data.getIntExtra("duration", 0);
            send(TYPE_VIDEO, video, snapshot, time);
        }

    }

    public void selectBottomVideo(View view) {
        selectVideo(new OnImageSelectListener() {
            @Override
            public void onSelect(String path) {
                // The picked video is not sent directly: it goes to the preview screen first,
                // which returns path, cover and duration through onActivityResult.
                Intent intent = new Intent(ChatBaseActivity.this, PreviewVideoActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, 100);
            }
        });
    }


    public void changeVoiceStatus(View view) {
        // The keyboard and any open panel are closed before the mode switch.
        hideBottom();
        // A visible contentKeyboard marks text mode; switching to voice needs RECORD_AUDIO, and
        // without it a request with code 1001 is made and onRequestPermissionsResult finishes the
        // switch.
        if (findViewById(R.id.contentKeyboard).getVisibility() == View.VISIBLE) {
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.contentKeyboard).setVisibility(View.GONE);
                findViewById(R.id.contentVoice).setVisibility(View.VISIBLE);
                findViewById(R.id.contentInputVoice).setVisibility(View.VISIBLE);
                findViewById(R.id.contentInputText).setVisibility(View.GONE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
            }
        } else {
            findViewById(R.id.contentKeyboard).setVisibility(View.VISIBLE);
            findViewById(R.id.contentVoice).setVisibility(View.GONE);
            findViewById(R.id.contentInputVoice).setVisibility(View.GONE);
            findViewById(R.id.contentInputText).setVisibility(View.VISIBLE);
            // showEmoj passes null here, so the keyboard is raised only when a real view triggered
            // the switch back to text.
            if (view != null) {
                showInput(txtMsg);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Mirrors the granted branch of changeVoiceStatus; both must set the same four
        // visibilities or the two routes into voice mode diverge. A denial shows a toast and
        // leaves text mode in place.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.contentKeyboard).setVisibility(View.GONE);
                findViewById(R.id.contentVoice).setVisibility(View.VISIBLE);
                findViewById(R.id.contentInputVoice).setVisibility(View.VISIBLE);
                findViewById(R.id.contentInputText).setVisibility(View.GONE);
            } else {
                showToast("您拒绝了权限，无法使用语音");
            }
        }
    }

    public void showEmoj(View view) {
        // Acts as a toggle; opening first returns from voice to text mode without raising the
        // keyboard, then closes the keyboard and menu so the emoji panel is the only one open.
        if (findViewById(R.id.contentBottomEmoj).getVisibility() == View.VISIBLE) {
            findViewById(R.id.contentBottomEmoj).setVisibility(View.GONE);
        } else {
            if (findViewById(R.id.contentInputVoice).getVisibility() == View.VISIBLE) {
                changeVoiceStatus(null);
            }
            hideBottom();
            findViewById(R.id.contentBottomEmoj).setVisibility(View.VISIBLE);
        }
    }

    public void showMore(View view) {
        hideBottom();
        findViewById(R.id.contentBottomMenu).setVisibility(View.VISIBLE);
        // btnMore is swapped for btnMoreClose while the menu is open; hideBottom swaps them back.
        findViewById(R.id.btnMore).setVisibility(View.GONE);
        findViewById(R.id.btnMoreClose).setVisibility(View.VISIBLE);
    }

    public void closeMore(View view) {
        hideBottom();
    }

    public void hideBottom() {
        hideBottom(true);
    }

    /**
     * key decides whether the soft keyboard is hidden as well; the text field's click passes false
     * so typing can go on.
     */
    public void hideBottom(boolean key) {
        if (key) {
            hideInput(txtMsg);
        }
        findViewById(R.id.contentBottomEmoj).setVisibility(View.GONE);
        findViewById(R.id.contentBottomMenu).setVisibility(View.GONE);
        findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMoreClose).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a panel open, back only closes the panels; super is skipped, so this press does not
        // reach the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
            (findViewById(R.id.contentBottomEmoj).getVisibility() == View.VISIBLE ||
                findViewById(R.id.contentBottomMenu).getVisibility() == View.VISIBLE)
        ) {
            hideBottom();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //endregion

    //region 消息
    int TYPE_TEXT = 1;
    /**
     * Type codes passed as the first argument of send; 1 to 4 stand for text, image, voice and
     * video.
     */
    int TYPE_IMAGE = 2;
    int TYPE_VOICE = 3;
    int TYPE_VIDEO = 4;

    /**
     * Empty here, so nothing is sent unless overridden; this form carries an image path.
     */
    protected void send(int type, String str) {
    }

    /**
     * Carries the voice file path and the length reported by the recorder.
     */
    protected void send(int type, String str, int time) {
    }

    /**
     * Carries the video path, its cover path and the duration from the preview result.
     */
    protected void send(int type, String str, String str2, int time) {
    }

    //endregion
}
