/*
 * Write-only body that names a pack by id, with the brand key and phone to set on it. The fields
 * are only set, never read here.
 */
package com.dratavia.poststation.api.dto;

/**
 * One-time edit of a pack: its id, the new brand key and the new phone (PATCH api/pack).
 */
public class EditPackDTO {
    private String id;
    private String brandKey;
    private String phone;

    public void setId(String id) {
        this.id = id;
    }

    public void setBrandKey(String brandKey) {
        this.brandKey = brandKey;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
