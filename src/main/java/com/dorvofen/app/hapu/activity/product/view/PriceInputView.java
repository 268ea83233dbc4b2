/*
 * Shows a bottom sheet with an on-screen numeric keypad that fills two amount fields: txtPrice,
 * and txtYunFei, whose text is reported as transportPrice. Digit and dot taps append to whichever
 * field txtSelected points at, and text is kept only if it still parses as a double. Each field's
 * watcher trims the text to two decimals and moves that field's marker view, guanbiao1 or
 * guanbiao2, beside the text. A Handler toggles the current marker's visibility every 500 ms.
 * Confirming requires a price, and also a transport amount unless the checkbox is checked, then
 * closes the popup and reports the raw strings and the checkbox state to OnInputListener.
 */
package com.dorvofen.app.hapu.activity.product.view;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

public class PriceInputView {
    BaseActivity baseActivity;
    OnInputListener onInputListener;

    /**
     * Each key's label text is exactly what OnInputClickLisenter appends, so the layout's text for
     * a key decides the character typed.
     */
    TextView btnNumber7;
    TextView btnNumber8;
    TextView btnNumber9;
    TextView btnNumber4;
    TextView btnNumber5;
    TextView btnNumber6;
    TextView btnNumber1;
    TextView btnNumber2;
    TextView btnNumber3;
    TextView btnNumberDot;
    TextView btnNumber0;

    View btnOk;
    View btnDelete;

    EditText txtPrice;
    EditText txtYunFei;
    CustCheckBox checkbox;
    /**
     * Target of keypad and delete taps. It starts as txtPrice and is switched by tapping
     * contentPrice or contentYunFei.
     */
    EditText txtSelected;
    View view;

    /**
     * Null until show() calls startGuanBiao, and the blink handler skips the toggle while it is
     * null.
     */
    View currentGuanBiao = null;

    /**
     * 74 dp in pixels, computed in show(). Used as a marker's left margin while its field is empty
     * and showing the hint.
     */
    int dp74;

    public PriceInputView(BaseActivity baseActivity, OnInputListener onInputListener) {
        this.baseActivity = baseActivity;
        this.onInputListener = onInputListener;
    }

    /**
     * Every view field is looked up here, so setPrice and setTransportPrice work only after this
     * call. Each call inflates a fresh layout and replaces those fields.
     */
    public void show() {

        dp74 = ToolUtil.dip2px(baseActivity, 74.0F);

        view = baseActivity.getLayoutInflater().inflate(R.layout.public_price_input_view, null);
        checkbox = (CustCheckBox) view.findViewById(R.id.checkbox);
        btnNumber0 = (TextView) view.findViewById(R.id.btnNumber0);
        btnNumber1 = (TextView) view.findViewById(R.id.btnNumber1);
        btnNumber2 = (TextView) view.findViewById(R.id.btnNumber2);
        btnNumber3 = (TextView) view.findViewById(R.id.btnNumber3);
        btnNumber4 = (TextView) view.findViewById(R.id.btnNumber4);
        btnNumber5 = (TextView) view.findViewById(R.id.btnNumber5);
        btnNumber6 = (TextView) view.findViewById(R.id.btnNumber6);
        btnNumber7 = (TextView) view.findViewById(R.id.btnNumber7);
        btnNumber8 = (TextView) view.findViewById(R.id.btnNumber8);
        btnNumber9 = (TextView) view.findViewById(R.id.btnNumber9);
        btnNumberDot = (TextView) view.findViewById(R.id.btnNumberDot);
        btnOk = (View) view.findViewById(R.id.btnOk);
        btnDelete = (View) view.findViewById(R.id.btnDelete);

        btnNumber0.setOnClickListener(new OnInputClickLisenter());
        btnNumber1.setOnClickListener(new OnInputClickLisenter());
        btnNumber2.setOnClickListener(new OnInputClickLisenter());
        btnNumber3.setOnClickListener(new OnInputClickLisenter());
        btnNumber4.setOnClickListener(new OnInputClickLisenter());
        btnNumber5.setOnClickListener(new OnInputClickLisenter());
        btnNumber6.setOnClickListener(new OnInputClickLisenter());
        btnNumber7.setOnClickListener(new OnInputClickLisenter());
        btnNumber8.setOnClickListener(new OnInputClickLisenter());
        btnNumber9.setOnClickListener(new OnInputClickLisenter());
        btnNumberDot.setOnClickListener(new OnInputClickLisenter());

        txtPrice = (EditText) view.findViewById(R.id.txtPrice);
        txtYunFei = (EditText) view.findViewById(R.id.txtYunFei);
        // Price is the initial target, matching the marker that startGuanBiao starts below.
        txtSelected = txtPrice;
        txtSelected.setFocusable(true);
        txtPrice.requestFocus();

        txtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.contains(".")) {
                    // Keeps at most two digits after the first dot. For "12.345" the dot is at
                    // index 2, pot is 5, and the text becomes "12.34". The setText call re-enters
                    // this watcher, but then pot equals the length, so nothing changes and the
                    // recursion ends.
                    int pot = temp.indexOf(".") + 3;
                    if (pot < temp.length()) {
                        temp = temp.substring(0, pot);
                        txtPrice.setText(temp);
                        txtPrice.setSelection(temp.length());
                    }
                }

