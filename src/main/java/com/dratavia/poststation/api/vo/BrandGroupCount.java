/*
 * Per-brand pack tally holding the brand key, its display name and the count. It has both getters
 * and setters, and count is boxed, so it may be null.
 */
package com.dratavia.poststation.api.vo;

/**
 * Pack count of one brand: {key, name, count}.
 */
public class BrandGroupCount {
    private String key;
    private String name;
    private Integer count;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
