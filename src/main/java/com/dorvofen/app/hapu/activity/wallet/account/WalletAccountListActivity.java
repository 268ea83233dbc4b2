/*
 * Three-tab screen that pairs a custom pager of three WalletAccountListPagerView pages with a tab
 * strip. Tapping a tab calls setTab(View), which reads the index from the view's tag. Swiping
 * reports the page through onPageSelected. Both paths end in setTab(int), which moves the pager
 * and restyles the tabs.
 */
package com.dorvofen.app.hapu.activity.wallet.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

public class WalletAccountListActivity extends BaseActivity {

    CustViewPager viewPager;
    List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_account_list);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        viewList.add(new WalletAccountListPagerView(this));
        viewList.add(new WalletAccountListPagerView(this));
        viewList.add(new WalletAccountListPagerView(this));
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int id) {
                setTab(id);
            }
        });
    }

    /**
     * The tab view's tag must be the page index as text ("0", "1" or "2"); a missing tag or
     * non-numeric text throws.
     */
    public void setTab(View view) {
        setTab(Integer.parseInt(view.getTag().toString()));
    }

    /**
     * Resets all three tabs to normal weight with hidden underlines, then bolds and underlines
     * one. Positions 0 and 1 map to the first two tabs, and any other value to the third; for
     * example, pos 2 bolds txtTab3 and shows split3. It also sets the pager's current item when
     * called from the pager's own page callback.
     */
    private void setTab(int pos) {
        viewPager.setCurrentItem(pos);
        findViewById(R.id.split1).setVisibility(View.INVISIBLE);
        findViewById(R.id.split2).setVisibility(View.INVISIBLE);
        findViewById(R.id.split3).setVisibility(View.INVISIBLE);
        TextView txtTab1 = (TextView) findViewById(R.id.txtTab1);
        TextView txtTab2 = (TextView) findViewById(R.id.txtTab2);
        TextView txtTab3 = (TextView) findViewById(R.id.txtTab3);
        txtTab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        txtTab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        txtTab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (pos == 0) {
            txtTab1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            findViewById(R.id.split1).setVisibility(View.VISIBLE);
        } else if (pos == 1) {
            txtTab2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            findViewById(R.id.split2).setVisibility(View.VISIBLE);
        } else {
            txtTab3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            findViewById(R.id.split3).setVisibility(View.VISIBLE);
        }
    }
}
