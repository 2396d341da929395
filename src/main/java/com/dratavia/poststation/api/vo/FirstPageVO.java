/*
 * Holds the figures for the home page: daily in and out counts, stock, counts for complaints,
 * detained parcels and failed notifications, a station id, name and path, and data and client
 * version numbers. Daily counts and stock are Integer, while the other counts and both version
 * numbers are Long. Every field is boxed, so any value left unset stays null.
 */
package com.dratavia.poststation.api.vo;

/**
 * 首页信息.
 */
public class FirstPageVO {
    /**
     * 差评数量.
     */
    private Long complaintCount;
    /**
     * 数据版本号.
     */
    private Long dataVer;
    /**
     * 当日入库数量.
     */
    private Integer dayIn;
    /**
     * 当日出库数量.
     */
    private Integer dayOut;
    /**
     * 滞留件数量.
     */
    private Long detentionCount;
    /**
     * 网点名称部分主键.
     */
    private String id;
    /**
     * 网点名称部分显示名称.
     */
    private String name;
    /**
     * 短信发送失败数量.
     */
    private Long notifyFailCount;
    /**
     * 网点名称部分完整名称.
     */
    private String path;
    /**
     * 当前库存.
     */
    private Integer stock;
    /**
     * 客户端版本号.
     */
    private Long versionCode;

    public Long getComplaintCount() {
        return complaintCount;
    }

    public Long getDataVer() {
        return dataVer;
    }

    /**
     * Returns null rather than 0 when unset; for example, int n = getDayIn() throws
     * NullPointerException on null.
     */
    public Integer getDayIn() {
        return dayIn;
    }

    public Integer getDayOut() {
        return dayOut;
    }

    public Long getDetentionCount() {
        return detentionCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getNotifyFailCount() {
        return notifyFailCount;
    }

    public String getPath() {
        return path;
    }

    /**
     * Integer like the daily counts, so it is unboxed the same way, with a null check first.
     */
    public Integer getStock() {
        return stock;
    }

    /**
     * Same Long type as dataVer, but a separate value; one is the data version and the other the
     * client version.
     */
    public Long getVersionCode() {
        return this.versionCode;
    }

    public void setComplaintCount(Long complaintCount) {
        this.complaintCount = complaintCount;
    }

    public void setDataVer(Long dataVer) {
        this.dataVer = dataVer;
    }

    public void setDayIn(Integer dayIn) {
        this.dayIn = dayIn;
    }

    public void setDayOut(Integer dayOut) {
        this.dayOut = dayOut;
    }

    public void setDetentionCount(Long detentionCount) {
        this.detentionCount = detentionCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyFailCount(Long notifyFailCount) {
        this.notifyFailCount = notifyFailCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }
}
