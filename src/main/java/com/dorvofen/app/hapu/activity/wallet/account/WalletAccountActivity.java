/*
 * Shows the signed-in user's wallet balance and a paged history of balance changes, behind an
 * identity check. onCreate stops users whose UserInfo has no ID card number with a dialog and
 * returns before anything loads. Otherwise initView fetches the balance asynchronously and
 * DataTask loads the first page of history. moveToCash and moveToNormal animate the header between
 * a compact height and a height equal to the screen width, and switch load-more on or off, so
 * later pages are requested only while the header is expanded. pageIndex is shared by every
 * DataTask run.
 */
package com.dorvofen.app.hapu.activity.wallet.account;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.setting.renzheng.IDCardRenZhengActivity;
import com.dorvofen.app.hapu.activity.wallet.bank.BankListActivity;
import com.dorvofen.app.hapu.activity.wallet.cash.CashActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayManagerActivity;
import com.dorvofen.app.hapu.activity.wallet.question.WalletQuestionListActivity;
import com.dorvofen.app.hapu.activity.wallet.recharge.RechargeActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletAccountActivity extends BaseActivity {

    LinearLayout contentAccountList;
    View contentMoveContainer;
    LinearLayout contentMove;
    LinearLayout contentListContainer;
    List<Map<String, String>> accountList = new ArrayList<>();
    SmartRefreshLayout refreshLayout;
    /**
     * Last page number requested; DataTask increments it before each request, so the first request
     * asks for page 1.
     */
    int pageIndex = 0;
    UserInfo userInfo;
    int screenWidth;
    /**
     * Collapsed header height: 185 dp converted to pixels for the device density, for example 555
     * px at 3x. The expanded height is screenWidth.
     */
    int dp185;
    /**
     * Always two decimals, for example 12.5 shows as "12.50" and 0 as "0.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_account2);
        userInfo = getCurrentUserInfo();
        dp185 = ToolUtil.dip2px(this, 185);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off; load-more starts off and is enabled only by moveToCash.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                new DataTask().execute();
            }
        });
        contentMoveContainer = findViewById(R.id.contentMoveContainer);
        contentMove = (LinearLayout) findViewById(R.id.contentMove);
        contentListContainer = (LinearLayout) findViewById(R.id.contentListContainer);
        screenWidth = ToolUtil.getScreentWidth(this);
        contentAccountList = (LinearLayout) findViewById(R.id.contentAccountList);
        // Clears the layout's placeholder rows; addAccountList only appends, so rows from later
        // pages accumulate below earlier ones.
        contentAccountList.removeAllViews();
        // An empty ID card number blocks the wallet: both dialog buttons finish this activity.
        if (ToolUtil.stringIsNull(userInfo.getIdCardNo())) {
            showDialog("因法律规定，开通使用电子钱包，需实名认证，请先完成认证", "认证", "取消", new onDialogClick() {
                @Override
                public void onClick() {
                    showDialogTip("提示", "实名认证暂未实现", new onDialogClick() {
                        @Override
                        public void onClick() {
                            WalletAccountActivity.this.finish();
                        }
                    });
                    Intent intent = new Intent(getContext(), IDCardRenZhengActivity.class);
                    startActivity(intent);
                    WalletAccountActivity.this.finish();
                }
            }, new onDialogClick() {
                @Override
                public void onClick() {
                    WalletAccountActivity.this.finish();
                }
            });
            // Returning here skips initView and DataTask, so no balance or history is requested
            // for an unverified user.
            return;
        }
        initView();
        new DataTask().execute();
    }

    private void initView() {
        // The result arrives through the listener, separately from DataTask. The "accountBalance"
        // string from the response map is parsed to a double, and the same formatted value goes to
        // both the collapsed and expanded balance labels.
        HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult itemResult) {
                if (itemResult.isSuccess()) {
                    Double tempm = 0D;
                    try {
                        tempm = Double.parseDouble((String) itemResult.getMapList().get("accountBalance"));
                    } catch (Exception e) {
                        // unparsable balance falls back to 0
                    }
                    setTextView(R.id.txtBalance, df.format(tempm));
                    setTextView(R.id.txtBalance2, df.format(tempm));
                } else {
                    showToast(itemResult.getMessage());
                }
            }
        });
    }

    /**
     * Grows the header from dp185 to screenWidth over 400 ms while fading the history list in.
     * Alpha follows height / screenWidth: with a width of 1080 and dp185 of 555, alpha starts near
     * 0.51 and reaches 1.0. The close and temp views appear only on the frame whose value equals
     * screenWidth exactly, which ofInt reaches at the end. The rotation keeps its final state
     * because fillAfter is set.
     */
    public void moveToCash(View view) {
        refreshLayout.setEnableLoadMore(true);
        ValueAnimator anim = ValueAnimator.ofInt(dp185, screenWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentMoveContainer.getLayoutParams();
                layoutParams.height = currentValue;
                contentMoveContainer.setLayoutParams(layoutParams);
                if (currentValue == screenWidth) {
                    findViewById(R.id.contentTemp).setVisibility(View.VISIBLE);
                    findViewById(R.id.contentClose).setVisibility(View.VISIBLE);
                }
                contentListContainer.setVisibility(View.VISIBLE);
                // Float division gives a fractional alpha; int division would give 0 on every
                // frame before the last.
                contentListContainer.setAlpha(new Float(currentValue) / new Float(screenWidth));
            }
        });
        anim.setDuration(400);
        anim.start();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.wallet_rorate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setFillAfter(true);
        contentMove.startAnimation(animation);
    }

    /**
     * Reverse of moveToCash: the header shrinks back to dp185 and load-more is disabled. The list,
     * close and temp views are hidden only on the final frame, where the value equals dp185. Until
     * then, alpha falls toward dp185 / screenWidth.
     */
    public void moveToNormal(View view) {
        refreshLayout.setEnableLoadMore(false);
        ValueAnimator anim = ValueAnimator.ofInt(screenWidth, dp185);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentMoveContainer.getLayoutParams();
                layoutParams.height = currentValue;
                contentMoveContainer.setLayoutParams(layoutParams);
                if (currentValue == dp185) {
                    findViewById(R.id.contentTemp).setVisibility(View.GONE);
                    contentListContainer.setVisibility(View.GONE);
                    findViewById(R.id.contentClose).setVisibility(View.GONE);
                }
                contentListContainer.setAlpha(new Float(currentValue) / new Float(screenWidth));
            }
        });
        anim.setDuration(400);
        anim.start();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.wallet_rorate_anim2);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setFillAfter(true);
        contentMove.startAnimation(animation);
    }

    public void toBankList(View view) {
        Intent intent = new Intent(this, BankListActivity.class);
        startActivity(intent);
    }

    public void toRecharge(View view) {
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }

    public void toCash(View view) {
        Intent intent = new Intent(this, CashActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a new instance of this same activity on top of the current one.
     */
    public void toAccount(View view) {
        Intent intent = new Intent(this, WalletAccountActivity.class);
        startActivity(intent);
    }

    public void toWalletList(View view) {
        Intent intent = new Intent(this, WalletAccountListActivity.class);
        startActivity(intent);
    }

    public void toPayManager(View view) {
        Intent intent = new Intent(this, PayManagerActivity.class);
        startActivity(intent);
    }

    public void toQuestion(View view) {
        Intent intent = new Intent(this, WalletQuestionListActivity.class);
        startActivity(intent);
    }

    /**
     * Inflates one history row per map and appends it. Type "1" shows the amount in red with "+",
     * type "2" in black with "-", and any other type shows no sign in the layout's default colour.
     * For example, type "2" with amount "30.00" shows "-30.00". Every map must contain "type",
     * since equals() is called on its value.
     */
    private void addAccountList(List<Map<String, String>> list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            Map<String, String> itemMap = list.get(i);
            View itemView = getLayoutInflater().inflate(R.layout.wallet_account_list_pager_view_render, null);
            TextView txtMoney = (TextView) itemView.findViewById(R.id.txtMoney);
            String tag = "";
            if (itemMap.get("type").equals("1")) {
                txtMoney.setTextColor(getResources().getColor(R.color.text_red));
                tag = "+";
            } else if (itemMap.get("type").equals("2")) {
                txtMoney.setTextColor(getResources().getColor(R.color.black_text));
                tag = "-";
            }
            setTextView(R.id.txtDesc, itemMap.get("typeName"), itemView);
            // Balance is shown after a fixed label prefix, exactly as the server sent it, without
            // df formatting.
            setTextView(R.id.txtBalance, "余额：" + itemMap.get("balance"), itemView);
            setTextView(R.id.txtMoney, tag + itemMap.get("amount"), itemView);
            // "crtime" is converted to display text by ToolUtil.timeToStr.
            setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(itemMap.get("crtime")), itemView);
            contentAccountList.addView(itemView);
        }
    }

    /**
     * Loads one page of balance history off the UI thread into its own list. A new instance is
     * created for each load, so lists from different pages never mix.
     */
    class DataTask extends AsyncTask {
        List<Map<String, String>> list = new ArrayList<>();

        @Override
        public String doInBackground(String[] p) {
            try {
                // Incremented before the request, so the page sent is the next one.
                pageIndex++;
                Map<String, String> params = new HashMap<>();
                params.put("page", "" + pageIndex);
                params.put("row", SysConstant.PAGE_LIMIT);
                ActionResult actionResult = HttpUtil.doPost("AccountBalanceDetail/queryDetailList.html", params);
                if (actionResult.isSuccess()) {
                    list.addAll(actionResult.getResultList());
                } else {
                    return actionResult.getMessage();
                }

                return "success";
            } catch (Exception e) {
                e.printStackTrace();

                // Undoes the increment after an exception, so the next load asks for the same page
                // again.
                pageIndex--;
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // "success" is a marker that separates a loaded page from an error message. An empty
            // page and any error both end load-more with no more data, while a non-empty page
            // leaves load-more available.
            if (result.equals("success")) {
                if (list.size() > 0) {
                    addAccountList(list);
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                showToast(result);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }
}
