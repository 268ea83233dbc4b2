/*
 * Shows a bottom sheet where the user picks one QQ type from a list loaded through QQCacheManager,
 * then passes the chosen row's map to an OnSelectListener. show() requests the list. Its callback
 * calls init, which inflates the layout, binds each row through an anonymous SimpleAdapter and
 * wires the close and submit buttons. The selection is kept in selectedIndex: row clicks set it
 * and redraw the list, and the submit button reads it. Submitting with nothing chosen shows a
 * toast and leaves the sheet open.
 */
package com.dorvofen.app.hapu.activity.qq.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.cache.QQCacheManager;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.util.List;
import java.util.Map;

public class SelectQQTypeBottomView {

    BaseActivity baseActivity;
    AsyncLoader loader;
    ListView listView;
    private OnSelectListener onSelectListener;

    public SelectQQTypeBottomView(BaseActivity baseActivity, OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        this.onSelectListener = onSelectListener;
    }

    /**
     * Only starts the fetch. The sheet is built and shown inside the result callback, so nothing
     * appears until the list arrives.
     */
    public void show(){
        final QQCacheManager qqCacheManager = new QQCacheManager(baseActivity);
        qqCacheManager.getAllQQTypeList(new QQCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> data) {
                init(data);
            }
        });
    }

    /**
     * Holds the index in the data list of the checked row, or -1 when no row is chosen. init never
     * resets it, so a second show on the same instance keeps the earlier choice.
     */
    public Integer selectedIndex = -1;

    private void init(final List<Map<String, String>> dataList) {
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        View view = LayoutInflater.from(baseActivity).inflate(R.layout.qq_add_select_qq_type_bottom_view, null);
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });
        listView = view.findViewById(R.id.listView);
        // The key and id arrays are empty, so SimpleAdapter binds nothing itself. It only inflates
        // the row layout, and getView fills every field by hand.
        SimpleAdapter simpleAdapter = new SimpleAdapter(baseActivity, dataList, R.layout.qq_add_select_qq_type_bottom_view_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View contentView = super.getView(position, convertView, parent);
                Map<String, String> data = dataList.get(position);
                ImageView imgIcon = (ImageView) contentView.findViewById(R.id.imgIcon);
                View viewColor = contentView.findViewById(R.id.viewColor);
                loader.displayImage(data.get("themeIco"), imgIcon);
                // themeColor is stored without the hash sign, so for example "FF8800" is parsed as
                // "#FF8800". Rows with no value skip the call.
                if (ToolUtil.stringNotNull(data.get("themeColor"))) {
                    viewColor.setBackgroundColor(Color.parseColor("#" +data.get("themeColor")));
                }

                baseActivity.setTextView(R.id.txtQQType, data.get("themeName"), contentView);
                baseActivity.setTextView(R.id.txtQQCount, data.get("socialSum") + "个圈子", contentView);
                contentView.setClickable(true);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustCheckBox cb = v.findViewById(R.id.checkbox);
                        cb.setChecked(true);

                        // The checkbox is set directly for immediate feedback.
                        // notifyDataSetChanged then rebinds every row, and the check below
                        // unchecks the previously chosen row.
                        selectedIndex = position;

                        notifyDataSetChanged();
                    }
                });
                CustCheckBox cb = contentView.findViewById(R.id.checkbox);
                // This is recomputed on every bind because row views are recycled. A reused view
                // would otherwise show another row's check state.
                cb.setChecked(selectedIndex == position);

                return contentView;
            }
        };
        listView.setAdapter(simpleAdapter);


        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is hidden before the listener runs, and the listener receives the raw
                // map of the chosen row.
                if (selectedIndex >= 0 ){
                    baseActivity.hidePop();
                    if (onSelectListener != null){
                        onSelectListener.onSelect(dataList.get(selectedIndex));
                    }
                }else {
                    baseActivity.showToast("请选择题材");
                }
            }
        });
        baseActivity.showBottomView(view);
    }

    /**
     * Receives the chosen row's map, which has keys such as themeName, themeIco, themeColor and
     * socialSum.
     */
    public interface OnSelectListener{
        public void onSelect(Map<String, String> map);
    }
}
