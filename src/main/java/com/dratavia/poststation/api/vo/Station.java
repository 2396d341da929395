/*
 * Read-only station record with getters only. It and its nested Point implement Serializable, so a
 * Station can be serialized whole. Point keeps x and y as boxed doubles, so a missing coordinate
 * reads as null. status and reason are passed through as given, with no interpretation here.
 */
package com.dratavia.poststation.api.vo;

import java.io.Serializable;

/**
 * The station: name, contact, opening hours, address (district is the area code) and its
 * point p (x longitude, y latitude); status and reason of its review.
 */
public class Station implements Serializable {
    private String name;
    private String phone;
    private String openingStart;
    private String openingEnd;
    private String addr;
    private String province;
    private String city;
    private String district;
    private String districtName;
    private String street;
    /**
     * Check p for null before reading x or y. Point must stay Serializable, or serializing a
     * Station throws.
     */
    private Point p;
    private Integer status;
    private String reason;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getOpeningStart() {
        return openingStart;
    }

    public String getOpeningEnd() {
        return openingEnd;
    }

    public String getAddr() {
        return addr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getStreet() {
        return street;
    }

    public Point getP() {
        return p;
    }

    public Integer getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public static class Point implements Serializable {
        private Double x;
        private Double y;

        public Double getX() {
            return x;
        }

        public Double getY() {
            return y;
        }
    }
}
