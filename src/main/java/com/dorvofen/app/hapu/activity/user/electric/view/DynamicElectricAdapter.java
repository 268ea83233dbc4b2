/*
 * Grid adapter for exchanged records that adds nothing to the dynamic staggered grid except its
 * constructor.
 */
package com.dorvofen.app.hapu.activity.user.electric.view;

import com.dorvofen.app.hapu.activity.adapter.DynamicStaggeredGridAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 已兑换记录的宫格，与动态宫格相同（可多选），不接管列表的滚动
 */
public class DynamicElectricAdapter extends DynamicStaggeredGridAdapter {

    public DynamicElectricAdapter(BaseActivity baseActivity, List<Map<String, String>> dataList) {
        // Passes null as the first argument of the parent constructor.
        super(null, baseActivity, dataList);
    }
}
