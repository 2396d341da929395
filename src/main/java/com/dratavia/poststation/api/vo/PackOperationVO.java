/*
 * Carries one recorded operation on a parcel: who did it, pickup face and parcel photos, a status,
 * return and failure reasons, and when it happened, all as plain getter and setter pairs with no
 * checks.
 */
package com.dratavia.poststation.api.vo;

/**
 * 包裹操作
 */
public class PackOperationVO {

    /**
     * 操作人名称
     */
    private String name;

    /**
     * 取件人脸照片
     */
    private String facePic;

    /**
     * 取件包裹照片
     */
    private String packPic;

    /**
     * 状态
     */
    private String status;

    /**
     * 退件原因
     */
    private String backReason;

    /**
     * 失败原因
     */
    private String failedReason;

    /**
     * 操作时间
     */
    private Long createAt;

    public String getBackReason() {
        return backReason;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public String getFacePic() {
        return facePic;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public String getName() {
        return name;
    }

    public String getPackPic() {
        return packPic;
    }

    /**
     * status is a String here, unlike the Integer status codes in PackVO and PackDetails, so
     * comparing them needs a conversion.
     */
    public String getStatus() {
        return status;
    }

    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    /**
     * Boxed Long: null until set, so unboxing it unchecked throws NullPointerException.
     */
    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public void setFacePic(String facePic) {
        this.facePic = facePic;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackPic(String packPic) {
        this.packPic = packPic;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
