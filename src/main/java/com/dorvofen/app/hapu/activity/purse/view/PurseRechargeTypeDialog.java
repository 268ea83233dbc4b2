/*
 * Shows a modal that lists payment options: one tappable row per PurseType, each with its title
 * and icon, plus the given amount text and a close button. Nothing is inflated until show(), which
 * builds the view, wires the handlers and keeps the created Dialog so dismiss() can close it. A
 * tapped row is only passed to OnSelectListener. The dialog stays open unless the listener calls
 * dismiss().
 */
package com.dorvofen.app.hapu.activity.purse.view;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

import java.util.List;

public class PurseRechargeTypeDialog {
    BaseActivity baseActivity;
    Dialog dialog;
    View view;
    String             money;
    private OnSelectListener onSelectListener;
    private List<PurseType> dataList;

    /**
     * Only stores the references. dataList must be non-null by the time show() runs, because
     * show() reads its size.
     */
    public PurseRechargeTypeDialog(BaseActivity baseActivity, String money, List<PurseType> dataList,
                               OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        this.dataList = dataList;
        this.money = money;
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        this.view = this.baseActivity.getLayoutInflater().inflate(R.layout.purse_select_recharge_type, null);
        LinearLayout parent = (LinearLayout) this.view.findViewById(R.id.contentList);
        // Clears any children the layout already has, so the list holds exactly one row per
        // dataList entry and nothing else.
        parent.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // Declared final so each row's anonymous click listener captures its own entry rather
            // than the loop index.
            final PurseType model = dataList.get(i);
            View view = this.baseActivity.getLayoutInflater().inflate(R.layout.purse_select_recharge_type_item,  null);
            this.baseActivity.setTextView(R.id.txtType, model.getTitle(), view);
            ((ImageView) view.findViewById(R.id.imgIcon)).setImageDrawable(this.baseActivity.getResources().getDrawable(model.getDrawableIcon()));
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reports the chosen entry without closing the dialog; closing is left to the
                    // listener through dismiss().
                    onSelectListener.onSelect(model);
                }
            });
            parent.addView(view);
        }
        this.view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        // The amount string is shown exactly as passed in, with no formatting.
        this.baseActivity.setTextView(R.id.txtMoney, money, this.view);
        this.dialog = this.baseActivity.showDialog(this.view);
        // Clears the background of the view two levels above the content. Any exception, such as a
        // null parent, is swallowed, so the dialog still appears with its default background.
        try {
            ((View) this.view.getParent().getParent()).setBackgroundColor(this.baseActivity.getResources().getColor(R.color.transparent));
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        // The guard makes dismiss() do nothing before show() or after an earlier dismiss. Nulling
        // the field makes a repeated call harmless.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public interface OnSelectListener {
        void  onSelect(PurseType model);
    }

    /**
     * Holds one option. Only the title and icon resource id are drawn here; key and desc are
     * simply carried through to the listener.
     */
    public static class PurseType {

        public PurseType(String key, int drawableIcon,String title,String desc){
            this.key=key;
            this.drawableIcon=drawableIcon;
            this.title=title;
            this.desc=desc;
        }
        private String key;
        private int drawableIcon;
        private String title;
        private String desc;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getDrawableIcon() {
            return drawableIcon;
        }

        public void setDrawableIcon(int drawableIcon) {
            this.drawableIcon = drawableIcon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
