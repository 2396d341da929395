/*
 * Carries the fields sent to apply for a brand entry: brand key, courier phone, two Integer
 * settings and a store price.
 */
package com.dratavia.poststation.api.dto;

import java.math.BigDecimal;

public class ApplyBrandEntryDTO {
    private String brandKey;
    private String courierPhone;
    /**
     * Boxed Integer fields, so an unset value stays null rather than 0.
     */
    private Integer helpSign;
    private Integer smsUseCourierPhone;
    /**
     * BigDecimal keeps the price exact; compare values with compareTo, since equals also compares
     * scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal storePrice;

    public String getBrandKey() {
        return this.brandKey;
    }

    public String getCourierPhone() {
        return this.courierPhone;
    }

    public Integer getHelpSign() {
        return this.helpSign;
    }

    public Integer getSmsUseCourierPhone() {
        return this.smsUseCourierPhone;
    }

    public BigDecimal getStorePrice() {
        return this.storePrice;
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

    public void setSmsUseCourierPhone(Integer smsUseCourierPhone) {
        this.smsUseCourierPhone = smsUseCourierPhone;
    }

    public void setStorePrice(BigDecimal storePrice) {
        this.storePrice = storePrice;
    }
}
