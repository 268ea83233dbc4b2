package server;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The refund endpoints of an order: the buyer applies for a refund (type 2) or a return with a
 * refund (type 1), edits it after a refusal, revokes it, and sends the goods back; the seller
 * agrees (a return first to an address of the seller's, then once the goods are back), or refuses
 * with a reason. The refund's state is the order's refundState: 0 applied, 2 refunded, 3 to send
 * back, 4 sent back, 5 refused. Money goes back to a wallet payment's wallet.
 */
class RefundApi {

    interface Action {
        HapuServer.Result act(Map<String, String> refund, Map<String, String> order, HapuServer.Call call);
    }

    static void register(HapuServer server) {
        final Store store = server.store;
        OrderApi.order(server, store, "refund/refundApply.html", "buyerUserNo", "34", new OrderApi.Action() {
            @Override
            public HapuServer.Result act(Map<String, String> order, HapuServer.Call call) {
                Map<String, String> refund = new LinkedHashMap<String, String>();
                refund.put("id", store.nextId());
                refund.put("orderNo", order.get("orderNo"));
                refund.put("crtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                refund.put("fromState", order.get("orderState"));
                HapuServer.Result refused = fill(refund, order, call);
                if (refused != null) {
                    return refused;
                }
                store.refunds.add(0, refund);
                order.put("orderState", "7");
                return HapuServer.Result.ok(state(refund, order, "0"));
            }
        });
        refund(server, store, "refund/refundEditByBuyer.html", "buyerUserNo", "5", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> refund, Map<String, String> order, HapuServer.Call call) {
                HapuServer.Result refused = fill(refund, order, call);
                return refused != null ? refused : HapuServer.Result.ok(state(refund, order, "0"));
            }
        });
        server.route("refund/getRefundDetail.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> refund = store.row(store.refunds, "orderNo", call.get("orderNo"));
                    Map<String, String> order = store.row(store.orders, "orderNo", call.get("orderNo"));
                    if (refund == null || call.user == null || !call.user.get("userNo").equals(order.get("buyerUserNo"))
                            && !call.user.get("userNo").equals(order.get("productCreateUserNo"))) {
                        return HapuServer.Result.fail("暂无退款信息");
                    }
                    Map<String, String> view = new LinkedHashMap<String, String>(refund);
                    view.put("userRole", call.user.get("userNo").equals(order.get("buyerUserNo")) ? "1" : "2");
                    return HapuServer.Result.ok(view);
                }
            }
        });
        refund(server, store, "refund/cancelRefundApply.html", "buyerUserNo", "05", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> refund, Map<String, String> order, HapuServer.Call call) {
                store.refunds.remove(refund);
                order.put("orderState", refund.get("fromState"));
                order.remove("refundState");
                return HapuServer.Result.ok(OrderApi.view(order));
            }
        });
        refund(server, store, "refund/updateRefundLogistics.html", "buyerUserNo", "3", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> refund, Map<String, String> order, HapuServer.Call call) {
                Map<String, String> courier = store.row(store.couriers, "id", call.get("logisticsId"));
                if (courier == null || call.get("logisticsNumber").trim().length() == 0) {
                    return HapuServer.Result.fail("请填写物流信息");
                }
                refund.put("logisticsNumber", call.get("logisticsNumber"));
                refund.put("logisticsName", courier.get("name"));
                return HapuServer.Result.ok(state(refund, order, "4"));
            }
        });
        refund(server, store, "refund/refundAuditBySeller.html", "productCreateUserNo", "034", new Action() {
            @Override
            public HapuServer.Result act(Map<String, String> refund, Map<String, String> order, HapuServer.Call call) {
                if (call.get("stateReturn").equals("5")) {
                    for (String field : new String[]{"reasonSeller", "questionSeller", "imageSeller"}) {
                        refund.put(field, call.get(field));
                    }
                    return HapuServer.Result.ok(state(refund, order, "5"));
                }
                if (!call.get("stateReturn").equals("2")) {
                    return HapuServer.Result.fail("参数错误");
                }
                if (refund.get("type").equals("1") && refund.get("refundState").equals("0")) {
                    // a return: the goods go back first, to the seller's address
                    Map<String, String> address = store.row(store.addresses, "userAddressId", call.get("addressId"));
                    if (address == null || !address.get("userNo").equals(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("请选择退货地址");
                    }
                    refund.put("sellerInfo", new Gson().toJson(address));
                    return HapuServer.Result.ok(state(refund, order, "3"));
                }
                refund.put("backMoneyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if ("3".equals(order.get("paymentMode"))) {
                    store.move(order.get("buyerUserNo"), "1", Double.parseDouble(refund.get("backMoney")), "退款：" + order.get("productTitle"));
                }
                return HapuServer.Result.ok(state(refund, order, "2"));
            }
        });
    }

    /** The buyer's fields of the application; the money no more than the order's. */
    private static HapuServer.Result fill(Map<String, String> refund, Map<String, String> order, HapuServer.Call call) {
        try {
            if (Double.parseDouble(call.get("backMoney")) > Double.parseDouble(order.get("moneyOrder"))) {
                return HapuServer.Result.fail("退款金额不能超过订单金额");
            }
        } catch (NumberFormatException e) {
            return HapuServer.Result.fail("退款金额错误");
        }
        if (!call.get("type").equals("1") && !call.get("type").equals("2") || call.get("reason").length() == 0) {
            return HapuServer.Result.fail("请填写退款信息");
        }
        for (String field : new String[]{"type", "reason", "question", "backMoney", "image", "number"}) {
            refund.put(field, call.get(field));
        }
        refund.put("hasReceive", call.get("stateOrder"));
        return null;
    }

    /** The refund and its order move to the state. */
    private static Map<String, String> state(Map<String, String> refund, Map<String, String> order, String state) {
        refund.put("refundState", state);
        order.put("refundState", state);
        return refund;
    }

    /** An endpoint that acts on a refund of the caller's side, in one of the refund states listed. */
    private static void refund(HapuServer server, final Store store, String path, final String side, final String states, final Action action) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> refund = store.row(store.refunds, "id", call.get("id"));
                    Map<String, String> order = refund == null ? null : store.row(store.orders, "orderNo", refund.get("orderNo"));
                    if (order == null || !call.user.get("userNo").equals(order.get(side))) {
                        return HapuServer.Result.fail("退款不存在");
                    }
                    if (!states.contains(refund.get("refundState"))) {
                        return HapuServer.Result.fail("退款状态已变化，请刷新");
                    }
                    return action.act(refund, order, call);
                }
            }
        });
    }
}
