/*
 * Holds the summary of one parcel: the identifying, brand, contact and status fields shared with
 * PackDetails, without, among others, its status texts, day strings, SMS counts, photos or return
 * details. Fields are set and read through plain getters and setters with no checks, so anything
 * unset reads as null. Unlike PackDetails it does not implement Serializable.
 */
package com.dratavia.poststation.api.vo;

/**
 * 包裹信息
 */
public class PackVO {

    /**
     * 包裹id
     */
    private String id;

    /**
     * 物流单号
     */
    private String no;

    /**
     * 品牌key
     */
    private String brandKey;

    /**
     * 品牌
     */
    private Brand brand;

    /**
     * 取件码
     */
    private String pickupCode;

    /**
     * 收件人电话
     */
    private String phone;

    /**
     * 包裹状态
     */
    private Integer status;

    /**
     * 入库状态
     */
    private Integer inStatus;

    /**
     * 取件状态
     */
    private Integer outStatus;

    /**
     * 退件状态
     */
    private Integer backStatus;

    /**
     * 入库时间
     */
    private Long inAt;

    /**
     * 取件时间
     */
    private Long outAt;

    /**
     * 短信状态
     */
    private Integer smsStatus;

    /**
     * 超期天数
     */
    private Integer detainedDays;

    /**
     * 求助标记
     */
    private Integer helpSign;

    /**
     * 上门派送
     */
    private Integer doorDelivery;

    /**
     * Boxed Integer: a parcel never given a return status reads null, so switching or unboxing on
     * it needs a null check first.
     */
    public Integer getBackStatus() {
        return backStatus;
    }

    /**
     * Brand and brandKey are stored independently; setting one does not fill in the other.
     */
    public Brand getBrand() {
        return brand;
    }

    public String getBrandKey() {
        return brandKey;
    }

    /**
     * Null until set; arithmetic or comparisons on it unbox and throw NullPointerException when it
     * is null.
     */
    public Integer getDetainedDays() {
        return detainedDays;
    }

    public Integer getDoorDelivery() {
        return doorDelivery;
    }

    public Integer getHelpSign() {
        return helpSign;
    }

    public String getId() {
        return id;
    }

    /**
     * inAt and outAt are plain Long values as set; nothing here checks that outAt comes after
     * inAt.
     */
    public Long getInAt() {
        return inAt;
    }

    public Integer getInStatus() {
        return inStatus;
    }

    public String getNo() {
        return no;
    }

    public Long getOutAt() {
        return outAt;
    }

    public Integer getOutStatus() {
        return outStatus;
    }

    public String getPhone() {
        return phone;
    }

    public String getPickupCode() {
        return pickupCode;
    }

    public Integer getSmsStatus() {
        return smsStatus;
    }

    /**
     * Overall status is its own field; it is not recalculated from inStatus, outStatus or
     * backStatus.
     */
    public Integer getStatus() {
        return status;
    }

    public void setBackStatus(Integer backStatus) {
        this.backStatus = backStatus;
    }

    /**
     * Keeps the Brand reference as given, so later changes to that object show through getBrand.
     */
    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public void setBrandKey(String brandKey) {
        this.brandKey = brandKey;
    }

    public void setDetainedDays(Integer detainedDays) {
        this.detainedDays = detainedDays;
    }

    public void setDoorDelivery(Integer doorDelivery) {
        this.doorDelivery = doorDelivery;
    }

    public void setHelpSign(Integer helpSign) {
        this.helpSign = helpSign;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInAt(Long inAt) {
        this.inAt = inAt;
    }

    public void setInStatus(Integer inStatus) {
        this.inStatus = inStatus;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setOutAt(Long outAt) {
        this.outAt = outAt;
    }

    public void setOutStatus(Integer outStatus) {
        this.outStatus = outStatus;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPickupCode(String pickupCode) {
        this.pickupCode = pickupCode;
    }

    public void setSmsStatus(Integer smsStatus) {
        this.smsStatus = smsStatus;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
