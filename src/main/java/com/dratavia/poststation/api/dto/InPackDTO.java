/*
 * Plain bean with four String fields for one parcel entry: brand key, number, phone and pickup
 * code; each is null until set.
 */
package com.dratavia.poststation.api.dto;

public class InPackDTO {
    private String brandKey;
    private String no;
    private String phone;
    private String pickupCode;

    public String getBrandKey() {
        return this.brandKey;
    }

    public String getNo() {
        return this.no;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPickupCode() {
        return this.pickupCode;
    }

    public void setBrandKey(String brandKey) {
        this.brandKey = brandKey;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPickupCode(String pickupCode) {
        this.pickupCode = pickupCode;
    }
}
