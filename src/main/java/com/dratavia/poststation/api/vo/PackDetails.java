/*
 * Holds the full record of one parcel as plain mutable fields, each with a getter and setter: its
 * id and tracking number, brand, recipient phone and pickup code, an overall status, and separate
 * inbound, pickup, return and SMS stages with their codes, texts and times, plus station, overdue
 * days, photos and flags. No method validates or derives anything; each getter returns exactly
 * what its setter last stored, and unset fields read as null. Being Serializable, an instance can
 * be written by Java object serialization, which also writes the Brand object it refers to.
 */
package com.dratavia.poststation.api.vo;

import java.io.Serializable;

/**
 * 包裹详情
 */
public class PackDetails implements Serializable {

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
     * 收件人手机号
     */
    private String phone;

    /**
     * 取件码
     */
    private String pickupCode;

    /**
     * 包裹状态
     */
    private Integer status;

    /**
     * 入库时间
     */
    private Long inAt;

    /**
     * 入库日期
     */
    private String inDay;

    /**
     * 入库状态
     */
    private Integer inStatus;

    /**
     * 入库状态描述
     */
    private String inStatusMsg;

    /**
     * 取件时间
     */
    private Long outAt;

    /**
     * 取件日期
     */
    private String outDay;

    /**
     * 取件状态
     */
    private Integer outStatus;

    /**
     * 取件状态描述
     */
    private String outStatusMsg;

    /**
     * 取件方式
     */
    private Integer outType;

    /**
     * 退件状态
     */
    private Integer backStatus;

    /**
     * 退件状态描述
     */
    private String backStatusMsg;

    /**
     * 退件原因
     */
    private String backReason;

    /**
     * 退件时间
     */
    private Long backAt;

    /**
     * 短信状态
     */
    private Integer smsStatus;

    /**
     * 最后一条短信ID
     */
    private String lastSmsRecId;

    /**
     * 短信发送次数
     */
    private Integer smsSendCount;

    /**
     * 驿站ID
     */
    private String stationId;

    /**
     * 超期天数
     */
    private Integer detainedDays;

    /**
     * 求助标记
     */
    private Integer helpSign;

    /**
     * 取件包裹照片
     */
    private String outPackPic;

    /**
     * 人脸抓拍图片
     */
    private String outFacePic;

    /**
     * 修改时间
     */
    private Long updateAt;

    /**
     * 上门派送
     */
    private Integer doorDelivery;

    /**
     * Boxed Long, so it is null until setBackAt is called; unboxing it into a primitive long at
     * that point throws NullPointerException.
     */
    public Long getBackAt() {
        return backAt;
    }

    public String getBackReason() {
        return backReason;
    }

    public Integer getBackStatus() {
        return backStatus;
    }

    public String getBackStatusMsg() {
        return backStatusMsg;
    }

    /**
     * Returns the stored Brand object itself; it is kept independently of brandKey, and nothing
     * here keeps the two consistent.
     */
    public Brand getBrand() {
        return brand;
    }

    public String getBrandKey() {
        return brandKey;
    }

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
     * inAt and inDay are separate fields; setting one never updates the other, so a caller that
     * changes the inbound time must set both.
     */
    public Long getInAt() {
        return inAt;
    }

    public String getInDay() {
        return inDay;
    }

    /**
     * The numeric code and its text in inStatusMsg are not linked, so setInStatus alone leaves the
     * previous message in place.
     */
    public Integer getInStatus() {
        return inStatus;
    }

    public String getInStatusMsg() {
        return inStatusMsg;
    }

    public String getLastSmsRecId() {
        return lastSmsRecId;
    }

    public String getNo() {
        return no;
    }

    /**
     * Same pairing as inAt and inDay: outAt and outDay are stored separately and must be set
     * together by the caller.
     */
    public Long getOutAt() {
        return outAt;
    }

    public String getOutDay() {
        return outDay;
    }

    public String getOutFacePic() {
        return outFacePic;
    }

    public String getOutPackPic() {
        return outPackPic;
    }

    public Integer getOutStatus() {
        return outStatus;
    }

    public String getOutStatusMsg() {
        return outStatusMsg;
    }

    public Integer getOutType() {
        return outType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPickupCode() {
        return pickupCode;
    }

    /**
     * Null until set, so a caller incrementing the count must check for null first; smsSendCount +
     * 1 on a null value throws NullPointerException.
     */
    public Integer getSmsSendCount() {
        return smsSendCount;
    }

    public Integer getSmsStatus() {
        return smsStatus;
    }

    public String getStationId() {
        return stationId;
    }

    /**
     * Overall status is held apart from inStatus, outStatus and backStatus; no setter here changes
     * it when those stage codes change.
     */
    public Integer getStatus() {
        return status;
    }

    public Long getUpdateAt() {
        return updateAt;
    }

    public void setBackAt(Long backAt) {
        this.backAt = backAt;
    }

    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    public void setBackStatus(Integer backStatus) {
        this.backStatus = backStatus;
    }

    public void setBackStatusMsg(String backStatusMsg) {
        this.backStatusMsg = backStatusMsg;
    }

    /**
     * Stores the reference as passed, so later changes to that Brand object show through getBrand;
     * for serialization that object must itself be serializable, or writing this one throws
     * NotSerializableException.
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

    public void setInDay(String inDay) {
        this.inDay = inDay;
    }

    public void setInStatus(Integer inStatus) {
        this.inStatus = inStatus;
    }

    public void setInStatusMsg(String inStatusMsg) {
        this.inStatusMsg = inStatusMsg;
    }

    public void setLastSmsRecId(String lastSmsRecId) {
        this.lastSmsRecId = lastSmsRecId;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setOutAt(Long outAt) {
        this.outAt = outAt;
    }

    public void setOutDay(String outDay) {
        this.outDay = outDay;
    }

    public void setOutFacePic(String outFacePic) {
        this.outFacePic = outFacePic;
    }

    public void setOutPackPic(String outPackPic) {
        this.outPackPic = outPackPic;
    }

    public void setOutStatus(Integer outStatus) {
        this.outStatus = outStatus;
    }

    public void setOutStatusMsg(String outStatusMsg) {
        this.outStatusMsg = outStatusMsg;
    }

    public void setOutType(Integer outType) {
        this.outType = outType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPickupCode(String pickupCode) {
        this.pickupCode = pickupCode;
    }

    /**
     * Accepts null, which getSmsSendCount then returns unchanged.
     */
    public void setSmsSendCount(Integer smsSendCount) {
        this.smsSendCount = smsSendCount;
    }

    public void setSmsStatus(Integer smsStatus) {
        this.smsStatus = smsStatus;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * Takes any Integer, null included; no range is checked.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUpdateAt(Long updateAt) {
        this.updateAt = updateAt;
    }
}
