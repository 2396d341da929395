/*
 * Write-only request body for station feedback: content, contact phone and a type code. It is set
 * through setters and has no getters.
 */
package com.dratavia.poststation.api.dto;

/**
 * Body of POST api/station/feedback. type 0 = problem report, 1 = other.
 */
public class AddStationAdviseDTO {
    private String content;
    private String phone;
    private Integer type;

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
