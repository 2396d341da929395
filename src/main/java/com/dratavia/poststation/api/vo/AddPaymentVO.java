/*
 * Holds the fields of a payment-creation response: an app payment request, merchant name and order
 * id, the mid and tid values, message source, type and timestamp, a signature, an error code and a
 * total amount. It is a plain bean with no logic; each getter returns what was last set.
 */
package com.dratavia.poststation.api.vo;

public class AddPaymentVO {
    /**
     * Typed as Object, so its shape is whatever was assigned; callers must cast or convert it
     * before use.
     */
    private Object appPayRequest;
    private String errCode;
    private String merName;
    private String merOrderId;
    private String mid;
    private String msgSrc;
    private String msgType;
    /**
     * Kept as a String rather than a number or date, so no parsing happens here.
     */
    private String responseTimestamp;
    /**
     * Stored as received; nothing in this class computes or checks it.
     */
    private String sign;
    private String targetSys;
    private String tid;
    /**
     * Boxed Long, so null when unset; a whole number, unlike the BigDecimal prices in the brand
     * classes.
     */
    private Long totalAmount;

    public Object getAppPayRequest() {
        return this.appPayRequest;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getMerName() {
        return merName;
    }

    public String getMerOrderId() {
        return merOrderId;
    }

    public String getMid() {
        return mid;
    }

    public String getMsgSrc() {
        return msgSrc;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getResponseTimestamp() {
        return responseTimestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getTargetSys() {
        return this.targetSys;
    }

    public String getTid() {
        return tid;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }

    public void setAppPayRequest(Object appPayRequest) {
        this.appPayRequest = appPayRequest;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setMerOrderId(String merOrderId) {
        this.merOrderId = merOrderId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMsgSrc(String msgSrc) {
        this.msgSrc = msgSrc;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setResponseTimestamp(String responseTimestamp) {
        this.responseTimestamp = responseTimestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTargetSys(String targetSys) {
        this.targetSys = targetSys;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTotalAmount(Long totalAmount) {
        this.totalAmount = totalAmount;
    }
}
