/*
 * Order model built on BaseModel from a string map. Its getters turn missing numbers and address
 * parts into defaults, and the state-name helpers turn state codes into Chinese labels.
 */
package com.dorvofen.app.hapu.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * 订单：orderState 1 待付款、2 已取消、3 待发货、4 待收货、5 已完成、6 已关闭、7 退款；
 * refundState 同 OrderRefund 的状态
 */
public class OrderInfo extends BaseModel {
    private String id;
    private String orderNo;
    private String orderState;
    private Integer refundState;
    private Double moneyOrder;
    private Double moneyLogistics;
    private String receiveName;
    private String receiveMobile;
    private String addressAll;
    private String addressInfo;
    private String payKindName;
    private String crtime;

    public OrderInfo() {
    }

    public OrderInfo(Map<String, String> m) {
        super(m);
    }

    /**
     * For orderState "7", only refundState "2" gives 退款成功; any other refund value, null included,
     * gives 退款中. Codes not covered, and null, give "".
     */
    public static String getOrderStateName(String orderState, String refundState) {
        if ("7".equals(orderState)) {
            if ("2".equals(refundState)) {
                return "退款成功";
            }
            return "退款中";
        }
        if ("1".equals(orderState)) {
            return "待付款";
        }
        if ("2".equals(orderState)) {
            return "已取消";
        }
        if ("3".equals(orderState)) {
            return "待发货";
        }
        if ("4".equals(orderState)) {
            return "待收货";
        }
        if ("5".equals(orderState)) {
            return "已完成";
        }
        if ("6".equals(orderState)) {
            return "已关闭";
        }
        return "";
    }

    public String getOrderStateName() {
        // This reads the raw field, not getRefundState, so a missing refund state is passed as
        // null instead of "-1".
        return getOrderStateName(orderState, refundState == null ? null : "" + refundState);
    }

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderState() {
        return orderState == null ? "" : orderState;
    }

    public Integer getRefundState() {
        // A missing refund state becomes -1, and missing amounts become 0.0.
        return refundState == null ? -1 : refundState;
    }

    public Double getMoneyOrder() {
        return moneyOrder == null ? 0d : moneyOrder;
    }

    public Double getMoneyLogistics() {
        return moneyLogistics == null ? 0d : moneyLogistics;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceiveMobile() {
        return receiveMobile;
    }

    public String getAddressAll() {
        return addressAll == null ? "" : addressAll;
    }

    public String getAddressInfo() {
        return addressInfo == null ? "" : addressInfo;
    }

    public String getPayKindName() {
        return payKindName;
    }

    public String getCrtime() {
        return crtime;
    }
}
