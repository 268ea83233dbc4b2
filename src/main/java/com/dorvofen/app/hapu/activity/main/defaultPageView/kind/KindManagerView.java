/*
 * Shows a popup for managing chosen themes: a drag-sortable grid of the chosen list (mineList)
 * above a wrapping row of the remaining themes (typeList). The constructor derives typeList as the
 * entries of dataList whose themeId is not in mineList. After that, add and remove buttons move
 * maps between the two lists and rebuild the row, and dragging reorders mineList through the
 * adapter. mineList is the caller's own list object, so these edits reach it directly, and on
 * dismissal onChangeListener receives the result of copyList on it.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.kind;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.AutoLinefeedLayout;
import com.dorvofen.app.hapu.view.dragView.DragAdapter;
import com.dorvofen.app.hapu.view.dragView.DragSortGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KindManagerView {
    /**
     * 拖拽grid
     */
    DragSortGridView gridView;
    /**
     * 交互时所使用的与GridView平级的FrameLayout(用于显示拖拽item)
     */
    FrameLayout frameLayout;
    /**
     * 适配器
     */
    GridViewAdapter adapter;

    PopupWindow popupWindow;
    View view;

    private OnDataModelMoveListener onDataModelMoveListener;

    /**
     * 已有数据
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * 已经加入的
     */
    List<Map<String, String>> mineList = new ArrayList<>();

    List<Map<String, String>> typeList = new ArrayList<>();

    BaseActivity baseActivity;

    /**
     * Example: dataList themeIds {1, 2, 3} with mineList {2} gives typeList {1, 3}, kept in
     * dataList order. If a mineList entry has no themeId the equals call throws, the catch logs
     * it, and typeList holds only what was collected before that point.
     */
    public KindManagerView(BaseActivity baseActivity, List<Map<String, String>> mineList, List<Map<String, String>> dataList) {
        this.baseActivity = baseActivity;
        this.dataList = dataList;
        this.mineList = mineList;
        try {
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, String> map = dataList.get(i);
                boolean isHave = false;
                for (int j = 0; j < mineList.size(); j++) {
                    String id = mineList.get(j).get("themeId");
                    if (id.equals(map.get("themeId"))) {
                        isHave = true;
                        break;
                    }
                }
                if (isHave == false) {
                    typeList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View anchor, final OnChangeListener onChangeListener) {
        view = baseActivity.getLayoutInflater().inflate(R.layout.public_kind_manager, null);
        initView();
        // The popup is the screen height less 70dp tall; with a 2400px screen at density 3 that is
        // 2400 - 210 = 2190px.
        int height = ToolUtil.getScreentHeight(baseActivity) - ToolUtil.dip2px(baseActivity, 70);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);


        // Any dismissal, whether from btnClose, contentTemp or a touch outside, reports mineList
        // as it stands at that moment.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onChangeListener.onChange(ToolUtil.copyList(mineList));
            }
        });


        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        view.findViewById(R.id.contentTemp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });


        // The negative 30dp offset pulls the popup up so it overlaps the bottom of the anchor.
        popupWindow.showAsDropDown(anchor, 0, -ToolUtil.dip2px(baseActivity, 30));
    }

    private void initView() {
        gridView = view.findViewById(R.id.gridView);
        // The adapter is bound to mineList and the row lookups below read mineList by index, so
        // the grid mirrors that list.
        adapter = new GridViewAdapter(baseActivity, mineList, R.layout.public_kind_manager_item, new String[0], new int[0]) {
            @Override
            public View getView(final int index, View v, ViewGroup parent) {
                View view = super.getView(index, v, parent);
                final Map<String, String> map = mineList.get(index);
                TextView txtTuiJian = view.findViewById(R.id.txtTuiJian);
                TextView txtDesc = view.findViewById(R.id.txtDesc);
                txtTuiJian.setVisibility(View.GONE);
                txtDesc.setVisibility(View.GONE);

                // An entry named 推荐 shows the txtTuiJian label instead of its name in txtDesc.
                if (ToolUtil.stringNotNull(map.get("themeName")) && map.get("themeName").equals("推荐")) {
                    txtTuiJian.setVisibility(View.VISIBLE);
                } else {
                    txtDesc.setVisibility(View.VISIBLE);
                    txtDesc.setText(map.get("themeName"));
                }

                // The first entry gets no remove button, matching the single fixed position set
                // below, so it stays at position 0 and cannot be taken out.
                if (index == 0) {
                    view.findViewById(R.id.imgJian).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.imgJian).setVisibility(View.VISIBLE);
                }

                view.findViewById(R.id.imgJian).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing moves the map to the end of typeList, then both the grid and
                        // the row are redrawn so their indexes are recomputed.
                        Map<String, String> remove = mineList.remove(index);



                        typeList.add(remove);
                        adapter.notifyDataSetChanged();
                        initAllList();
                    }
                });


                return view;
            }
        };
        gridView.setAdapter(adapter);


        if (frameLayout != null) {
            gridView.setAnimFrame(frameLayout);
            gridView.setDragModel(1);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


            }
        });
        /**
         * 设置拖拽模式
         */
        gridView.setDragModel(1);
        /**
         * 设置有多少个Item不参与拖拽，从第一个Item开始算
         * 这里第一个item不能拖拽，所以参数为1
         */
        gridView.setNoPositionChangeItemCount(1);


        initAllList();
    }

    private void initAllList() {
        AutoLinefeedLayout contentList = view.findViewById(R.id.contentList);
        // Clearing first makes each call a full rebuild from typeList, so chips never duplicate.
        contentList.removeAllViews();
        int w = ToolUtil.dip2px(baseActivity, 30);
        int height = ToolUtil.dip2px(baseActivity, 35);
        int width = ToolUtil.getScreentWidth(baseActivity) - w;
        for (int i = 0; i < typeList.size(); i++) {
            final Map<String, String> map = typeList.get(i);
            View v = baseActivity.getLayoutInflater().inflate(R.layout.public_kind_manager_item_02, null);
            // Each chip is a quarter of the screen width less 30dp, and 35dp tall; on a 1080px
            // screen at density 3 that is (1080 - 90) / 4 = 247px by 105px, integer division
            // dropping the half.
            v.setLayoutParams(new LinearLayout.LayoutParams(width / 4, height));
            baseActivity.setTextView(R.id.txtDesc, map.get("themeName"), v);
            final int index = i;
            v.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding takes typeList[index] out and appends it to the end of mineList; the
                    // rebuild refreshes every captured index.
                    Map<String, String> oo = typeList.remove(index);
                    mineList.add(oo);
                    adapter.notifyDataSetChanged();
                    initAllList();
                }
            });


            contentList.addView(v);
        }
    }

    /**
     * 适配器
     */
    public class GridViewAdapter extends DragAdapter {

        public GridViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public void onDataModelMove(int firstIndex, int lastIndex) {
            // Removing then inserting moves one element: [A, B, C, D] with firstIndex 1 and
            // lastIndex 3 becomes [A, C, D] and then [A, C, D, B]. lastIndex must not exceed the
            // shortened size, or add throws.
            Map<String, String> map = mineList.remove(firstIndex);
            mineList.add(lastIndex, map);
            if (onDataModelMoveListener != null) {
                onDataModelMoveListener.onDataModelMove(firstIndex, lastIndex);
            }
        }
    }

    public interface OnChangeListener {

        void onChange(List<Map<String, String>> dataList);
    }

    public void setOnDataModelMoveListener(OnDataModelMoveListener onDataModelMoveListener) {
        this.onDataModelMoveListener = onDataModelMoveListener;
    }

    /**
     * Notified after mineList has already been reordered, with the same indexes the drag reported.
     */
    public interface OnDataModelMoveListener {

        void onDataModelMove(int firstIndex, int lastIndex);
    }
}
