/*
 * Describes a brand with a key, logo, name and number pattern; it is Serializable, so it can be
 * put into a Bundle or Intent extra.
 */
package com.dratavia.poststation.api.vo;

import java.io.Serializable;

public class Brand implements Serializable {
    private String key;
    private String logo;
    private String name;
    /**
     * Held as a pattern string; compiling and matching it is left to callers.
     */
    private String numberRegex;

    public String getKey() {
        return key;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return this.name;
    }

    public String getNumberRegex() {
        return numberRegex;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberRegex(String numberRegex) {
        this.numberRegex = numberRegex;
    }
}
