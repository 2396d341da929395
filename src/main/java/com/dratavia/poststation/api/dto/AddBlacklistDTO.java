/*
 * Write-only request body for adding a customer to the blacklist. It has setters only, and type is
 * boxed, so it stays null when unset.
 */
package com.dratavia.poststation.api.dto;

/**
 * Body of POST api/station/blacklist. type is the index into Constants.STOCK_ACTION_LABELS.
 */
public class AddBlacklistDTO {
    private String name;
    private String phone;
    private Integer type;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
