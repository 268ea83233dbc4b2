/*
 * Hosts three static pages in a CustViewPager. The views are built in list order and passed to
 * viewPager.init, so the order of the add calls is the page order.
 */
package com.dorvofen.app.hapu.activity.transport.peixun;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

public class PeiXunActivity extends BaseActivity {

    CustViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_peixun);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        List<BaseView> viewList = new ArrayList<>();
        viewList.add(new PeiXunView01(this));
        viewList.add(new PeiXunView02(this));
        viewList.add(new PeiXunView03(this));
        viewPager.init(viewList);
    }
}
