/*
 * Blacklist entry of phone, name and type, with a no-argument constructor alongside the full one.
 * LocalDatabaseTest stores and loads it through BlacklistDao with phone as the lookup key.
 */
package com.dratavia.poststation.greendao.entity;

/**
 * Row of the BLACKLIST table (special customers, keyed by phone) and item of the blacklist reply.
 */
public class Blacklist {
    private String phone;
    private String name;
    /**
     * Boxed, so it may be null.
     */
    private Integer type;

    public Blacklist(String phone, String name, Integer type) {
        this.phone = phone;
        this.name = name;
        this.type = type;
    }

    public Blacklist() {
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
