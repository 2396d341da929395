/*
 * Holds the editable settings of a brand entry: the same brand key, courier phone and two Integer
 * fields as ApplyBrandEntryDTO, without the store price.
 */
package com.dratavia.poststation.api.dto;

public class EditBrandEntryDTO {
    private String brandKey;
    private String courierPhone;
    /**
     * Integer fields are boxed, so unset values remain null instead of 0.
     */
    private Integer helpSign;
    private Integer smsUseCourierPhone;

    public String getBrandKey() {
        return brandKey;
    }

    public String getCourierPhone() {
        return courierPhone;
    }

    public Integer getHelpSign() {
        return helpSign;
    }

    public Integer getSmsUseCourierPhone() {
        return smsUseCourierPhone;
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
}
