/*
 * Builds and shows a bottom sheet of product actions, choosing which buttons appear from the
 * product's state code and from whether the current user created the product. The product is a
 * string map given at construction, and its productState, createUserNo and productId entries drive
 * both button visibility and the requests. Each button either notifies the optional
 * OnMenuListener, opens ProductUpdateActivity, opens a ShareBottomView, or asks for confirmation
 * and then posts to a product endpoint. After a successful listing change the same map is updated
 * in place and handed back through onRefresh, while a successful delete hands it to onDelete.
 */
package com.dorvofen.app.hapu.activity.product.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.ShareBottomView;
import com.dorvofen.app.hapu.activity.product.add.ProductUpdateActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class MoreMenuProductBottomView {
    /**
     * Read when an action completes, not when show() runs, so a listener set after show() still
     * gets callbacks. While it is null, results only produce toasts.
     */
    private OnMenuListener onMenuListener;

    BaseActivity baseActivity;
    /**
     * Held by reference, so the productState writes made by the listing actions are visible to
     * whoever passed the map in, and the same instance goes to onRefresh and onDelete.
     */
    Map<String, String> data;

    public MoreMenuProductBottomView(BaseActivity baseActivity, Map<String, String> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    /**
     * Inflates the sheet with every action hidden, then re-enables a subset before attaching
     * handlers and showing it. For the user's own product, states 4 and 7 show a toast and return,
     * so no sheet appears.
     */
    public void show() {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.product_more_menu_bottom_view, null);
        view.findViewById(R.id.btnJiangJia).setVisibility(View.GONE);
        view.findViewById(R.id.btnEdit).setVisibility(View.GONE);
        view.findViewById(R.id.btnShangJia).setVisibility(View.GONE);
        view.findViewById(R.id.btnXiaJia).setVisibility(View.GONE);
        view.findViewById(R.id.btnShare).setVisibility(View.GONE);
        view.findViewById(R.id.btnDelete).setVisibility(View.GONE);

        int productState = 0;
        // A missing or non-numeric productState, including null, makes parseInt throw. The catch
        // falls back to 0, so after the toast the sheet still appears, offering only share.
        try {
            productState = Integer.parseInt(data.get("productState"));
        } catch (Exception e) {
            productState = 0;
            baseActivity.showToast("商品状态异常");
        }
        // Share is the only action for a product that is not the user's own: state 0, no
        // createUserNo, or a creator id different from getCurrentUserId(). For example, state "5"
        // with another user's id shows just share.
        if (productState == 0 || data.get("createUserNo") == null || !data.get("createUserNo").equals(baseActivity.getCurrentUserId())) {
            view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        } else {
            //自己的商品：按商品状态显示可用操作（上架后为5，下架后为6）
            if (productState == Integer.parseInt("1")) {
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            } else if (productState == Integer.parseInt("2")) {
                // States 2 and 5 enable the same five actions, and only btnShangJia stays hidden.
                view.findViewById(R.id.btnJiangJia).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnXiaJia).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            } else if (productState == Integer.parseInt("3")) {
                view.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            } else if (productState == Integer.parseInt("4")) {
                // Returning here skips attaching the listeners and calling showBottomView, so the
                // user sees only the toast.
                baseActivity.showToast("暂未实现");
                return;
            } else if (productState == Integer.parseInt("5")) {
                view.findViewById(R.id.btnJiangJia).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnXiaJia).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            } else if (productState == Integer.parseInt("6")) {
                // State 6 is the one the btnXiaJia success handler writes, and its btnShangJia
                // action writes 5 back.
                view.findViewById(R.id.btnShangJia).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            } else if (productState == Integer.parseInt("7")) {
                baseActivity.showToast("无法操作");
                return;
            } else if (productState == Integer.parseInt("8")) {
                view.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            }
        }


        // Listeners are attached to all six buttons, including hidden ones. An own product whose
        // state falls outside 1 to 8, such as 9, reaches here with every button hidden and still
        // shows an empty sheet.
        view.findViewById(R.id.btnJiangJia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                // The price change itself is left to the listener, and nothing is sent from this
                // view.
                if (onMenuListener != null) {
                    onMenuListener.onUpdatePrice();
                }
            }
        });


        view.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                Intent intent = new Intent(baseActivity, ProductUpdateActivity.class);
                // The product map goes into the intent through putIntent, so the update screen
                // receives the current fields.
                intent = baseActivity.putIntent(intent, data);
                baseActivity.startActivityForResult(intent, new BaseActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (onMenuListener != null) {
                            // Only the success result code triggers a refresh. The callback's own
                            // data parameter shadows the product map here, so the refreshed map
                            // comes from the returned intent, not from the map this view holds.
                            if (resultCode == ProductUpdateActivity.RESULT_CODE_UPDATE_SUCCESS) {
                                onMenuListener.onRefresh(baseActivity.getIntentData(data));
                            }
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.btnShangJia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                baseActivity.hidePop();
                baseActivity.showDialog("确认上架此商品吗？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        // Only productId is sent. The local productState changes to 5 only after
                        // the server reports success and a listener is registered, matching the
                        // state branch that show() uses next time.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("productId", data.get("productId"));
                        HttpUtil.doPost("product/sellProduct.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    baseActivity.showToast("上架成功");
                                    if (onMenuListener != null) {
                                        data.put("productState", "5");
                                        onMenuListener.onRefresh(data);
                                    }
                                } else {
                                    baseActivity.showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });

            }
        });

        view.findViewById(R.id.btnXiaJia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                baseActivity.showDialog("确认下架此商品吗？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        // Mirrors the listing request against offProduct.html, and on success sets
                        // state 6, the state whose branch offers relisting.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("productId", data.get("productId"));
                        HttpUtil.doPost("product/offProduct.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    baseActivity.showToast("下架成功");
                                    if (onMenuListener != null) {
                                        data.put("productState", "6");
                                        onMenuListener.onRefresh(data);
                                    }
                                } else {
                                    baseActivity.showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });


        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                ShareBottomView shareBottomView = new ShareBottomView(baseActivity);
                shareBottomView.show();
            }
        });

        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other actions, hidePop runs from the confirm callback, not on tap.
                baseActivity.showDialog("确认删除此商品吗？删除后无法恢复", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        baseActivity.hidePop();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("productId", data.get("productId"));
                        HttpUtil.doPost("product/delProduct.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    baseActivity.showToast("删除成功");
                                    if (onMenuListener != null) {
                                        // The map is passed unchanged, because no state field is
                                        // rewritten for a delete.
                                        onMenuListener.onDelete(data);
                                    }
                                } else {
                                    baseActivity.showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        baseActivity.showBottomView(view);
    }

    /**
     * Optional. May be called before or after show(), since handlers read the field at click time.
     */
    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    /**
     * A class with empty default methods rather than an interface, so callers override only the
     * callbacks they need.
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
