/*
 * Shows a bottom-sheet numeric keypad for entering a price and reports the typed text to an
 * OnInputListener. show() inflates the layout and wires every digit key and the dot key to one
 * shared handler that appends the key's label to the value string; the delete and OK keys get
 * their own handlers. The value string lives on the instance, so it carries over if show() is
 * called again. Callers learn of changes only through onInput, and through onSubmit they decide
 * whether OK closes the popup.
 */
package com.dorvofen.app.hapu.activity.wallet.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class WalletPriceInputView {

    /**
     * Callback for the keypad. The value onSubmit returns controls whether OK hides the popup; by
     * default it returns false, so the popup stays open.
     */
    public abstract static class OnInputListener {

        public abstract void onInput(String price);

        public boolean onSubmit() {
            return false;
        }
    }

    TextView btnNumber0;
    TextView btnNumber1;
    TextView btnNumber2;
    TextView btnNumber3;
    TextView btnNumber4;
    TextView btnNumber5;
    TextView btnNumber6;
    TextView btnNumber7;
    TextView btnNumber8;
    TextView btnNumber9;
    TextView btnNumberDot;
    View btnDelete;
    View btnOk;

    /**
     * Text typed so far; it starts empty and only the key handlers change it.
     */
    String value = "";

    BaseActivity baseActivity;
    OnInputListener onInputListener;

    public WalletPriceInputView(BaseActivity baseActivity, OnInputListener onInputListener) {
        this.baseActivity = baseActivity;
        this.onInputListener = onInputListener;
    }

    public void show() {
        View view = baseActivity.getLayoutInflater().inflate(R.layout.wallet_price_input_view, null);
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
        btnOk = view.findViewById(R.id.btnOk);
        btnDelete = view.findViewById(R.id.btnDelete);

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

        view.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty value the substring call throws and the exception is caught, so
                // value stays empty and onInput still receives the empty string.
                try {
                    value = value.substring(0, value.length() - 1);
                } catch (Exception e) {
                }
                onInputListener.onInput(value);
            }
        });

        view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is hidden only when the listener accepts the submit.
                if (onInputListener.onSubmit())
                    baseActivity.hidePop();
            }
        });
        baseActivity.showBottomView(view);
    }

    class OnInputClickLisenter implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView button = (TextView) v;
            // The key's label is appended even when the result will not parse, so a lone "." is
            // kept but not reported. After input such as "1.2.", later presses are kept but not
            // reported until deletes bring the text back to a parseable number.
            value += button.getText().toString();
            try {
                // only report the value when it parses as a number
                Double.parseDouble(value);
                onInputListener.onInput(value);
            } catch (Exception e) {
            }
        }
    }

}
