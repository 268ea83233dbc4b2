/*
 * Base activity that other screens extend to reuse shared dialogs, bottom popups, pickers, toasts,
 * the cached login user and result callbacks. Launches for a result go through the overridden
 * startActivityForResult, which drops a second launch of the same class within 600 ms.
 * onActivityResult sends each result first to a matching registered listener, then to the
 * image-picker callback, then to the friend-picker callback. The dialog, popupWindow and
 * waitDialog fields hold the one instance of each that is currently shown, and the click and
 * dismiss handlers close it through them. onCreate sets the theme and joins a BaseTabActivity
 * parent, and onDestroy undoes that join.
 */
package com.dorvofen.app.hapu.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.util.SelectFriendActivity;
import com.dorvofen.app.hapu.activity.util.SelectImageActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.pub.IResultCode;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.HapuPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class BaseActivity extends Activity implements IResultCode {
    /**
     * 全局的Activity
     */
    protected BaseActivity baseActivity;

    /**
     * Shares request code 78290111 with selectImage, so onActivityResult treats a picked video
     * exactly like a single picked image. The listener is kept in a field, and a later pick call
     * replaces it.
     */
    public void selectVideo(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("maxCount", 1);
        intent.putExtra("onlyVideo", true);
        startActivityForResult(intent, 78290111);
    }

    /**
     * The three short overloads fill in defaults: useCamera false and selected null.
     */
    public void selectImage(int maxCount, OnImageSelectListener onImageSelectListener) {
        selectImage(maxCount, null, onImageSelectListener);
    }

    public void selectImage(int maxCount, boolean useCamera, OnImageSelectListener onImageSelectListener) {
        selectImage(maxCount, useCamera, null, onImageSelectListener);
    }

    public void selectImage(int maxCount, ArrayList<String> selected, OnImageSelectListener onImageSelectListener) {
        selectImage(maxCount, false, selected, onImageSelectListener);
    }

    /**
     * 选择图片
     */
    public void selectImage(int maxCount, boolean useCamera, ArrayList<String> selected, OnImageSelectListener onImageSelectListener) {
        // Only one image listener exists, so starting a second picker before the first returns
        // means the first result reaches the newer listener.
        this.onImageSelectListener = onImageSelectListener;
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("useCamera", useCamera);
        intent.putStringArrayListExtra("selected", selected);
        startActivityForResult(intent, 78290111);
    }

    /**
     * Adds every entry as a String extra under its own key and returns the same intent so calls
     * can be chained; it is the counterpart of getIntentData.
     */
    public Intent putIntent(Intent intent, Map<String, String> data) {
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        return intent;
    }

    /**
     * Removed from DefaultDynamicAdapter.adapters in onDestroy when non-null.
     */
    public DefaultDynamicAdapter adapter;

    /**
     * The bundle that onCreate received, kept for subclasses.
     */
    public Bundle savedInstanceState;

    /**
     * Returns an empty map for a null intent or one without extras, never null. Each value is read
     * with getStringExtra, so an extra that is not a String comes back as a null value under its
     * key.
     */
    public Map<String, String> getIntentData(Intent intent) {
        Map<String, String> data = new HashMap<>();
        if (intent != null && intent.getExtras() != null && intent.getExtras().size() > 0) {
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getStringExtra(key));
            }
        }
        return data;
    }

    public Map<String, String> getIntentData() {
        return getIntentData(getIntent());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
    }

    /**
     * Pending one-shot callbacks, each tagged with the request code it was launched with. Created
     * lazily on first use.
     */
    private List<OnActivityResultListener> onActivityResultListeners;

    /**
     * Launches an activity and routes its result to the given listener instead of
     * onActivityResult's built-in cases. The preCls check repeats the one in the int overload so
     * that a launch which would be dropped as a repeat never leaves an orphan listener in the
     * list.
     */
    public void startActivityForResult(Intent data, OnActivityResultListener onActivityResultListener) {
        if (onActivityResultListeners == null) {
            onActivityResultListeners = new ArrayList<OnActivityResultListener>();
        }
        if (data.getComponent() != null && preCls != null && data.getComponent().getClassName().equals(preCls)) {
            return;
        }
        // The request code is drawn from ToolUtil.getRandom over the full non-negative int range
        // and stored on the listener, so onActivityResult can find the listener by code.
        int random = ToolUtil.getRandom(0, 2147483647);
        onActivityResultListener.requestCode = random;
        onActivityResultListeners.add(onActivityResultListener);
        startActivityForResult(data, random);
    }

    public void showBottomMenu(String title, String[] data, OnMenuSelectListener onMenuSelectListener) {
        // The click handlers read items[index], so the array is captured once here.
        final String[] items = data;
        View view = LayoutInflater.from(this).inflate(R.layout.public_bottom_list_view, null);
        setTextView(R.id.txtTitle, title, view);
        // The popup stays local and is not stored in popupWindow, so hidePop and the dimming
        // overlay's click handler do not close it; only an item, Cancel or an outside touch does.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);

        for (int i = 0; i < items.length; i++) {
            final int index = i;
            View contentItem = getLayoutInflater().inflate(R.layout.public_bottom_list_view_item, null);
            setTextView(R.id.button, items[i], contentItem);
            contentItem.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives both the position and the text of the tapped item, and
                    // the menu then closes, which runs the dismiss listener that restores the
                    // background.
                    onMenuSelectListener.onSelect(index, items[index]);
                    popupWindow.dismiss();
                }
            });
            contentList.addView(contentItem);
        }

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        // Returning false lets touches fall through to the popup's own handling, so an outside tap
        // can still dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置为要弹出软键盘,如果不设置InputMethodMode,EditText无法获取输入法,
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup gets a transparent background drawable, which together with
        // setOutsideTouchable allows an outside touch to close it.
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.pop_anim);
        popupWindow.showAtLocation(((Activity) BaseActivity.this).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The background is dimmed after showing, and the dismiss listener sets it back to 1.0.
        setBackgroundAlpha(0.6f);
    }

    /**
     * Dispatch runs in three steps in a fixed order: registered listeners, then the image picker,
     * then the friend picker. Once a listener handles the code, the method returns and the later
     * cases are skipped.
     */
    protected void onActivityResult(int
                                            requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultListeners != null && onActivityResultListeners.size() > 0) {
            boolean handled = false;
            for (int i = 0; i < onActivityResultListeners.size(); i++) {
                OnActivityResultListener onActivityResultListener = onActivityResultListeners.get(i);
                // Every listener with a matching code is called once and dropped, so each listener
                // fires at most one time.
                if (onActivityResultListener.requestCode == requestCode) {
                    onActivityResultListener.onActivityResult(requestCode, resultCode, data);
                    onActivityResultListeners.remove(onActivityResultListener);
                    handled = true;
                }
            }
            if (handled) {
                return;
            }
        }
        // A single image triggers both onSelect(String) and onSelect(List). Two or more trigger
        // only the list form. A null or empty list triggers nothing, but the method still returns
        // here.
        if (requestCode == 78290111 && resultCode == SelectImageActivity.RESULT_CODE_SELECT_OK) {//返回多图
            List<String> images = data.getStringArrayListExtra("images");
            if (onImageSelectListener != null) {
                if (images != null && images.size() == 1) {
                    onImageSelectListener.onSelect(images.get(0));
                    onImageSelectListener.onSelect(images);
                } else if (images != null && images.size() > 0) {
                    onImageSelectListener.onSelect(images);
                }
            }
            return;
        }

        // This case ignores requestCode: any result that carries SelectFriendActivity's OK code is
        // passed to the friend listener as a map of its string extras.
        if (resultCode == SelectFriendActivity.RESULT_CODE_SELECT_OK) {//选择好友返回
            Map<String, String> friend = getIntentData(data);

            if (onSelectFriendListener != null) {
                onSelectFriendListener.onSelect(friend);
            }

        }
    }

    public void setOnSelectFriendListener(OnSelectFriendListener onSelectFriendListener) {
        this.onSelectFriendListener = onSelectFriendListener;
    }

    /**
     * Renders an HTML fragment in the given WebView. Two scripts are involved: one in the loaded
     * document sizes images, and one injected after load makes images clickable.
     */
    protected void showWebViewByHtml(final WebView webView, final String content) {
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSetting.setTextSize(WebSettings.TextSize.LARGEST);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //打开js支持
        webView.getSettings().setJavaScriptEnabled(true);
        // This plain client is replaced by the one set below; only the last call to
        // setWebViewClient takes effect.
        webView.setWebViewClient(new WebViewClient());
        // Registered under the name App, which is the object the injected click script calls as
        // App.showImage.
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "App");
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setUseWideViewPort(false);
        // Overrides the earlier setLoadWithOverviewMode(true), so overview mode ends up off.
        webSetting.setLoadWithOverviewMode(false);
        webSetting.setTextZoom(90);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After load, runs a script that gives every img an onclick that passes its src to
                // App.showImage, then calls the overridable onPageFinished hook below.
                view.loadUrl("javascript:("
                        + "function()\n" +
                        " { var imgs = document.getElementsByTagName(\"img\");" +
                        "for(var i = 0; i < imgs.length; i++)" +
                        "{ " +
                        " imgs[i].onclick = function()\n" +
                        "{App.showImage(this.src);}" +
                        "}" +
                        "}" +
                        ")()");
                BaseActivity.this.onPageFinished(view, url);

            }

        });
        // A null base URL is used. The prepended script stretches every image to full width with
        // automatic height on window load, and the style lets long words in p tags break.
        webView.loadDataWithBaseURL(null, "<script type='text/javascript'> \n" +
                "window.onload = function()\n" +
                "{var $img = document.getElementsByTagName('img');" +
                "for(var p in  $img){$img[p].style.width = '100%'; $img[p].style.height ='auto'}" +
                "}" +
                "</script>" +
                "<style>p{word-wrap: break-word; word-break: break-all;}</style>" +
                content, "text/html", "utf-8", null);
    }


    /**
     * 显示日历
     *
     * @param onDateSelectListener
     */
    protected void showSelectDate(final OnDateSelectListener onDateSelectListener) {
        // Defaults: month and day both shown, and no upper limit.
        showSelectDate(true, true, 0, onDateSelectListener);
    }

    /**
     * Read later by dateListener to choose which parts go into the date text, so they have to be
     * set before the dialog can fire.
     */
    boolean isShowMonth;
    boolean isShowDay;

    /**
     * 显示日历
     *
     * @param isShowMonth         是否显示月份
     * @param isShowDay           是否显示日期
     * @param maxDate             大于0时最大日期为今天
     * @param onDateSelectListener 回调
     */
    protected void showSelectDate(boolean isShowMonth, boolean isShowDay, long maxDate, final OnDateSelectListener onDateSelectListener) {
        // Listener, visibility flags and the starting date are all kept in fields, because
        // dateListener reads them when the user confirms.
        this.onDateSelectListener = onDateSelectListener;
        this.isShowMonth = isShowMonth;
        this.isShowDay = isShowDay;
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateListener, mYear, mMonth, mDay);
        dialog.show();
        // maxDate only acts as a switch: any value above zero caps the picker at the current time,
        // and its actual value is never used.
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        DatePicker dp = dialog.getDatePicker();
        // Hides the month column (index 1) or the day column (index 2) by position in the picker's
        // internal child views, which assumes the spinner layout that the holo light theme gives.
        if (!isShowMonth) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
        }
        if (!isShowDay) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }


        dialog.show();
    }


    int mYear;
    int mMonth;
    int mDay;
    private OnDateSelectListener onDateSelectListener;

    /**
     * Shared by every date dialog this activity opens, so its output depends on the flags left by
     * the latest showSelectDate call.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            // Runs only when the picker is still on screen.
            if (dp.isShown()) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;

                String monthText = null;
                String dayText = null;

                // The picker's month is 0-based. For example, month 2 gives the text "03" and day
                // 7 gives "07", so with both shown the text is the year followed by -03-07. The
                // callback still gets the raw 0-based month as its int argument.
                if ((mMonth + 1) < 10) {
                    monthText = "0" + (mMonth + 1);
                } else {
                    monthText = (mMonth + 1) + "";
                }

                if (mDay < 10) {
                    dayText = "0" + mDay;
                } else {
                    dayText = mDay + "";

                }

                // The string always starts with the year; each part is added only if its flag was
                // set, so hiding both leaves just the year.
                StringBuffer startTime = new StringBuffer().append(mYear);
                if (isShowMonth) {
                    startTime.append("-").append(monthText);
                }
                if (isShowDay) {
                    startTime.append("-").append(dayText);
                }

                onDateSelectListener.onSelect(mYear, mMonth, mDay, startTime.toString());
            }
        }
    };

    /**
     * 显示对话框
     *
     * @param view
     */
    public Dialog showDialog(View view) {
        // The shown dialog is also kept in the dialog field, which the custom confirm layouts use
        // to close themselves.
        return showDialog(BaseActivity.this, view);
    }

    /**
     * Passes s as the title text of the custom confirm layout, with fixed confirm and cancel
     * labels and no cancel callback.
     */
    public void showDialog(String title, String s, onDialogClick onDialogClick) {
        showDialog(s, "确定", "取消", onDialogClick, null);
    }

    /**
     * Builds a standard AlertDialog with title, message and two buttons. It is not stored in the
     * dialog field, so it closes through the builder's default button handling. Either callback
     * may be null.
     */
    public void showDialog(String title, String s, String confirm, String cancel, onDialogClick onDialogClickConfirm, onDialogClick onDialogClickCancel) {
        AlertDialog.Builder builder = null;
        // API 11 and later get the holo light theme; older versions use the default constructor.
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(BaseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(BaseActivity.this);
        }
        final onDialogClick onDialogClickConfirm1 = onDialogClickConfirm;
        final onDialogClick onDialogClickCancel1 = onDialogClickCancel;
        builder.setTitle(title).setMessage(s).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogClickCancel1 != null) {
                    onDialogClickCancel1.onClick();
                }
            }
        }).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (onDialogClickConfirm1 != null) {
                    onDialogClickConfirm1.onClick();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows a custom view in a cancelable dialog that closes on an outside touch, keeps the
     * keyboard hidden and has a transparent window background. The result is assigned to the
     * dialog field and also returned.
     */
    public Dialog showDialog(Context context, View view) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final ColorDrawable cd = new ColorDrawable(0x0000);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * Single-text form: title is the only text and the buttons use fixed labels.
     */
    public void showDialog(String title, onDialogClick onDialogClick) {
        showDialog(title, "确定", "取消", onDialogClick, null);
    }

    /**
     * Inflates public_dialog_confirm and fills the title and both button labels. Both buttons
     * first close the dialog in the dialog field and then call their callback, either of which may
     * be null.
     */
    public void showDialog(String title, String confirm, String cancel, final onDialogClick onDialogClickConfirm, final onDialogClick onDialogClickCancel) {
        View dialogConfirm = getLayoutInflater().inflate(R.layout.public_dialog_confirm, null);
        setTextView(R.id.txtTitle, title, dialogConfirm);
        setTextView(R.id.btnCancel, cancel, dialogConfirm);
        setTextView(R.id.btnOk, confirm, dialogConfirm);
        dialogConfirm.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the field when clicked rather than a captured reference, so it
                // relies on showDialog(dialogConfirm) below having stored this dialog, and
                // clearing the field stops a second close.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (onDialogClickCancel != null) {
                    onDialogClickCancel.onClick();
                }
            }
        });
        dialogConfirm.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (onDialogClickConfirm != null) {
                    onDialogClickConfirm.onClick();
                }
            }
        });
        showDialog(dialogConfirm);

        // Makes the view's grandparent transparent so the layout's own shape shows, and ignores
        // any failure, such as a missing parent.
        try {
            ((View) dialogConfirm.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.transparent));
        } catch (Exception e) {

        }
    }


    /**
     * btn1 is the confirm button; this short form has no cancel callback.
     */
    public void showDialog2(String title, String msg, String btn1, String btn2, onDialogClick onDialogClick1) {
        showDialog2(title, msg, btn1, btn2, onDialogClick1, null);
    }

    /**
     * Same flow as showDialog with buttons, using the public_dialog_confirm2 layout with a message
     * line. btn1 labels btnOk and btn2 labels btnCancel.
     */
    public void showDialog2(String title, String msg, String btn1, String btn2, final onDialogClick onDialogClickConfirm, final onDialogClick onDialogClickCancel) {
        View dialogConfirm = getLayoutInflater().inflate(R.layout.public_dialog_confirm2, null);
        setTextView(R.id.txtTitle, title, dialogConfirm);
        setTextView(R.id.txtMsg, msg, dialogConfirm);
        setTextView(R.id.btnCancel, btn2, dialogConfirm);
        setTextView(R.id.btnOk, btn1, dialogConfirm);
        dialogConfirm.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (onDialogClickCancel != null) {
                    onDialogClickCancel.onClick();
                }
            }
        });
        dialogConfirm.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (onDialogClickConfirm != null) {
                    onDialogClickConfirm.onClick();
                }
            }
        });
        showDialog(dialogConfirm);
    }


    /**
     * 当前登录用户
     *
     * @return
     */
    public UserInfo getCurrentUserInfo() {
        UserInfo userInfo = null;
        try {
            if (SysConstant.userInfo == null) {
                Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(BaseActivity.this, SysConstant.DATA_KEY_USER_INFO));
                if (map != null && map.size() > 0) {
                    UserInfo userInfo_ = new UserInfo();
                    userInfo_.put(map);
                    SysConstant.userInfo = userInfo_;
                    SysConstant.ACCESS_TOKEN=userInfo_.getToken();
                    userInfo = userInfo_;
                }
            } else {
                userInfo = SysConstant.userInfo;
            }
        } catch (Exception e) {

        }
        return userInfo;
    }

    /**
     * Returns an empty string, not null, when no user is logged in.
     */
    public String getCurrentUserId() {
        UserInfo userInfo = getCurrentUserInfo();
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return "";
    }

    /**
     * Clears the cache before writing, so the next getCurrentUserInfo reloads from storage. If the
     * write throws, a toast is shown, and the next read returns whatever was stored before.
     */
    public void updateCurrentUserInfo(UserInfo userInfo) {

        try {
            SysConstant.userInfo = null;
            DataUtil.putString(BaseActivity.this, SysConstant.DATA_KEY_USER_INFO, ToolUtil.mapToJson(userInfo.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }

    }

    /**
     * A null or empty string according to ToolUtil.stringIsNull clears the view. Otherwise every
     * occurrence of the substring null is removed before display, so "a null b" shows as "a  b". A
     * missing id or a view that is not a TextView is ignored silently.
     */
    public void setTextView(int id, String s) {
        try {
            if (ToolUtil.stringIsNull(s)) {
                (((TextView) findViewById(id))).setText("");
            } else {
                s = s.replaceAll("null", "");
                (((TextView) findViewById(id))).setText(s);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same rules as the overload above, but the id is searched inside the given view instead of
     * the activity, and failures are printed instead of ignored.
     */
    public void setTextView(int id, String s, View view) {
        try {
            if (ToolUtil.stringNotNull(s)) {
                s = s.replaceAll("null", "");
                (((TextView) view.findViewById(id))).setText(s);
            } else {
                (((TextView) view.findViewById(id))).setText("");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts with no check, so a missing id returns null and a view that is not a TextView throws.
     */
    public TextView getTextView(int id) {
        return (((TextView) findViewById(id)));
    }

    public TextView getTextView(int id, View view) {
        return (((TextView) view.findViewById(id)));
    }


    /**
     * Lets a layout's onClick attribute close the screen directly.
     */
    public void finish(View v) {
        finish();
    }

    /**
     * The one toast currently in use. Reusing it replaces the text of a visible toast instead of
     * stacking a new one.
     */
    Toast toast = null;

    /**
     * An empty message is replaced by a fixed network-hint text. The length picks a value: 30 or
     * more chars give 4000, 20 or more give 3000, 13 or more give 2500, 10 or more give 1500, and
     * shorter ones give 1000. A 25-char message therefore gets 3000.
     */
    public void showToast(String s) {
        if (ToolUtil.stringIsNull(s)) {
            s = "未知信息，请确认网络连接正常";
        }
        // The same number is the duration passed to makeText and the delay before the cached toast
        // is dropped.
        int lengthinfo = 1000;
        if (s.length() >= 30) {
            lengthinfo = 4000;
        } else if (s.length() >= 20) {
            lengthinfo = 3000;
        } else if (s.length() >= 13) {
            lengthinfo = 2500;
        } else if (s.length() >= 10) {
            lengthinfo = 1500;
        }
        // An existing toast is only given new text, and its duration stays the one set when it was
        // made.
        if (toast == null) {
            toast = Toast.makeText(BaseActivity.this, s, lengthinfo);
        } else {
            toast.setText(s);
        }
        toast.show();

        // After lengthinfo ms the field is cleared, so the next call creates a fresh toast with
        // its own duration.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                toast = null;
            }
        }.sendEmptyMessageDelayed(0, lengthinfo);
    }

    /**
     * Takes focus first so the forced soft keyboard has a target view.
     */
    public void showInput(EditText editText) {
        editText.requestFocusFromTouch();
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Tries two window tokens, the EditText's and then the current focus's, each in its own try so
     * that one failing does not skip the other. A null current focus throws and is ignored.
     */
    public void hideInput(EditText editText) {
        try {
            editText.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The progress dialog currently shown, reused across showWaitTranslate calls until hideWait
     * clears it.
     */
    ProgressDialog waitDialog = null;

    /**
     * A call while the dialog is showing only updates its message, so repeated calls never stack
     * dialogs. Back can cancel it, but an outside touch cannot, and an exception from show is
     * ignored.
     */
    public Dialog showWaitTranslate(String message) {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.setMessage(message);
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                waitDialog = new ProgressDialog(BaseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                waitDialog = new ProgressDialog(BaseActivity.this);
            }
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setCancelable(true);
            waitDialog.setMessage(message);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    System.out.println("已取消加载数据");
                }
            });
            try {
                waitDialog.show();
            } catch (Exception e) {
            }
        }

        return waitDialog;

    }

    /**
     * Created with the activity, so it runs on the thread that built it. That lets hideWait be
     * called from any thread and still close the dialog there.
     */
    Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (waitDialog != null) {
                    if (waitDialog.isShowing()) {
                        // Uses hide rather than dismiss and then drops the reference, so the next
                        // showWaitTranslate builds a new dialog.
                        waitDialog.hide();
                        waitDialog = null;
                    }
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }

    };

    /**
     * Set first thing in onDestroy and read by the isDestroyed override.
     */
    boolean isDestroyed = false;

    /**
     * 隐藏等待框
     */
    public void hideWait() {
        waitHandler.sendEmptyMessage(0);
    }

    /**
     * 显示提示框
     */
    public void showDialogTip(String title, String msg) {
        showDialogTip(title, msg, null);
    }

    /**
     * Not cancelable, so only the single confirm button closes it, after which the optional
     * callback runs.
     */
    public void showDialogTip(String title, String msg, final onDialogClick onDialogClick) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(BaseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(BaseActivity.this);
        }
        builder.setInverseBackgroundForced(true);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onClick();
                }
            }
        });
        builder.show();
    }

    /**
     * The custom-view dialog last shown through showDialog(Context, View). The confirm layouts
     * close and clear it.
     */
    Dialog dialog;

    /**
     * Dismisses and forgets the popup held in popupWindow, if one is showing. Popups from
     * showBottomMenu are not held there.
     */
    public void hidePop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The bottom popup from showBottomInput or showBottomView. The dimming overlay's click handler
     * and hidePop close it.
     */
    protected HapuPopupWindow popupWindow;


    /**
     * 显示底边输入框
     *
     * @param title     输入项名称，为空时用于提示
     * @param hint      输入框hint
     * @param btnName   按钮名称
     * @param isSecret  是否更改输入类型
     * @param onMessage 输入框结果回调
     */
    public void showBottomInput(String title, final String hint, String btnName, boolean isSecret, OnInputListener onMessage) {
        // Shows a bottom popup with one text field and a button. An empty submit shows a toast
        // naming title and keeps the popup open. A valid submit hides the keyboard, passes the
        // text to the listener and closes the popup 200 ms later.
        View view1 = getLayoutInflater().inflate(R.layout.public_bottom_input_view, null);
        this.onInputListener = onMessage;
        final EditText editText = (EditText) view1.findViewById(R.id.txtValue);
        editText.setHint(hint);
        // onMessage must not be null, since its value field is read here to prefill the field.
        if (ToolUtil.stringNotNull(onMessage.value)) {
            editText.setText(onMessage.value);
        }
        // Password mode masks the typed characters.
        if (isSecret) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        TextView iv = (TextView) view1.findViewById(R.id.btnOk);
        iv.setText(btnName);
        final OnInputListener onInputListener = onMessage;
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ToolUtil.stringIsNull(editText.getText().toString())) {
                    showToast("请输入" + title);
                    return;
                }
                hideInput(editText);
                onInputListener.onInput(editText.getText().toString());
                // The close is delayed and reads the popupWindow field when it runs, so it closes
                // whatever popup the field holds by then.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        popupWindow.dismiss();
                    };
                }.sendEmptyMessageDelayed(0, 200);
            }
        });
        // Assigned to the field so that hidePop and the dimming overlay can close it.
        popupWindow = new HapuPopupWindow(view1, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // On close, the keyboard is hidden and the background is restored, whichever way the popup
        // was closed.
        popupWindow.setOnDismissListener(new HapuPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideInput(editText);
                setBackgroundAlpha(1.0f);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 设置为要弹出软键盘,如果不设置InputMethodMode,EditText无法获取输入法,
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这里设置显示PopuWindow之后在外部点击是否会关闭掉PopuWindow
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // The anchor is R.id.rootView, so the layout of an activity that calls this has to contain
        // a view with that id.
        popupWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setBackgroundAlpha(0.6f);
        // The keyboard is requested 500 ms later, after the popup has been shown, so the field can
        // take focus.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(editText);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Shows any view as a bottom popup and returns it so the caller can close it. It uses
     * setBackgroundAlpha2, so it always dims the window and never uses the touming overlay.
     */
    public HapuPopupWindow showBottomView(View view) {
        popupWindow = new HapuPopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOnDismissListener(new HapuPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha2(1.0f);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 设置为要弹出软键盘,如果不设置InputMethodMode,EditText无法获取输入法,
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这里设置显示PopuWindow之后在外部点击是否会关闭掉PopuWindow
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.pop_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setBackgroundAlpha2(0.6f);
        return popupWindow;
    }

    /**
     * With a touming view in the layout, any alpha other than exactly 1.0 shows that view and
     * makes a tap on it close popupWindow, while 1.0 hides it. Without that view, the call goes to
     * a BaseTabActivity parent or else dims this window.
     */
    public void setBackgroundAlpha(float alpha) {
        if (findViewById(R.id.touming) != null) {
            if (alpha == 1.0f) {
                findViewById(R.id.touming).setVisibility(View.GONE);
            } else {
                findViewById(R.id.touming).setVisibility(View.VISIBLE);
                findViewById(R.id.touming).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                });
            }
        } else {
            // Inside a tab host the parent's window is the one on screen, so the parent handles
            // the dimming.
            if (getParent() instanceof BaseTabActivity) {
                ((BaseTabActivity) getParent()).setBackgroundAlpha(alpha);
            } else {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = alpha;
                // The dim flag is added for any alpha other than exactly 1.0, so callers restore
                // with 1.0f.
                if (alpha == 1.0f) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Same window dimming as setBackgroundAlpha but never uses the touming overlay.
     */
    public void setBackgroundAlpha2(float alpha) {
        if (getParent() instanceof BaseTabActivity) {
            ((BaseTabActivity) getParent()).setBackgroundAlpha(alpha);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = alpha;
            if (alpha == 1.0f) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Reports true as soon as onDestroy has begun; before that it falls back to the platform
     * answer.
     */
    @Override
    public boolean isDestroyed() {
        if (isDestroyed) {
            return isDestroyed;
        } else {
            return super.isDestroyed();
        }
    }

    /**
     * Sets the flag, leaves the tab parent's activity list and drops the adapter from the shared
     * adapters list before the platform teardown runs.
     */
    @Override
    protected void onDestroy() {
        isDestroyed=true;
        if (getParent() != null && getParent() instanceof BaseTabActivity) {
            ((BaseTabActivity) getParent()).activities.remove(BaseActivity.this);
        }
        if (adapter != null) {
            DefaultDynamicAdapter.adapters.remove(adapter);
        }
        super.onDestroy();
    }

    /**
     * Registers with a BaseTabActivity parent, mirroring the removal in onDestroy, and makes this
     * the context that HttpUtil uses, so the most recently created activity wins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
        this.savedInstanceState = savedInstanceState;
        if (getParent() != null && getParent() instanceof BaseTabActivity) {
            ((BaseTabActivity) getParent()).activities.add(BaseActivity.this);
        }


        HttpUtil.mContext = this;
        // A stored value of "2" gives a black status bar with light icons and BlackTheme. Any
        // other value, or none, gives a white bar with dark icons and Activity_Theme.
        String color = DataUtil.getString(BaseActivity.this, "color.modal");
        if (ToolUtil.stringNotNull(color)) {
            if (color.equals("2")) {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
                StatusBarCompat.cancelLightStatusBar(this);
                setTheme(R.style.BlackTheme);
            } else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
                StatusBarCompat.changeToLightStatusBar(this);
                setTheme(R.style.Activity_Theme);
            }
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
            StatusBarCompat.changeToLightStatusBar(this);
            setTheme(R.style.Activity_Theme);
        }
    }

    protected Context getContext() {
        return BaseActivity.this;
    }

    /**
     * Drops a launch whose target class matches the one launched in the last 600 ms, which blocks
     * double taps. Intents with no explicit component are never blocked and do not start the timer
     * state.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // 600毫秒内不重复打开同一个Activity
        if (intent.getComponent() != null) {
            if (preCls != null && intent.getComponent().getClassName().equals(preCls)) {
                return;
            }
            preCls = intent.getComponent().getClassName();
        }
        super.startActivityForResult(intent, requestCode);
        // A background thread resets preCls to an empty string after 600 ms, which no class name
        // equals, so the same class can be launched again. Each launch starts its own thread, so
        // an earlier thread can clear the guard set by a later launch.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(600);
                    preCls = "";
                } catch (Exception e) {
                }
            }

        }.start();
    }

    /**
     * Class name of the last launched component, or empty or null when none is blocked.
     */
    String preCls;

    /**
     * Hook for subclasses that returns null by default.
     */
    public List getData(int getKey) {

        return null;
    }

    public void notifyDataSet() {

    }

    /**
     * Called after each page that showWebViewByHtml loads finishes, once the image click script
     * has been injected; does nothing by default.
     */
    public void onPageFinished(WebView view, String url) {

    }

    /**
     * Has no-op defaults, so a caller overrides only the forms it needs. It is an inner class, so
     * instances are made from within an activity.
     */
    public class OnImageSelectListener {
        public void onSelect(String result) {

        }

        public void onSelect(List<String> result) {

        }

        public void onSelectPicker(List<ImageItem> result) {

        }
    }

    /**
     * Receives the tapped index and its label from showBottomMenu.
     */
    public interface OnMenuSelectListener {
        void onSelect(int position, String item);
    }

    public interface onDialogClick {
        public void onClick();
    }

    /**
     * month is the picker's 0-based value, while date holds the 1-based, zero-padded text, trimmed
     * to the parts that were shown.
     */
    public interface OnDateSelectListener {
        /**
         * @param year
         * @param month
         * @param day
         * @param date  yyyy-MM-dd格式
         */
        public void onSelect(int year, int month, int day, String date);
    }

    /**
     * Receives the friend result's string extras as a map.
     */
    public interface OnSelectFriendListener {
        public void onSelect(Map<String, String> result);
    }

    /**
     * The value field carries text used to prefill the input field in showBottomInput, and the
     * no-arg constructor leaves it null.
     */
    public static abstract class OnInputListener {

        public OnInputListener(String string) {
            super();
            this.value = string;
        }

        public OnInputListener() {
        }

        public abstract void onInput(String input);

        public String value;
    }

    private OnInputListener onInputListener;

    private OnImageSelectListener onImageSelectListener;

    private OnSelectFriendListener onSelectFriendListener;

    /**
     * requestCode is assigned by startActivityForResult(Intent, OnActivityResultListener), and
     * onActivityResult compares against it; any value set earlier is overwritten.
     */
    public static abstract class OnActivityResultListener {
        public int requestCode = 0;

        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
