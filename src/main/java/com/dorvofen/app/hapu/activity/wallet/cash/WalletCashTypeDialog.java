/*
 * Lets the user pick one option from a list of ModelType entries shown in a dialog and passes the
 * picked entry to a callback. show builds one row per entry and tags each row with its entry.
 * Tapping a row calls setCheckItem, which records selectModel and updates the check icons on all
 * rows by comparing keys. The submit button passes selectModel to OnSelectListener, or shows a
 * toast when nothing is picked. show must run before setCheckItem or dismiss can act, because they
 * use the views and dialog it creates.
 */
package com.dorvofen.app.hapu.activity.wallet.cash;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

import java.util.List;

/**
 * 选择提现方式
 */
public class WalletCashTypeDialog {
    BaseActivity baseActivity;
    Dialog dialog;
    View view;
    LinearLayout contentList;
    /**
     * Entries to list, in display order; stored as given and read on each call to show.
     */
    private List<ModelType> dataList;
    private OnSelectListener onSelectListener;
    /**
     * Entry last tapped; it stays null until a row is clicked, and submit checks for that.
     */
    private ModelType selectModel;

    public WalletCashTypeDialog(BaseActivity activity, List<ModelType> fields, OnSelectListener onSelectListener) {
        this.baseActivity = activity;
        this.dataList = fields;
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        // The whole view tree is inflated again on each call, so rows and check marks from an
        // earlier show are not carried over.
        view = baseActivity.getLayoutInflater().inflate(R.layout.wallet_select_cash_type, null);

        contentList = (LinearLayout) view.findViewById(R.id.contentList);
        contentList.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // Declared final so the click listener below can capture this row's entry.
            final ModelType model = dataList.get(i);

            View itemView = baseActivity.getLayoutInflater().inflate(R.layout.wallet_select_cash_type_item, null);
            baseActivity.setTextView(R.id.txtType,model.getTitle(), itemView);
            // Every row starts unchecked; only a tap changes that.
            itemView.findViewById(R.id.imgCheckYes).setVisibility(View.GONE);
            itemView.findViewById(R.id.imgCheckNo).setVisibility(View.VISIBLE);
            ImageView imgHead = (ImageView) itemView.findViewById(R.id.imgIcon);
            imgHead.setImageDrawable(baseActivity.getResources().getDrawable(model.getDrawableIcon()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckItem(model);
                }
            });

            // The tag lets setCheckItem read back each row's entry without keeping a separate
            // index.
            itemView.setTag(model);
            contentList.addView(itemView);
        }


        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        dialog = baseActivity.showDialog(view);
        // Sets a transparent background on the grandparent of the inflated view inside the dialog.
        // Any exception, for instance from a missing parent, is ignored and the dialog keeps its
        // default background.
        try {
            ((View) view.getParent().getParent()).setBackgroundColor(baseActivity.getResources().getColor(R.color.transparent));
        } catch (Exception e) {
        }
    }


    /**
     * Does not dismiss the dialog itself; closing it after a choice is left to the listener or the
     * close button.
     */
    public void submit() {
        if (selectModel != null) {
            onSelectListener.onSelect(selectModel);
        } else {
            baseActivity.showToast("请选择提现方式");
        }
    }

    /**
     * Marks as checked every row whose key equals the given one, so if two entries shared a key,
     * tapping either would check both. Relies on every child of contentList carrying a ModelType
     * tag, as set in show.
     */
    private void setCheckItem(ModelType model) {
        this.selectModel = model;

        for (int i = 0; i < contentList.getChildCount(); i++) {
            View v = contentList.getChildAt(i);
            ModelType modelType = (ModelType) v.getTag();
            if (modelType.getKey().equals(model.getKey())) {
                v.findViewById(R.id.imgCheckYes).setVisibility(View.VISIBLE);
                v.findViewById(R.id.imgCheckNo).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.imgCheckYes).setVisibility(View.GONE);
                v.findViewById(R.id.imgCheckNo).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing the field makes repeated calls, and calls made before show, do nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Receives the entry that is selected when the submit button is pressed.
     */
    public static interface OnSelectListener {
        void onSelect(ModelType model);
    }

    /**
     * 类型选择模型
     */
    public static class ModelType {
        private String key; //值
        private int drawableIcon; //图标
        private String title; //标题
        private String desc; //描述

        public ModelType(String key, int drawableIcon, String title, String desc) {
            this.key = key;
            this.drawableIcon = drawableIcon;
            this.title = title;
            this.desc = desc;
        }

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
