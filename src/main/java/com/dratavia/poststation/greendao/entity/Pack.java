/*
 * Holds one parcel record as six plain fields with getters and setters and no logic of its own.
 * PackDao stores it in the PACK table, where no is the primary key and key and phone must be
 * non-null, while prefix, code and type may be null.
 */
package com.dratavia.poststation.greendao.entity;

public class Pack {
    private String no;
    private String key;
    private String phone;
    private String prefix;
    private String code;
    /**
     * Boxed Integer so that a NULL TYPE column reads back as null rather than as a number.
     */
    private Integer type;

    public Pack(String no, String key, String phone, String prefix, String code, Integer type) {
        this.no = no;
        this.key = key;
        this.phone = phone;
        this.prefix = prefix;
        this.code = code;
        this.type = type;
    }

    /**
     * Leaves every field null, so key and phone must be set before the entity is inserted.
     */
    public Pack() {

    }

    public String getCode() {
        return this.code;
    }

    public String getKey() {
        return this.key;
    }

    public String getNo() {
        return this.no;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public Integer getType() {
        return this.type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