                // An empty field shows the hint and places the marker at the fixed dp74 margin
                // with no RIGHT_OF rule. Once the field has text, the marker is laid out directly
                // right of txtPrice with zero margin.
                if (ToolUtil.stringIsNull(txtPrice.getText().toString())) {
                    txtPrice.setHint("￥0.00");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.guanbiao1).getLayoutParams();
                    layoutParams.leftMargin = dp74;
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    view.findViewById(R.id.guanbiao1).setLayoutParams(layoutParams);
                } else {
                    txtPrice.setHint("");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.guanbiao1).getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.txtPrice);
                    view.findViewById(R.id.guanbiao1).setLayoutParams(layoutParams);
                }
            }
        });
        startGuanBiao(view.findViewById(R.id.guanbiao1));
        // Starts the blink loop. The handler reposts itself every 500 ms while the sheet is
        // attached to a window, and the loop stops when the sheet is detached.
        handler.sendEmptyMessage(0);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Clearing pending messages before restarting leaves a single blink chain when the
                // sheet is attached again.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeMessages(0);
            }
        });

        txtYunFei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same two-decimal trim and marker placement as the price watcher, applied to
                // txtYunFei and guanbiao2.
                String temp = s.toString();
                if (temp.contains(".")) {
                    int pot = temp.indexOf(".") + 3;
                    if (pot < temp.length()) {
                        temp = temp.substring(0, pot);
                        txtYunFei.setText(temp);
                        txtYunFei.setSelection(temp.length());
                    }
                }
                if (ToolUtil.stringIsNull(txtYunFei.getText().toString())) {
                    txtYunFei.setHint("￥0.00");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.guanbiao2).getLayoutParams();
                    layoutParams.leftMargin = dp74;
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    view.findViewById(R.id.guanbiao2).setLayoutParams(layoutParams);
                } else {
                    txtYunFei.setHint("");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.guanbiao2).getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.txtYunFei);
                    view.findViewById(R.id.guanbiao2).setLayoutParams(layoutParams);
                }
            }
        });

        // Tapping a row sends later keypad input and the blinking marker to that row's field.
        view.findViewById(R.id.contentPrice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtPrice.setFocusable(true);
                txtPrice.requestFocus();
                txtSelected = txtPrice;
                startGuanBiao(PriceInputView.this.view.findViewById(R.id.guanbiao1));
            }
        });
        view.findViewById(R.id.contentYunFei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtYunFei.setFocusable(true);
                txtYunFei.requestFocus();
                txtSelected = txtYunFei;
                startGuanBiao(PriceInputView.this.view.findViewById(R.id.guanbiao2));
            }
        });


        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last character of the selected field. On an empty field,
                // substring(0, -1) throws and the empty catch turns the tap into a no-op. The new
                // text still passes through the field's watcher.
                try {
                    String value = txtSelected.getText().toString();
                    value = value.substring(0, value.length() - 1);
                    txtSelected.setText(value);
                } catch (Exception e) {
                }
            }
        });

        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A price is always required. The transport amount may be empty only when the
                // checkbox is checked, and in that case an empty string is still passed to
                // onInput.
                if (ToolUtil.stringIsNull(txtPrice.getText().toString())) {
                    baseActivity.showToast("请输入价格");
                } else {
                    if (!checkbox.isChecked() && ToolUtil.stringIsNull(txtYunFei.getText().toString())) {
                        baseActivity.showToast("请输入运费");
                    } else {
                        baseActivity.hidePop();
                        if (onInputListener != null) {
                            // The listener gets the unparsed text, which can end with a dot, such
                            // as "12.", because the keypad accepts that form.
                            onInputListener.onInput(txtPrice.getText().toString(), txtYunFei.getText().toString(), checkbox.isChecked());
                        }
                    }
                }
            }
        });

        baseActivity.showBottomView(view);
    }

    /**
     * Re-selecting the current marker returns early, so it keeps its blink phase. Otherwise both
     * markers are hidden, and the given one is shown and recorded for the handler to toggle.
     */
    private void startGuanBiao(View view) {
        if (view.equals(currentGuanBiao)) {
            return;
        }
        this.view.findViewById(R.id.guanbiao1).setVisibility(View.GONE);
        this.view.findViewById(R.id.guanbiao2).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        currentGuanBiao = view;
    }

    /**
     * Only valid after show() has assigned txtPrice. The text passes through the watcher, so
     * "9.999" is stored as "9.99".
     */
    public void setPrice(String price) {
        txtPrice.setText(price);
    }

    /**
     * Same precondition and two-decimal trim as setPrice, applied to txtYunFei.
     */
    public void setTransportPrice(String transportPrice) {
        txtYunFei.setText(transportPrice);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object. Each message flips the marker and schedules the next one after 500 ms,
     * which gives a one-second visible and hidden cycle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currentGuanBiao != null) {
                currentGuanBiao.setVisibility(currentGuanBiao.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * is_include_postage carries the checkbox state, and transportPrice may be empty when it is
     * true.
     */
    public interface OnInputListener {
        void onInput(String price, String transportPrice, boolean is_include_postage);
    }

    class OnInputClickLisenter implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            TextView textView = (TextView) view;
            // Keeps the appended text only if Double.parseDouble accepts it. "12" plus "." gives
            // "12.", which is kept, while "12.5" plus "." gives "12.5.", which is dropped. A lone
            // "." is rejected, but repeated zeros such as "00" are accepted.
            final String value = txtSelected.getText().toString() + textView.getText().toString();
            try {
                Double.parseDouble(value);
                txtSelected.setText(value);
            } catch (Exception e) {

            }
        }
    }
}
