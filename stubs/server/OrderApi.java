package server;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order endpoints: shipping addresses; placing an order and paying it (the pay methods,
 * Alipay's order string and its notice, the wallet with its pay password); the buyer's and the
 * seller's lists and details; cancelling with a reason, reminding, repricing, shipping with a
 * courier, confirming receipt (which credits the seller), deleting from one's own list, rating;
 * and refunds and returns with the seller's answer (an agreed refund of a wallet payment credits
 * the buyer). Order states: 1 unpaid, 2 cancelled, 3 to ship, 4 to receive, 5 done, 6 closed
 * (unpaid after 15 minutes), 7 refund; the refund's own state runs 0 applied, 2 refunded, 3 to
 * send back, 4 sent back, 5 refused.
 */
class OrderApi {
    private static final long PAY_TIME = 15 * 60 * 1000L, RECEIVE_TIME = 10 * 24 * 3600 * 1000L;

    interface Action {
        HapuServer.Result act(Map<String, String> order, HapuServer.Call call);
    }

    static void register(final HapuServer server) {
        final Store store = server.store;
        server.route("userAddress/getMyAddressInfo.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> address : store.addresses) {
                        if (call.user != null && address.get("userNo").equals(call.user.get("userNo"))) {
                            // the default address first
                            rows.add("1".equals(address.get("state")) ? 0 : rows.size(), address);
                        }
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        address(server, store, "userAddress/addAddressInfo.html", true);
        address(server, store, "userAddress/modAddressInfo.html", false);

        server.route("Order/orderSubmit.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> product = store.product(call.get("productId"));
                    Map<String, String> address = store.row(store.addresses, "userAddressId", call.get("addressId"));
                    if (product == null || !("2".equals(product.get("productState")) || "5".equals(product.get("productState")))) {
                        return HapuServer.Result.fail("商品已下架");
                    }
                    if (product.get("createUserNo").equals(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("不能购买自己的商品");
                    }
                    if (address == null || !address.get("userNo").equals(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("请选择收货地址");
                    }
                    Map<String, String> order = new LinkedHashMap<String, String>();
                    order.put("id", store.nextId());
                    order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("id"));
                    order.put("orderState", "1");
                    order.put("productId", product.get("productId"));
                    order.put("productTitle", product.get("productDes"));
                    order.put("productDes", product.get("productDes"));
                    order.put("productName", product.get("productName"));
                    order.put("productImgUrl", product.get("imgUrl"));
                    order.put("productDetail", new Gson().toJson(product));
                    order.put("productCreateUserNo", product.get("createUserNo"));
                    order.put("productCreateUserName", product.get("createUserName"));
                    order.put("productCreateUserImg", product.get("createUserImg"));
                    order.put("buyerUserNo", call.user.get("userNo"));
                    order.put("buyerId", call.user.get("userNo"));
                    order.put("buyerUserName", call.user.get("nickName"));
                    order.put("buyerUserImg", call.user.get("headPortrait"));
                    price(order, product.get("productPrice"), product.get("productTransportPrice"));
                    order.put("receiveName", address.get("name"));
                    order.put("receiveMobile", address.get("mobile"));
                    order.put("addressAll", address.get("addAll"));
                    order.put("addressInfo", address.get("addressInfo"));
                    order.put("crtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    order.put("created", "" + System.currentTimeMillis());
                    store.orders.add(0, order);
                    return HapuServer.Result.ok(view(order));
                }
            }
        });
        server.route("Order/orderList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                String side = call.get("type").equals("2") ? "productCreateUserNo" : "buyerUserNo";
                synchronized (store) {
                    for (Map<String, String> order : store.orders) {
                        Map<String, String> view = view(order);
                        if (call.user != null && call.user.get("userNo").equals(order.get(side)) && !order.containsKey("deletedBy" + side)
                                && (call.get("orderState").equals("0") || call.get("orderState").equals(view.get("orderState")))) {
                            rows.add(view);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        order(server, store, "Order/orderDetail.html", "", "", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                return HapuServer.Result.ok(view(order));
            }
        });
        server.route("pay/getPayMethods.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.payMethods);
            }
        });
        order(server, store, "pay/createOrder.html", "buyerUserNo", "1", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                // When payMethod is 1, this stub returns an order string with the fixed app_id
                // "hapu" and no sign_type or sign. Alipay's app payment needs an order string
                // signed over its fields and rejects one without a valid signature.
                if (call.get("payMethod").equals("1")) {
                    // the order string that Alipay takes, with the address of its notice
                    return HapuServer.Result.ok("app_id=hapu&out_trade_no=" + order.get("orderNo") + "&total_amount=" + order.get("moneyOrder")
                            + "&notify_url=" + server.baseUrl() + "pay/aliNotify.html");
                }
                if (call.get("payMethod").equals("2")) {
                    Map<String, String> request = new LinkedHashMap<String, String>();
                    request.put("appid", "hapu");
                    request.put("partnerid", "hapu");
                    request.put("prepayid", order.get("orderNo"));
                    request.put("payPackage", "Sign=WXPay");
                    request.put("noncestr", java.util.UUID.randomUUID().toString().replace("-", ""));
                    request.put("timestamp", "" + System.currentTimeMillis() / 1000);
                    // The sign is fixed empty in this stub. WeChat Pay's app payment needs a
                    // signature computed over the other request fields and refuses a request whose
                    // signature does not match.
                    request.put("sign", "");
                    return HapuServer.Result.ok(request);
                }
                if (call.get("payMethod").equals("3")) {
                    return HapuServer.Result.ok(order.get("orderNo"));
                }
                return HapuServer.Result.fail("暂不支持此支付方式");
            }
        });
        server.route("pay/aliNotify.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> order = store.row(store.orders, "orderNo", call.get("out_trade_no"));
                    // This stub marks the order paid on any call that names an unpaid order with
                    // trade_status TRADE_SUCCESS. Alipay's asynchronous notice carries sign and
                    // sign_type over its fields and the amount paid, which this stub neither reads
                    // nor compares.
                    if (order == null || !call.get("trade_status").equals("TRADE_SUCCESS") || !"1".equals(view(order).get("orderState"))) {
                        return HapuServer.Result.fail("fail");
                    }
                    paid(order, "1", "支付宝");
                    moved(store, order, store.users.get(order.get("buyerUserNo")));
                    return HapuServer.Result.ok("success");
                }
            }
        });
        order(server, store, "AccountBalanceDetail/checkPresentSecret.html", "buyerUserNo", "1", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                if (!call.get("accountBalanceSecret").equals(store.paySecrets.get(call.user.get("userNo")))) {
                    return HapuServer.Result.fail("支付密码错误");
                }
                double money = Double.parseDouble(order.get("moneyOrder"));
                if (store.balance(call.user.get("userNo")) < money) {
                    return HapuServer.Result.fail("余额不足");
                }
                store.move(call.user.get("userNo"), "2", money, "购买：" + order.get("productTitle"));
                paid(order, "3", "钱包支付");
                return HapuServer.Result.ok(view(order));
            }
        });
        server.route("Order/cancelOrderSelection.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> reason : store.cancelReasons) {
                    if (reason.get("kind").equals(call.get("kind"))) {
                        rows.add(reason);
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        order(server, store, "Order/orderCancel.html", "", "1", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                order.put("orderState", "2");
                order.put("cancelReason", call.get("Reason"));
                order.put("cancelWay", call.get("cancelWay"));
                return HapuServer.Result.ok(view(order));
            }
        });
        order(server, store, "Order/orderRemind.html", "", "34", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                order.put("remindNum", "" + (Integer.parseInt(order.containsKey("remindNum") ? order.get("remindNum") : "0") + 1));
                return HapuServer.Result.ok("提醒成功");
            }
        });
        order(server, store, "Order/updateOrderPrice.html", "productCreateUserNo", "1", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                try {
                    price(order, call.get("moneyProduct"), call.get("moneyLogistics"));
                } catch (NumberFormatException e) {
                    return HapuServer.Result.fail("请输入正确的金额");
                }
                return HapuServer.Result.ok(view(order));
            }
        });
        server.route("logistics/getCommonLogisticsInfo.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.couriers);
            }
        });
        order(server, store, "Order/orderForShipment.html", "productCreateUserNo", "3", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                Map<String, String> courier = store.row(store.couriers, "id", call.get("logisticsId"));
                if (courier == null || call.get("logisticsNo").trim().length() == 0) {
                    return HapuServer.Result.fail("请填写物流信息");
                }
                order.put("orderState", "4");
                order.put("logisticsNo", call.get("logisticsNo"));
                order.put("logisticsId", courier.get("id"));
                order.put("logisticsName", courier.get("name"));
                order.put("shipped", "" + System.currentTimeMillis());
                return HapuServer.Result.ok(view(order));
            }
        });
        order(server, store, "Order/orderAccomplish.html", "buyerUserNo", "4", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                order.put("orderState", "5");
                store.move(order.get("productCreateUserNo"), "1", Double.parseDouble(order.get("moneyOrder")), "卖出：" + order.get("productTitle"));
                return HapuServer.Result.ok(view(order));
            }
        });
        order(server, store, "Order/delOrder.html", "", "2567", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                if ("7".equals(order.get("orderState")) && !"2".equals(view(order).get("refundState"))) {
                    return HapuServer.Result.fail("退款处理中，不能删除");
                }
                order.put("deletedBy" + (call.user.get("userNo").equals(order.get("buyerUserNo")) ? "buyerUserNo" : "productCreateUserNo"), "1");
                return HapuServer.Result.ok("删除成功");
            }
        });
        order(server, store, "Order/orderComment.html", "buyerUserNo", "5", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                if (order.containsKey("commentId")) {
                    return HapuServer.Result.fail("已评价过此订单");
                }
                Map<String, String> comment = new LinkedHashMap<String, String>();
                comment.put("commentId", store.nextId());
                comment.put("orderNo", order.get("orderNo"));
                for (String field : new String[]{"content", "imgUrl", "videoUrl", "orderCommentLeavel"}) {
                    comment.put(field, call.get(field));
                }
                comment.put("nickName", call.user.get("nickName"));
                comment.put("headPortrait", call.user.get("headPortrait"));
                comment.put("crtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                store.orderComments.add(comment);
                order.put("commentId", comment.get("commentId"));
                return HapuServer.Result.ok(comment);
            }
        });
        order(server, store, "Order/orderCommentDetails.html", "", "", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                Map<String, String> comment = store.row(store.orderComments, "orderNo", order.get("orderNo"));
                return comment == null ? HapuServer.Result.fail("暂无评价") : HapuServer.Result.ok(comment);
            }
        });
        RefundApi.register(server);
    }

    /** Adds (true) or changes the caller's address; one default at a time. */
    private static void address(HapuServer server, final Store store, String path, final boolean add) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("name").trim().length() == 0 || !call.get("mobile").matches("1\\d{10}") || call.get("areaId").length() == 0) {
                    return HapuServer.Result.fail("请填写完整的收货信息");
                }
                synchronized (store) {
                    Map<String, String> address = add ? new LinkedHashMap<String, String>() : store.row(store.addresses, "userAddressId", call.get("userAddressId"));
                    if (address == null || !add && !address.get("userNo").equals(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("地址不存在");
                    }
                    if (add) {
                        address.put("userAddressId", store.nextId());
                        address.put("userNo", call.user.get("userNo"));
                        store.addresses.add(address);
                    }
                    for (String field : new String[]{"name", "mobile", "addressInfo", "areaId", "cityId", "provinceId", "state", "addAll"}) {
                        address.put(field, call.get(field));
                    }
                    for (Map<String, String> other : store.addresses) {
                        if (other != address && "1".equals(address.get("state")) && other.get("userNo").equals(address.get("userNo"))) {
                            other.put("state", "2");
                        }
                    }
                    return HapuServer.Result.ok(address);
                }
            }
        });
    }

    /**
     * An endpoint that acts on one order of the caller's: on the side named (buyer or seller, or
     * either), in one of the states listed (any when none is).
     */
    static void order(HapuServer server, final Store store, String path, final String side, final String states, final Action action) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> order = store.row(store.orders, "orderNo", call.get("orderNo"));
                    String me = call.user.get("userNo");
                    if (order == null || !(side.length() > 0 ? me.equals(order.get(side)) : me.equals(order.get("buyerUserNo")) || me.equals(order.get("productCreateUserNo")))) {
                        return HapuServer.Result.fail("订单不存在");
                    }
                    if (states.length() > 0 && !states.contains(view(order).get("orderState"))) {
                        return HapuServer.Result.fail("订单状态已变化，请刷新");
                    }
                    String before = order.get("orderState") + order.get("refundState");
                    HapuServer.Result result = action.act(order, call);
                    if (!before.equals(order.get("orderState") + order.get("refundState"))) {
                        moved(store, order, call.user);
                    }
                    return result;
                }
            }
        });
    }

    private static final String[] STATES = {"", "待付款", "已取消", "待发货", "待收货", "已完成", "已关闭", "退款中"};

    /** The trade notice of an order's move, to the party who did not make it. */
    private static void moved(Store store, Map<String, String> order, Map<String, String> by) {
        String to = by.get("userNo").equals(order.get("buyerUserNo")) ? order.get("productCreateUserNo") : order.get("buyerUserNo");
        store.notice(to, "6", by, "交易通知", "订单" + STATES[Integer.parseInt(order.get("orderState"))] + "：" + order.get("productTitle"), null, view(order));
    }

    private static void price(Map<String, String> order, String product, String logistics) {
        DecimalFormat money = new DecimalFormat("0.00");
        double price = Double.parseDouble(product), freight = logistics.length() == 0 ? 0 : Double.parseDouble(logistics);
        order.put("moneyProduct", money.format(price));
        order.put("moneyLogistics", money.format(freight));
        order.put("moneyOrder", money.format(price + freight));
        order.put("realPrice", money.format(price + freight));
    }

    private static void paid(Map<String, String> order, String mode, String name) {
        order.put("orderState", "3");
        order.put("paymentMode", mode);
        order.put("payKindName", name);
    }

    /**
     * The order as its screens read it: an unpaid order closes after 15 minutes; the time left to
     * pay or to confirm receipt; the state of its refund.
     */
    static Map<String, String> view(Map<String, String> order) {
        long now = System.currentTimeMillis();
        if ("1".equals(order.get("orderState")) && now - Long.parseLong(order.get("created")) > PAY_TIME) {
            order.put("orderState", "6");
        }
        Map<String, String> view = new LinkedHashMap<String, String>(order);
        view.put("payTimeRemaining", "" + Math.max(0, Long.parseLong(order.get("created")) + PAY_TIME - now));
        if (order.containsKey("shipped")) {
            view.put("endMills", "" + Math.max(0, Long.parseLong(order.get("shipped")) + RECEIVE_TIME - now));
        }
        if (order.containsKey("refundState")) {
            // the seller's list reads a refund as stateMoneyBack: 1 while it is open, 2 once refunded
            view.put("stateMoneyBack", "2".equals(order.get("refundState")) ? "2" : "1");
        }
        return view;
    }
}
