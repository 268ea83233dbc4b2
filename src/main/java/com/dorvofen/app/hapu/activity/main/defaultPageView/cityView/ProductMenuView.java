/*
 * Builds the action menu for one product row held in a string map. init first hides all six
 * buttons. It then picks which ones to show from productState and from whether createUserNo
 * matches the current user, and wires a click handler to each button. Price change, edit results,
 * listing, unlisting and deletion are reported through an optional OnMenuListener. Listing and
 * unlisting also rewrite productState in the same map before it is passed on. The buttons are
 * looked up among this layout's children, so they must already be present when init runs.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.cityView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.ShareBottomView;
import com.dorvofen.app.hapu.activity.product.add.ProductUpdateActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every constructor casts the context to BaseActivity, so the menu can only be created inside a
 * BaseActivity.
 */
public class ProductMenuView extends LinearLayout {
    BaseActivity baseActivity;
    /**
     * Holds this layout itself, so every findViewById below searches the menu's own children.
     */
    View view;


    public ProductMenuView(Context context) {
        super(context);
        initView();
    }

    public ProductMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProductMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        baseActivity = (BaseActivity) getContext();
        view = this;
    }

    /**
     * The data map is captured by the click handlers, and the listing and unlisting handlers write
     * into it. Callers therefore get their own row object back in onRefresh.
     */
    public void init(Map<String, String> data) {
        view.findViewById(R.id.btnJiangJia).setVisibility(GONE);
        view.findViewById(R.id.btnEdit).setVisibility(GONE);
        view.findViewById(R.id.btnShangJia).setVisibility(GONE);
        view.findViewById(R.id.btnXiaJia).setVisibility(GONE);
        view.findViewById(R.id.btnShare).setVisibility(GONE);
        view.findViewById(R.id.btnDelete).setVisibility(GONE);

        int productState = 0;
        // If productState is missing or not numeric, a toast is shown and the method returns with
        // every button hidden and no handlers set.
        try {
            productState = Integer.parseInt(data.get("productState"));
        } catch (Exception e) {
            baseActivity.showToast("商品状态异常");
            return;
        }
        // Only the creator gets the management actions; everyone else can just share
        if (productState == 0 || data.get("createUserNo") == null || !data.get("createUserNo").equals(baseActivity.getCurrentUserId())) {
            view.findViewById(R.id.btnShare).setVisibility(VISIBLE);
        } else {
            // Example for the creator: state 5 shows price, edit, unlist, share and delete, while
            // state 6 shows only list and delete. A state outside 0 to 8 shows no buttons, yet
            // still opens contentMenu below.
            if (productState == Integer.parseInt("1")) {
                view.findViewById(R.id.btnEdit).setVisibility(VISIBLE);
            } else if (productState == Integer.parseInt("2")) {
                view.findViewById(R.id.btnJiangJia).setVisibility(VISIBLE);
                view.findViewById(R.id.btnXiaJia).setVisibility(VISIBLE);
                view.findViewById(R.id.btnShare).setVisibility(VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            } else if (productState == Integer.parseInt("3")) {
                view.findViewById(R.id.btnEdit).setVisibility(VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            } else if (productState == Integer.parseInt("4")) {
                // States 4 and 7 show a toast and return before contentMenu is shown or any
                // handler is attached.
                baseActivity.showToast("暂未实现");
                return;
            } else if (productState == Integer.parseInt("5")) {
                view.findViewById(R.id.btnJiangJia).setVisibility(VISIBLE);
                view.findViewById(R.id.btnEdit).setVisibility(VISIBLE);
                view.findViewById(R.id.btnXiaJia).setVisibility(VISIBLE);
                view.findViewById(R.id.btnShare).setVisibility(VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            } else if (productState == Integer.parseInt("6")) {
                view.findViewById(R.id.btnShangJia).setVisibility(VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            } else if (productState == Integer.parseInt("7")) {
                baseActivity.showToast("无法操作");
                return;
            } else if (productState == Integer.parseInt("8")) {
                view.findViewById(R.id.btnEdit).setVisibility(VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            }
        }
        // Reached for every parsed state except 4 and 7.
        view.findViewById(R.id.contentMenu).setVisibility(VISIBLE);

        // Handlers are attached to all six buttons whatever their visibility; a GONE button cannot
        // be clicked, so only the shown ones act.
        view.findViewById(R.id.btnJiangJia).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                if (onMenuListener != null) {
                    // No request is sent here; the price change is left entirely to the listener.
                    onMenuListener.onUpdatePrice();
                }
            }
        });
        view.findViewById(R.id.btnEdit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                Intent intent = new Intent(baseActivity, ProductUpdateActivity.class);
                // putIntent is given the row map, and the Intent it returns replaces the local one
                // before launch.
                intent = baseActivity.putIntent(intent, data);

                // The result is delivered to this callback through BaseActivity, not through an
                // onActivityResult override in this view.
                baseActivity.startActivityForResult(intent, new BaseActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // app-specific result code for a saved product
                        if (onMenuListener != null && resultCode == ProductUpdateActivity.RESULT_CODE_UPDATE_SUCCESS) {
                            // Here data is the returned Intent, shadowing the row map. The
                            // listener receives a new map rebuilt from that Intent, not the
                            // original row.
                            onMenuListener.onRefresh(baseActivity.getIntentData(data));
                        }
                    }
                });

            }
        });
        view.findViewById(R.id.btnShangJia).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                baseActivity.hidePop();
                // The server request is sent only after the user confirms the dialog.
                baseActivity.showDialog("确认上架此商品吗？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        Map<String, String> params = new HashMap<>();
                        params.put("productId", data.get("productId"));
                        HttpUtil.doPost("product/sellProduct.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult actionResult) {
                                if (actionResult.isSuccess()) {
                                    baseActivity.showToast("上架成功");
                                    if (onMenuListener != null) {
                                        // Writing "5" means calling init again with this map shows
                                        // the listed-state buttons. With no listener set, the map
                                        // is left unchanged.
                                        data.put("productState", "5");
                                        onMenuListener.onRefresh(data);
                                    }
                                } else {
                                    baseActivity.showToast(actionResult.getMessage());
                                }
                            }
                        });
                    }
                });

            }
        });
        view.findViewById(R.id.btnXiaJia).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                baseActivity.showDialog("确认下架此商品吗？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        Map<String, String> params = new HashMap<>();
                        params.put("productId", data.get("productId"));
                        HttpUtil.doPost("product/offProduct.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult actionResult) {
                                if (actionResult.isSuccess()) {
                                    baseActivity.showToast("下架成功");
                                    if (onMenuListener != null) {
                                        // State "6" makes a later init show only the list and
                                        // delete buttons.
                                        data.put("productState", "6");
                                        onMenuListener.onRefresh(data);
                                    }
                                } else {
                                    baseActivity.showToast(actionResult.getMessage());
                                }
                            }
                        });
                    }
                });

            }
        });
        view.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                // The share sheet is built from the activity alone; no product fields are passed
                // to it.
                new ShareBottomView(baseActivity).show();
            }
        });
        view.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays open until the user confirms; the other buttons hide it before
                // anything else.
                baseActivity.showDialog("确认删除此商品吗？删除后无法恢复", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        baseActivity.hidePop();
                        Map<String, String> params = new HashMap<>();
                        params.put("productId", data.get("productId"));
                        HttpUtil.doPost("product/delProduct.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult actionResult) {
                                if (actionResult.isSuccess()) {
                                    baseActivity.showToast("删除成功");
                                    if (onMenuListener != null) {
                                        // The original row map is passed, so the caller can find
                                        // and remove that row.
                                        onMenuListener.onDelete(data);
                                    }
                                } else {
                                    baseActivity.showToast(actionResult.getMessage());
                                }
                            }
                        });
                    }
                });

            }
        });
    }


    /**
     * Null until set. Each handler checks it, so the menu still works without a listener, but then
     * no map updates are made.
     */
    private OnMenuListener onMenuListener;

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class OnMenuListener {
        public void onUpdatePrice() {
        }

        public void onRefresh(Map<String, String> data) {
        }

        public void onDelete(Map<String, String> data) {
        }
    }
}
