/*
 * Write-only request body with a station's details: name, address, contact phone, opening start
 * and end times as strings, district code, street and coordinates. EditStationDTO extends it
 * without adding fields, so both requests carry the same shape.
 */
package com.dratavia.poststation.api.dto;

/**
 * Body of POST api/station/complete-info. district is the AMap adcode.
 */
public class CompleteStationDTO {
    private String name;
    private String addr;
    private String phone;
    private String openingStart;
    private String openingEnd;
    private String district;
    private String street;
    /**
     * Coordinates are boxed, so an unset one stays null instead of 0.0.
     */
    private Double longitude;
    private Double latitude;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOpeningStart(String openingStart) {
        this.openingStart = openingStart;
    }

    public void setOpeningEnd(String openingEnd) {
        this.openingEnd = openingEnd;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
