/*
 * Refund record for an order, made of state codes plus string and boxed fields with plain
 * accessors. It can be built empty or from a string map passed to the BaseModel constructor. None
 * of the code shown validates or links the fields, so callers decide which ones are set.
 */
package com.dorvofen.app.hapu.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

public class OrderRefund extends BaseModel {
    /**
     * Refund states are int codes 0 to 5, but refundState below is an Integer. Check a null state
     * before comparing it with these codes, since == unboxes and would throw NullPointerException.
     */
    public static final int STATE_APPLY_ING = 0;

    public static final int STATE_SALER_DEAL = 1;

    public static final int STATE_REFUND_SUCCESS = 2;

    public static final int STATE_SEND_PRODUCT = 3;

    public static final int STATE_SALER_DEAL_BACK_MONEY = 4;

    public static final int STATE_REFUND_BO_HUI = 5;

    private String id;
    /**
     * Money amounts are held as strings, so sums such as product plus logistics refund need
     * parsing first; unset fields stay null.
     */
    private String backLogisticsMoney;
    private String backMoney;
    private String backMoneyTime;
    private String backProductMoney;
    private String crtime;
    private String hasReceive;
    private String image;
    /**
     * imageSeller, questionSeller and reasonSeller pair with image, question and reason; each has
     * its own accessor and nothing copies values between them.
     */
    private String imageSeller;
    private String logisticsNumber;
    private String orderNo;
    private String orderProductInfo;
    private String question;
    private String questionSeller;
    private String reason;
    private String reasonSeller;
    /**
     * Boxed, so an absent state or type stays null instead of defaulting to 0, which would read as
     * STATE_APPLY_ING.
     */
    private Integer refundState;
    private String sellerInfo;
    private Integer type;
    private String userRole;

    public OrderRefund() {

    }

    /**
     * Passes the map to the BaseModel constructor; this class adds no code of its own to read it.
     */
    public OrderRefund(Map<String, String> m) {
        super(m);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBackLogisticsMoney() {
        return backLogisticsMoney;
    }

    public void setBackLogisticsMoney(String backLogisticsMoney) {
        this.backLogisticsMoney = backLogisticsMoney;
    }

    public String getBackMoney() {
        return backMoney;
    }

    public void setBackMoney(String backMoney) {
        this.backMoney = backMoney;
    }

    public String getBackMoneyTime() {
        return backMoneyTime;
    }

    public void setBackMoneyTime(String backMoneyTime) {
        this.backMoneyTime = backMoneyTime;
    }

    public String getBackProductMoney() {
        return backProductMoney;
    }

    public void setBackProductMoney(String backProductMoney) {
        this.backProductMoney = backProductMoney;
    }

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }

    public String getHasReceive() {
        return hasReceive;
    }

    public void setHasReceive(String hasReceive) {
        this.hasReceive = hasReceive;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public void setLogisticsNumber(String logisticsNumber) {
        this.logisticsNumber = logisticsNumber;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderProductInfo() {
        return orderProductInfo;
    }

    public void setOrderProductInfo(String orderProductInfo) {
        this.orderProductInfo = orderProductInfo;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns null when no state was set, so refundState == STATE_REFUND_SUCCESS throws on
     * unboxing in that case; check for null first or compare with Integer.valueOf(...).equals.
     */
    public Integer getRefundState() {
        return refundState;
    }

    public void setRefundState(Integer refundState) {
        this.refundState = refundState;
    }

    public String getSellerInfo() {
        return sellerInfo;
    }

    public void setSellerInfo(String sellerInfo) {
        this.sellerInfo = sellerInfo;
    }

    /**
     * Same null rule as getRefundState; no type codes are defined in this class.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getQuestionSeller() {
        return questionSeller;
    }

    public void setQuestionSeller(String questionSeller) {
        this.questionSeller = questionSeller;
    }

    public String getImageSeller() {
        return imageSeller;
    }

    public void setImageSeller(String imageSeller) {
        this.imageSeller = imageSeller;
    }

    public String getReasonSeller() {
        return reasonSeller;
    }

    public void setReasonSeller(String reasonSeller) {
        this.reasonSeller = reasonSeller;
    }
}
