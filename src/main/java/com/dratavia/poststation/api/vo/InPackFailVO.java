/*
 * Reports one failed parcel entry: its number and a failure type that is meant to match one of the
 * TYPE constants.
 */
package com.dratavia.poststation.api.vo;

public class InPackFailVO {
    /**
     * Values 0 to 3 cover repeated number, brand not found, black list and brand intercepted; 10
     * to 12 cover insufficient balance for courier, station and outlet.
     */
    public static final int TYPE_BALANCE_INSUFFICIENT_COURIER = 10;
    public static final int TYPE_BALANCE_INSUFFICIENT_OUTLET = 12;
    public static final int TYPE_BALANCE_INSUFFICIENT_STATION = 11;
    public static final int TYPE_BLACK_LIST = 2;
    public static final int TYPE_BRAND_INTERCEPTED = 3;
    public static final int TYPE_BRAND_NOT_FOUND = 1;
    public static final int TYPE_NUMBER_REPEATED = 0;
    private String no;
    /**
     * Boxed; comparing it with == against an int constant auto-unboxes and throws
     * NullPointerException when it is null.
     */
    private Integer type;

    public String getNo() {
        return no;
    }

    public Integer getType() {
        return type;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
