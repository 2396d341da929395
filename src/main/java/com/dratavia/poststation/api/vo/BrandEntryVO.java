/*
 * Holds a brand entry's state: balance, SMS fee and store price as BigDecimal, the courier phone,
 * and Integer codes for help sign, fee payers, SMS phone use and status. It has the same fields as
 * ApplyBrandEntryDTO and adds the balance, fee, payer and status values.
 */
package com.dratavia.poststation.api.vo;

import java.math.BigDecimal;

public class BrandEntryVO {
    /**
     * Money-like values use BigDecimal for exact decimals; compare them with compareTo, because
     * equals also checks scale.
     */
    private BigDecimal balance;
    private String brandKey;
    private String courierPhone;
    private Integer helpSign;
    private BigDecimal smsFee;
    /**
     * Integer code with no constants defined here; its values come from whoever fills the object.
     */
    private Integer smsFeePayer;
    private Integer smsUseCourierPhone;
    /**
     * Boxed, so null means not set rather than 0.
     */
    private Integer status;
    private Integer storeFeePayer;
    private BigDecimal storePrice;

    public BigDecimal getBalance() {
        return this.balance;
    }

    public String getBrandKey() {
        return this.brandKey;
    }

    public String getCourierPhone() {
        return this.courierPhone;
    }

    public Integer getHelpSign() {
        return this.helpSign;
    }

    public BigDecimal getSmsFee() {
        return this.smsFee;
    }

    public Integer getSmsFeePayer() {
        return this.smsFeePayer;
    }

    public Integer getSmsUseCourierPhone() {
        return this.smsUseCourierPhone;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Integer getStoreFeePayer() {
        return this.storeFeePayer;
    }

    public BigDecimal getStorePrice() {
        return this.storePrice;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setBrandKey(String brandKey) {
        this.brandKey = brandKey;
    }

    public void setCourierPhone(String courierPhone) {
        this.courierPhone = courierPhone;
    }

    public void setHelpSign(Integer helpSign) {
        this.helpSign = helpSign;
    }

    public void setSmsFee(BigDecimal smsFee) {
        this.smsFee = smsFee;
    }

    public void setSmsFeePayer(Integer smsFeePayer) {
        this.smsFeePayer = smsFeePayer;
    }

    public void setSmsUseCourierPhone(Integer smsUseCourierPhone) {
        this.smsUseCourierPhone = smsUseCourierPhone;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStoreFeePayer(Integer storeFeePayer) {
        this.storeFeePayer = storeFeePayer;
    }

    public void setStorePrice(BigDecimal storePrice) {
        this.storePrice = storePrice;
    }
}
